package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.server.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SwitchUserActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();
    private ActivityController<MainActivity> main;
    private Intent opened;
    private SwitchUserActivity tree;

    @Before
    public void start() throws Exception {
        main = AppHost.signIn(server, "dealer@example.com", "dealer123");
        main.get().findViewById(R.id.account_swich).performClick();
        main.pause();
        opened = AppHost.nextScreen(main.get());
        tree = Robolectric.buildActivity(SwitchUserActivity.class, opened).setup().get();
    }

    /** The page the screen's WebView loaded, as the stand-in serves it. */
    private String page() throws Exception {
        WebView web = tree.findViewById(R.id.device_switch_webView);
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The arguments of the page's button that calls JimiApp.method with this first argument (or this account, for a reset). */
    private String[] button(String method, String who) throws Exception {
        Matcher m = Pattern.compile("JimiApp\\." + method + "\\(([^)]*)\\)").matcher(page());
        while (m.find()) {
            String[] args = m.group(1).replace("'", "").split(",", -1);
            if (args[0].equals(who) || args[args.length - 1].equals(who)) {
                return args;
            }
        }
        throw new AssertionError("no " + method + " button for " + who);
    }

    @Test
    public void switchingToASubAccountShowsItsDevices() throws Exception {
        String[] demo = button("swithUser", "1001");
        tree.swithUser(demo[0], demo[1], demo[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(tree.isFinishing());
        shadowOf(main.get()).receiveResult(opened, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
        main.resume();
        assertTrue(AppHost.waitFor(() -> {
            try {
                return HomeFragmentTest.markers(main.get()).size() == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertEquals("1001", GlobalData.getUser().id);
        assertFalse(GlobalData.isNormalUser);
    }

    @Test
    public void resettingASubAccountsPasswordMakesItChangeItAtSignIn() throws Exception {
        String[] reset = button("handleResetCallback", "demo@example.com");
        tree.handleResetCallback(reset[0], reset[1]);
        assertTrue(AppHost.waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast())));
        Activity login = AppHost.login(server, "demo@example.com", reset[0]);
        assertTrue(AppHost.waitFor(() -> AppHost.peekScreen(login) != null));
        assertEquals(DeviceMineModifyPwd.class.getName(), AppHost.nextScreen(login).getComponent().getClassName());
    }

    private AddChildAccountActivity addChild() throws Exception {
        String[] dealer = button("addUser", "1003");
        tree.addUser(dealer[0], dealer[1], dealer[2], dealer[3]);
        AddChildAccountActivity add = Robolectric.buildActivity(AddChildAccountActivity.class, AppHost.nextScreen(tree)).setup().get();
        CheckBox app = add.findViewById(R.id.App_Login_cb);
        assertTrue(AppHost.waitFor(app::isChecked));
        return add;
    }

    private static void fill(AddChildAccountActivity add, String name, String account, String password, String email) {
        ((EditText) add.findViewById(R.id.customer_name)).setText(name);
        ((EditText) add.findViewById(R.id.Login_Account)).setText(account);
        ((EditText) add.findViewById(R.id.Password)).setText(password);
        ((EditText) add.findViewById(R.id.Email)).setText(email);
        add.findViewById(R.id.save).performClick();
    }

    @Test
    public void aNewSubAccountIsCreatedAndSignsIn() throws Exception {
        AddChildAccountActivity add = addChild();
        assertEquals("dealer@example.com", ((TextView) add.findViewById(R.id.account)).getText().toString());
        assertFalse(add.findViewById(R.id.Set_Working_Mode_cb).isEnabled()); // the dealer lacks it

        add.findViewById(R.id.account_type_layout).performClick();
        Intent pick = AppHost.nextScreen(add);
        AccountTypeActivity types = Robolectric.buildActivity(AccountTypeActivity.class, pick).setup().get();
        AppHost.clickText(types.getWindow().getDecorView(), "End user");
        shadowOf(add).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("End user", ((TextView) add.findViewById(R.id.account_type_tv)).getText().toString());

        fill(add, "Night Driver", "night@example.com", "night123", "night@example.com");
        assertTrue(AppHost.waitFor(add::isFinishing));
        assertEquals(SwitchUserActivity.RESULTCODE, shadowOf(add).getResultCode());
        assertTrue(page().contains("Night Driver"));

        AppHost.signIn(server, "night@example.com", "night123");
        assertEquals("9", GlobalData.getUser().type);
    }

    @Test
    public void aSubAccountsNameAndPasswordKeepTheirSigns() throws Exception {
        AddChildAccountActivity add = addChild();
        fill(add, "Night & Day", "night@example.com", "night#123", "");
        assertTrue(AppHost.waitFor(add::isFinishing));
        AppHost.signIn(server, "night@example.com", "night#123");
        assertEquals("Night & Day", GlobalData.getUser().name);
    }

    @Test
    public void theFormRefusesWhatItChecks() throws Exception {
        AddChildAccountActivity add = addChild();
        String[][] cases = {
            {"", "night@example.com", "night123", "", "The customer name cannot be empty"},
            {"Ni", "night@example.com", "night123", "", "The customer name needs at least 3 characters"},
            {"Night", "", "night123", "", "Please enter your account"},
            {"Night", "ni", "night123", "", "The account needs at least 3 characters"},
            {"Night", "night@example.com", "", "", "The password cannot be empty"},
            {"Night", "night@example.com", "nightly", "", "The password needs both letters and digits"},
            {"Night", "night@example.com", "night123", "night.example.com", "Please enter a valid phone number or email"},
            {"Night", "demo@example.com", "night123", "", "This account is already registered"},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            fill(add, c[0], c[1], c[2], c[3]);
            assertTrue(c[4], AppHost.waitFor(() -> c[4].equals(ShadowToast.getTextOfLatestToast())));
        }
        assertFalse(add.isFinishing());
    }
}
