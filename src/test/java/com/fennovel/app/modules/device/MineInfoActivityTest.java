/*
 * Covers the account screen: editing the nickname and email through MineInfoModifyActivity, the
 * refusals a trial account gets, and changing the password through DeviceMineModifyPwd. This
 * includes the forced change after signing in with an initial password. The helpers chain the
 * screens: info opens the account screen from the me tab, next clicks a row and builds the
 * activity it started, and save and change fill a form and submit it. Results are checked through
 * toasts, SharedPre and fresh sign-ins against the same server, which keeps the changed data for
 * the rest of the test.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The account screen, from the me tab of the signed-in main screen. */
    private static ActivityController<MineInfoActivity> info(MainActivity main) {
        AppHost.meTab(main);
        main.findViewById(R.id.mine_icon_layout).performClick();
        // setup() takes the screen through create, start and resume; the controller is returned so
        // a test can pause and resume the screen later.
        return Robolectric.buildActivity(MineInfoActivity.class, AppHost.nextScreen(main)).setup();
    }

    /**
     * Row ids are reused across screens: on the account screen mine_command_layout opens the
     * nickname editor and mine_feedback_layout the password screen, as the tests below show.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type, int row) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(type, AppHost.nextScreen(from)).setup().get();
    }

    /** Types the value into the editor's one field and saves it. */
    private static void save(MineInfoModifyActivity modify, String value) {
        View root = modify.getWindow().getDecorView();
        java.util.ArrayList<View> hint = new java.util.ArrayList<>();
        // The field is found without an id: it is the first child of the parent of the view
        // showing "Save".
        root.findViewsWithText(hint, "Save", View.FIND_VIEWS_WITH_TEXT);
        android.view.ViewGroup form = (android.view.ViewGroup) hint.get(0).getParent();
        ((EditText) form.getChildAt(0)).setText(value);
        AppHost.clickText(root, "Save");
    }

    @Test
    public void aChangedNicknameShowsOnReturnAndIsKept() throws Exception {
        ActivityController<MineInfoActivity> info = info(AppHost.demo(server));
        MineInfoModifyActivity modify = next(info.get(), MineInfoModifyActivity.class, R.id.mine_command_layout);
        save(modify, "Demo Two");
        assertTrue(AppHost.waitFor(modify::isFinishing));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the account screen stands for coming back from the editor; the new
        // name must then show.
        info.pause().resume();
        assertEquals("Demo Two", ((TextView) info.get().findViewById(R.id.mine_nick_tv)).getText().toString());

        // A new demo sign-in reads the user from the server again, so the name must have been
        // stored there.
        AppHost.demo(server);
        assertEquals("Demo Two", GlobalData.getUser().name);
    }

    @Test
    public void theEditorRefusesAnEmptyNameOrAMalformedMail() throws Exception {
        MineInfoActivity info = info(AppHost.demo(server)).get();
        // A single space is refused as empty, so the check does not count blanks as a name.
        save(next(info, MineInfoModifyActivity.class, R.id.mine_command_layout), " ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // mine_email_layout opens the same editor for the email; a value without "@" is refused.
        save(next(info, MineInfoModifyActivity.class, R.id.mine_email_layout), "demo.example.com");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrialAccountCannotChangeItsData() throws Exception {
        MineInfoActivity info = info(AppHost.signIn(server, "trial@example.com", "trial123").get()).get();
        for (int row : new int[]{R.id.mine_command_layout, R.id.mine_feedback_layout, R.id.mine_tel_layout, R.id.mine_email_layout}) {
            // Reset before each click, so the toast read is the one this row produced and not a
            // leftover.
            ShadowToast.reset();
            info.findViewById(row).performClick();
            assertEquals("The demo account can't do this", ShadowToast.getTextOfLatestToast());
        }
        // None of the four rows started a screen.
        assertNull(AppHost.nextScreen(info));
    }

    /**
     * Fills the three password fields and presses confirm; the local checks toast at once, while a
     * wrong old password needs a server reply.
     */
    private static void change(DeviceMineModifyPwd screen, String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.mine_oldpwd_tv)).setText(old);
        ((EditText) screen.findViewById(R.id.mine_newpwd_tv)).setText(pwd);
        ((EditText) screen.findViewById(R.id.mine_confirmpwd_tv)).setText(again);
        screen.findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void aNewPasswordWorksAtTheNextSignIn() throws Exception {
        MineInfoActivity info = info(AppHost.demo(server)).get();
        DeviceMineModifyPwd screen = next(info, DeviceMineModifyPwd.class, R.id.mine_feedback_layout);
        // The new password has letters and digits and at least 6 characters, so it passes every
        // local check.
        change(screen, "demo1234", "fresh2024", "fresh2024");
        assertTrue(AppHost.waitFor(screen::isFinishing));
        assertEquals("Changed", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password yields user 1001, the demo user.
        AppHost.signIn(server, "demo@example.com", "fresh2024");
        assertEquals("1001", GlobalData.getUser().id);
        ShadowToast.reset();
        // The old password is refused and no screen follows the login.
        LoginActivity old = AppHost.login(server, "demo@example.com", "demo1234");
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextScreen(old));
    }

    @Test
    public void thePasswordChecks() throws Exception {
        DeviceMineModifyPwd screen = next(info(AppHost.demo(server)).get(), DeviceMineModifyPwd.class, R.id.mine_feedback_layout);
        // Each case fails one more rule in order: empty, then mismatch, then length (4 < 6), then
        // letters and digits (7 letters, no digit).
        change(screen, "", "", "");
        assertEquals("The password cannot be empty", ShadowToast.getTextOfLatestToast());
        change(screen, "demo1234", "fresh2024", "fresh2025");
        assertEquals("The two passwords are not the same", ShadowToast.getTextOfLatestToast());
        change(screen, "demo1234", "ab12", "ab12");
        assertEquals("The password needs at least 6 characters", ShadowToast.getTextOfLatestToast());
        change(screen, "demo1234", "abcdefg", "abcdefg");
        assertEquals("The password needs both letters and digits", ShadowToast.getTextOfLatestToast());
        // The reset lets the wait tell the server's refusal apart from the previous local toast.
        ShadowToast.reset();
        change(screen, "wrong123", "fresh2024", "fresh2024");
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInitialPasswordIsChangedBeforeTheMainScreen() throws Exception {
        // Signing in with "888888" leads to the password screen instead of the main screen, as
        // checked below.
        LoginActivity login = AppHost.login(server, "fleet@example.com", "888888");
        assertTrue(AppHost.waitFor(() -> AppHost.peekScreen(login) != null));
        DeviceMineModifyPwd screen = Robolectric.buildActivity(DeviceMineModifyPwd.class,
                AppHost.nextScreen(login)).setup().get();
        change(screen, "888888", "fleet2024", "fleet2024");
        assertTrue(AppHost.waitFor(() -> AppHost.peekScreen(screen) != null));
        Intent main = AppHost.nextScreen(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After the change, the new password and user 1002 are saved, and the main screen is
        // started.
        assertEquals("fleet2024", SharedPre.getInstance(screen).getUserPswd());
        assertEquals("1002", SharedPre.getInstance(screen).getUserInfo().id);
    }
}
