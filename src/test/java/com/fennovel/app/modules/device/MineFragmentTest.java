/*
 * Exercises the "me" tab of the main screen and the account screens reached from it. It checks
 * which screen each row opens, how the provider row follows the user's type, sign-out from two
 * places, and the usual-questions screen. The helper signOutAndSignInAgain checks that sign-out
 * empties the cookie jar and stored credentials and turns auto login off. It then signs in again
 * from the login screen it lands on. Screens reached by clicks are built by hand from the recorded
 * intent with Robolectric.buildActivity.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.setting.MessageSettingActivity;
import com.fennovel.app.modules.setting.SettingActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.OpinionActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.server.StandInServer;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * Clicks a row of the main screen and returns the class name of the activity that click
     * started.
     */
    private static String opened(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return AppHost.nextScreen(main).getComponent().getClassName();
    }

    @Test
    public void theMeTabShowsTheUserAndOpensEachRow() throws Exception {
        MainActivity main = AppHost.demo(server);
        AppHost.meTab(main);
        assertEquals("Demo", ((TextView) main.findViewById(R.id.mine_icon_name)).getText().toString());
        // All rows are clicked in turn on the same main screen; each check reads the screen
        // started by the latest click.
        assertEquals(MineInfoActivity.class.getName(), opened(main, R.id.mine_icon_layout));
        assertEquals(OpinionActivity.class.getName(), opened(main, R.id.mine_feedback_layout));
        assertEquals(CommandLogActivity.class.getName(), opened(main, R.id.mine_command_layout));
        assertEquals(FenceManagerActivity.class.getName(), opened(main, R.id.mine_fence_layout));
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.mine_setting_layout));
        assertEquals(MessageSettingActivity.class.getName(), opened(main, R.id.mine_alert_settings_layout));
    }

    @Test
    public void theServiceProviderRowFollowsTheUserType() throws Exception {
        MainActivity demo = AppHost.demo(server);
        AppHost.meTab(demo);
        // type "3" sees no provider row; the questions row is hidden with the google map
        assertEquals(View.GONE, demo.findViewById(R.id.mine_server_layout).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.mine_question_layout).getVisibility());

        // The driver account is a user type that does get the provider row, as the next assert
        // shows.
        MainActivity driver = AppHost.signIn(server, "driver@example.com", "driver123").get();
        AppHost.meTab(driver);
        assertEquals(View.VISIBLE, driver.findViewById(R.id.mine_server_layout).getVisibility());
        driver.findViewById(R.id.mine_server_layout).performClick();
        // The provider screen loads its list from the server, hence the wait for exactly one
        // entry.
        MineServerProviderActivity providers = Robolectric.buildActivity(MineServerProviderActivity.class,
                AppHost.nextScreen(driver)).setup().get();
        ListView list = providers.findViewById(R.id.mine_server_provider_activity_listview);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        // The row view is cast to a TextView whose text holds both the provider name and the
        // contact.
        String shown = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        assertTrue(shown, shown.contains("Service provider: Dealer Ltd") && shown.contains("Contact: Dana Reyes"));
    }

    /**
     * Used by both sign-out tests, where from is the screen holding the exit control; the unit is
     * set to MI_MPH first so the final getMiUnit check shows it went back off.
     */
    private static void signOutAndSignInAgain(android.app.Activity from, View exit) throws Exception {
        SharedPre.getInstance(from).saveUnit(SharedPre.MI_MPH);
        exit.performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        Intent next = AppHost.nextScreen(from);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No cookie remains for the app's API host after sign-out; the URL only serves as the key
        // for the cookie jar lookup.
        assertTrue(OkHttp3Utils.getOkHttpClient().cookieJar().loadForRequest(HttpUrl.get("http://127.0.0.1/api")).isEmpty());
        SharedPre sp = SharedPre.getInstance(from);
        // Stored id, password and user info are blanked and auto login is off.
        assertEquals("", sp.getUserID());
        assertEquals("", sp.getUserPswd());
        assertEquals("", sp.getUserInfo().id);
        assertFalse(sp.getAutoLogin());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The account name is still filled into the login form although the password is not.
        assertEquals("demo@example.com", ((EditText) login.findViewById(R.id.login_account_edit)).getText().toString());
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText("demo1234");
        login.findViewById(R.id.login_btn).performClick();
        // Sign-in replies asynchronously, so the test waits until a next screen has been started.
        assertTrue(AppHost.waitFor(() -> AppHost.peekScreen(login) != null));
        assertEquals(MainActivity.class.getName(), AppHost.nextScreen(login).getComponent().getClassName());
        assertEquals("1001", sp.getUserID());
        // The mile unit saved before sign-out is off after signing in again.
        assertFalse(sp.getMiUnit());
    }

    @Test
    public void signingOutFromTheMeTabForgetsTheSession() throws Exception {
        MainActivity main = AppHost.demo(server);
        AppHost.meTab(main);
        // On the me tab, the Logout view sits on the main screen itself.
        signOutAndSignInAgain(main, main.findViewById(R.id.Logout));
    }

    @Test
    public void signingOutFromTheAccountScreenForgetsTheSession() throws Exception {
        MainActivity main = AppHost.demo(server);
        AppHost.meTab(main);
        // Here the exit button lives on the account screen, reached through the header row.
        main.findViewById(R.id.mine_icon_layout).performClick();
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class,
                AppHost.nextScreen(main)).setup().get();
        signOutAndSignInAgain(info, info.findViewById(R.id.mine_exit_bt));
    }

    /** Nothing shows its row while the map is google's (Constant.MAP_TYPE), so it is started as it is. */
    @Test
    public void theQuestionsOpenTheirAnswers() throws Exception {
        // The demo sign-in runs before the questions screen is built; its return value is not
        // needed.
        AppHost.demo(server);
        UsualQuestionActivity questions = Robolectric.buildActivity(UsualQuestionActivity.class).setup().get();
        View root = questions.getWindow().getDecorView();
        java.util.ArrayList<View> answer = new java.util.ArrayList<>();
        // The answer starts hidden: no view carries its text before its question is clicked.
        root.findViewsWithText(answer, "delivered when the device comes online", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(answer.isEmpty());
        // Clicks the question whose text contains "6. ".
        AppHost.clickText(root, "6. ");
        // The same list is searched again; it was empty, so exactly one view now means the answer
        // became visible.
        root.findViewsWithText(answer, "delivered when the device comes online", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, answer.size());
    }
}
