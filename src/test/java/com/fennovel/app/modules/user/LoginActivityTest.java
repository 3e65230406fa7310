/*
 * Drives the sign-in screen in Robolectric against the server rule: each test fills the account
 * and password fields, taps the button and flushes the main looper, then reads what followed,
 * either a queued activity start or a toast. A successful sign-in is also checked through
 * GlobalData and SharedPre. The register and forgotten-password links are checked through the
 * dofunction extra they put on their intents.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.DeviceMineModifyPwd;
import com.fennovel.app.utils.Constant;
import com.fennovel.server.StandInServer;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;
    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * The server is handed to AppHost.start before LoginActivity is built, and each test gets a
     * freshly built activity.
     */
    @Before
    public void open() throws Exception {
        AppHost.start(server);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String account, String password) {
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Runs what the click posted to the main looper, so the form's checks, toasts and any
        // started activity exist by the time the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent signInAndWait(String account, String password) throws Exception {
        signIn(account, password);
        // Waits for either outcome; peekNextStartedActivity leaves the intent queued so the next
        // line can take it. When only a toast appears, getNextStartedActivity returns null, which
        // the wrong-password test asserts.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void signingInStoresTheUserAndOpensMain() throws Exception {
        Intent next = signInAndWait("demo@example.com", "demo1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", GlobalData.getUser().id);
        SharedPre sp = SharedPre.getInstance(login);
        assertEquals("1001", sp.getUserInfo().id);
        assertEquals("demo@example.com", sp.getAccount());
        assertTrue(sp.getAutoLogin());
    }

    @Test
    public void theInitialPasswordLeadsToChangingIt() throws Exception {
        // The password 888888 routes to the password change screen instead of MainActivity, tagged
        // with the keyword extra.
        Intent next = signInAndWait("fleet@example.com", "888888");
        assertEquals(DeviceMineModifyPwd.class.getName(), next.getComponent().getClassName());
        assertEquals("initial_password", next.getStringExtra("keyword"));
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswer() throws Exception {
        // A wrong password starts no activity and only shows the text the server answered with,
        // and no user may be left in GlobalData.
        assertNull(signInAndWait("demo@example.com", "wrong-one"));
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(GlobalData.getUser());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        signIn("", "demo1234");
        assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast());
        signIn("demo@example.com", "");
        assertEquals("The password cannot be empty", ShadowToast.getTextOfLatestToast());
        // No dialog was created in either case, which is how the test tells that the form stopped
        // before any request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLinksOpenRegistrationAndPasswordReset() {
        login.findViewById(R.id.login_register).performClick();
        // getIntExtra falls back to 0, so a missing extra fails here; registration uses 1 and
        // password reset 2, the same values RegisterActivityTest opens RegisterActivity with.
        assertEquals(1, shadowOf(login).getNextStartedActivity().getIntExtra("dofunction", 0));
        login.findViewById(R.id.login_forget_pwd).performClick();
        assertEquals(2, shadowOf(login).getNextStartedActivity().getIntExtra("dofunction", 0));
    }
}
