/*
 * Tests RegisterActivity in its two modes, chosen by the dofunction extra: 1 signs up a new
 * account and 2 resets a forgotten password. Each flow asks the server rule for a verification
 * code, reads back the code it recorded for that account, fills the form and follows the chain of
 * started activities, through RegisterSuccessActivity to MainActivity, or back to LoginActivity.
 * The phone flow switches Constant.MAP_TYPE and adds InputPswActivity in between. Form validation
 * messages and the two terms links are checked on their own.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.server.StandInServer;

import org.junit.After;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The screen that submit writes to; tests that use submit must assign it first.
     */
    private RegisterActivity register;
    @Rule
    public final StandInServer server = StandInServer.rule();
    private final List<Object> screens = new ArrayList<>();

    @Before
    public void open() throws Exception {
        AppHost.start(server);
    }

    @After
    public void stop() throws Exception {
        AppHost.stopTimers(screens.toArray());
    }

    /**
     * Builds the screen from an explicit intent carrying dofunction and records it in screens.
     */
    private RegisterActivity open(int dofunction) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("dofunction", dofunction);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        screens.add(screen);
        return screen;
    }

    /** Asks for a code for the account and returns the one the stand-in "sent". */
    private String requestCode(RegisterActivity screen, String account) throws Exception {
        ((EditText) screen.findViewById(R.id.user_enter_account)).setText(account);
        // The code is read from server.sentCode rather than from the UI; waiting for it means the
        // request has reached the server before the form is submitted.
        screen.findViewById(R.id.user_get_code).performClick();
        AppHost.waitFor(() -> server.sentCode(account) != null);
        return server.sentCode(account);
    }

    @Test
    public void aNewUserRegistersWithTheMailedCodeAndIsSignedIn() throws Exception {
        register = open(1);
        String code = requestCode(register, "new@example.com");
        ((CheckBox) register.findViewById(R.id.user_protocol)).setChecked(true);
        submit("new@example.com", code, "abc123", "abc123");
        assertTrue(AppHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null));
        Intent success = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());

        // RegisterSuccessActivity is built from the exact intent so it gets the extras
        // RegisterActivity put on it; it then starts MainActivity by itself and has saved the
        // account in SharedPre.
        RegisterSuccessActivity signedUp = Robolectric.buildActivity(RegisterSuccessActivity.class, success).setup().get();
        screens.add(signedUp);
        assertTrue(AppHost.waitFor(() -> shadowOf(signedUp).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(signedUp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("new@example.com", SharedPre.getInstance(signedUp).getAccount());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        RegisterActivity reset = open(2);
        String code = requestCode(reset, "demo@example.com");
        ((EditText) reset.findViewById(R.id.user_psw_number)).setText(code);
        ((EditText) reset.findViewById(R.id.user_password)).setText("new123");
        ((EditText) reset.findViewById(R.id.user_confirm_password)).setText("new123");
        reset.findViewById(R.id.bt_next).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password on a fresh LoginActivity proves the reset reached the
        // server, not just the screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_edit)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText("new123");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneBuildChecksTheTextedCodeThenAsksForThePassword() throws Exception {
        // MAP_TYPE "baidu" selects the phone flow, where the code goes to a number and the
        // password is set afterwards on InputPswActivity; finally sets it back to "google" so this
        // static does not carry into later tests, even when an assertion fails.
        Constant.MAP_TYPE = "baidu";
        try {
            register = open(1);
            String code = requestCode(register, "13800138000");
            ((CheckBox) register.findViewById(R.id.user_protocol)).setChecked(true);
            submit("13800138000", code, "abc123", "abc123");
            assertTrue(AppHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null));
            Intent next = shadowOf(register).getNextStartedActivity();
            // Unlike the mail flow, an accepted code leads to InputPswActivity, not to
            // RegisterSuccessActivity.
            assertEquals(InputPswActivity.class.getName(), next.getComponent().getClassName());

            InputPswActivity password = Robolectric.buildActivity(InputPswActivity.class, next).setup().get();
            ((EditText) password.findViewById(R.id.input_psw_password)).setText("abc123");
            ((EditText) password.findViewById(R.id.input_psw_confirm)).setText("abc123");
            password.findViewById(R.id.input_psw_commit).performClick();
            assertTrue(AppHost.waitFor(() -> shadowOf(password).peekNextStartedActivity() != null));
            assertEquals(RegisterSuccessActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Constant.MAP_TYPE = "google";
        }
    }

    private String submit(String account, String code, String pwd, String pwdAgain) {
        ((EditText) register.findViewById(R.id.user_enter_account)).setText(account);
        ((EditText) register.findViewById(R.id.user_psw_number)).setText(code);
        ((EditText) register.findViewById(R.id.user_password)).setText(pwd);
        ((EditText) register.findViewById(R.id.user_confirm_password)).setText(pwdAgain);
        register.findViewById(R.id.bt_next).performClick();
        // Returns the latest toast, which may be left over from an earlier call; the validation
        // test gives each check a different message, so a stale one would not match.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theFormsOwnChecksShowTheirMessages() {
        register = open(1);
        // Each call breaks one rule and keeps the rest valid: empty account, empty code, an
        // account without @, mismatched passwords, a short password (ab12 has 4 characters, under
        // 6), no digit (abcdef), and finally all fields valid but the agreement unticked.
        assertEquals("The account cannot be empty", submit("", "123456", "abc123", "abc123"));
        assertEquals("The verification code cannot be empty", submit("new@example.com", "", "abc123", "abc123"));
        assertEquals("Please enter a valid email address", submit("new.example.com", "123456", "abc123", "abc123"));
        assertEquals("The two passwords are not the same", submit("new@example.com", "123456", "abc123", "abc124"));
        assertEquals("The password needs at least 6 characters", submit("new@example.com", "123456", "ab12", "ab12"));
        assertEquals("The password needs both letters and digits", submit("new@example.com", "123456", "abcdef", "abcdef"));
        assertEquals("Please agree to the user agreement and the privacy policy",
                submit("new@example.com", "123456", "abc123", "abc123"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirTexts() {
        register = open(1);
        TextView links = register.findViewById(R.id.privacy_polic);
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The text holds exactly two links, one for each document.
        assertEquals(2, spans.length);
        // Each span is clicked directly, and its visible text picks the expected case: "Privacy
        // Policy" must send termsorpolicy 2 and show privacy_policy_text, and any other span must
        // send 1 and show user_agreement_text.
        for (ClickableSpan span : spans) {
            span.onClick(links);
            Intent opened = shadowOf(register).getNextStartedActivity();
            String shown = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            // The page is built from the captured intent, and its body is compared with the
            // LanguageUtil string for that extra.
            PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, opened).setup().get();
            String body = ((TextView) page.findViewById(R.id.privacy_policy_text)).getText().toString();
            if (shown.equals("Privacy Policy")) {
                assertEquals(2, opened.getIntExtra("termsorpolicy", 0));
                assertEquals(LanguageUtil.getInstance().getString("privacy_policy_text"), body);
            } else {
                assertEquals(1, opened.getIntExtra("termsorpolicy", 0));
                assertEquals(LanguageUtil.getInstance().getString("user_agreement_text"), body);
            }
        }
    }
}
