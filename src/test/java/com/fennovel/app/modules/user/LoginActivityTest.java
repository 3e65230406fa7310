package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void open() throws Exception {
        AppHost.fresh();
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String account, String password) {
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        signIn("", "demo1234");
        assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast());
        signIn("demo@example.com", "");
        assertEquals("The password cannot be empty", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLinksOpenRegistrationAndPasswordReset() {
        login.findViewById(R.id.login_register).performClick();
        assertEquals(1, shadowOf(login).getNextStartedActivity().getIntExtra("dofunction", 0));
        login.findViewById(R.id.login_forget_pwd).performClick();
        assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("dofunction", 0));
    }
}
