package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.greendao.DaoUtilsStore;
import com.fennovel.app.common.greendao.PingBean;
import com.fennovel.app.common.greendao.PingBeanUtils;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.HomeFragmentTest;
import com.fennovel.app.views.AlertDialog2;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * Looks strings up through the loaded language pack, so the assertions hold in whichever
     * language LanguageUtil has loaded rather than against fixed English text.
     */
    private static String text(String key) {
        return LanguageUtil.getInstance().getString(key);
    }

    private static Object shown(MainActivity main) throws Exception {
        // mLastRootFragment is private in MainActivity; reading it is the only way to tell which
        // fragment the tab switch last put at the root.
        Field last = MainActivity.class.getDeclaredField("mLastRootFragment");
        last.setAccessible(true);
        return last.get(main);
    }

    @Test
    public void theTabsSwitchAndBackPressedTwiceLeaves() throws Exception {
        MainActivity main = AppHost.demo(server);
        int[] tabs = {R.id.main_rb_list, R.id.main_rb_alarm, R.id.main_rb_me, R.id.main_rb_home};
        // The fragments are listed in the same order as the tab ids above, so index i pairs each
        // radio button with the fragment it must show.
        Object[] fragments = {main.mListFragment, field(main, "mAlarmFragment"), field(main, "mMineFragment"), field(main, "mHomeFragment")};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shown(main));
            BaseFragment tab = (BaseFragment) fragments[i];
            // Being the last root fragment is not enough; the tab must also become visible once
            // the transaction has run.
            assertTrue(AppHost.waitFor(tab::isVisible));
        }
        // the demo user is not marked for the move to the new platform: no prompt
        AppHost.waitFor(() -> false);
        // The platform-move prompt is an AlertDialog2, so any other latest dialog, or none,
        // passes.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog2);

        // One ACTION_DOWN event is reused for all three presses; onKeyDown is called directly, so
        // no ACTION_UP is ever sent.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // the first press offers the rating; "later" stores the time, then back twice leaves
        View rate = ((android.widget.PopupWindow) field(main, "mRatePopWindow")).getContentView();
        AppHost.withText(rate, text("rate_app_later")).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // After the rating popup is dismissed, the first press only warns with a toast and leaves
        // the activity running.
        assertEquals(text("common_tip_exit_app"), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aUserMarkedForTheMoveIsAskedToMove() throws Exception {
        MainActivity main = AppHost.signIn(server, "move@example.com", "move1234").get();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.views_msg)).getText().toString()
                .contains(text("upgrade_tracksolidpro_tips")));
        prompt.findViewById(R.id.views_ok).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later call at the
        // switch-user step sees only the next started screen.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is matched only on the app-details path, so the test does not depend on
        // the exact package id.
        assertTrue(store.getDataString().contains("details?id="));
        // a user who may not add devices but has sub-accounts: the map's button switches the viewed user
        main.findViewById(R.id.account_swich).performClick();
        assertEquals("com.fennovel.app.modules.device.SwitchUserActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForgottenSessionSignsInAgainAndTheRequestIsAnswered() throws Exception {
        MainActivity main = AppHost.demo(server);
        // Five markers mean the device list has loaded, so the session exists before the server
        // forgets it.
        assertTrue(AppHost.waitFor(() -> HomeFragmentTest.markerCount(main) == 5));
        server.forgetSessions();
        // the next request (the panel's details of a tapped device) gets 405
        HomeFragmentTest.tap(main, "860000000000002");
        TextView name = main.findViewById(R.id.main_home_foot_title);
        TextView imei = main.findViewById(R.id.device_imei);
        // The IMEI appears only when the panel's details request has been answered after the 405,
        // so the wait covers both the new sign-in and the repeated request.
        assertTrue(AppHost.waitFor(() -> "860000000000002".equals(imei.getText().toString())));
        assertEquals("Van 02", name.getText().toString());
    }

    @Test
    public void networkRowsStoredBeforeARestartAreSentAsASuggestion() throws Exception {
        // signed in once (the user is stored), then the app is closed
        LoginActivity login = AppHost.login(server, "demo@example.com", "demo1234");
        assertTrue(AppHost.waitFor(() -> AppHost.peekScreen(login) != null));
        PingBeanUtils rows = DaoUtilsStore.getInstance().getPingBeanUtils();
        // Removes every stored row first, so that only the two rows inserted below are tracked by
        // their ids.
        for (PingBean row : rows.queryAll()) {
            rows.delete(row);
        }
        // two rows of the service's network checks, as it stores them after failed requests
        java.util.List<Long> stored = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            PingBean row = new PingBean();
            row.setMethod("getCarList");
            rows.insert(row);
            // The id is read after insert because greenDAO assigns the key on insertion.
            stored.add(row.getId());
        }
        DaoUtilsStore.getInstance().setType(0);
        // the app starts again: a new service process, and the launcher with the saved user
        Field proxy = ServiceProcessProxy.class.getDeclaredField("mInstance");
        proxy.setAccessible(true);
        // Clears the static singleton so that the next bindService builds a new proxy, as a new
        // process would after a restart.
        proxy.set(null, null);
        AppHost.bindService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent that Splash started, so it receives the same
        // extras as a real launch with the saved user.
        Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // sent and removed (earlier tests' services, whose servers are gone, may store rows of their own meanwhile)
        assertTrue(AppHost.waitFor(() -> rows.queryAll().stream().noneMatch(row -> stored.contains(row.getId()))));
    }

    /**
     * Looks only at fields declared on the runtime class itself; a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
