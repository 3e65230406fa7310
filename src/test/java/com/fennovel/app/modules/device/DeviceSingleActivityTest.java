/*
 * Drives the single-device screens, DeviceSingleActivity and DeviceSingleActivity2, with
 * Robolectric, starting from the demo user's main screen on the StandInServer rule. The helper row
 * opens the List tab, expands the group and taps the dashcam row. It returns the Intent that tap
 * started, and each test feeds that Intent to buildActivity so the screen gets the extras the list
 * supplies. The helpers shows, more, tile and flagsOfTheShownDevice take any Activity, so both
 * screen classes share them. tile and flagsOfTheShownDevice read started intents in turn, so each
 * read must come right after the click it checks.
 */
package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.HomeFragmentTest.markerCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceSingleActivityTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test method; AppHost.demo
     * signs in against it.
     */
    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The screen that the dashcam's row in the "Vans" group of the List tab's "All" page starts, as the user taps them. */
    static Intent row(MainActivity main) throws Exception {
        // The group row must be tapped first so that the child rows exist to be searched.
        ListItemFragment all = AppHost.listTab(main, 0);
        tap(all, "Vans");
        // Polls until the expanded group lists the dashcam; tapping before that would make tap
        // throw "no row".
        assertTrue(AppHost.waitFor(() -> AppHost.listRows(all).contains("Dashcam 04")));
        tap(all, "Dashcam 04");
        // Takes the next unread started Intent from Robolectric's record, so intents started
        // earlier and never read would come out first.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Only rows already laid out as children are searched, and the child index is passed as the
     * list position, which match only while the list is scrolled to the top; a row out of view
     * ends in an AssertionError.
     */
    private static void tap(ListItemFragment page, String name) {
        ExpandableListView list = page.mRefreshView.getRefreshableView();
        // The returned rows are discarded; the call is kept only for its effect on the page before
        // the child views are read.
        AppHost.listRows(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(name)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Compares the whole text of device_imei, so a screen still showing the previous device gives
     * false; waitFor polls it until the screen catches up.
     */
    static boolean shows(Activity screen, String imei) {
        return imei.equals(((TextView) screen.findViewById(R.id.device_imei)).getText().toString());
    }

    /**
     * Clicks the grid's last cell, which these tests treat as "more"; with an empty adapter the
     * position would be -1.
     */
    static void more(Activity screen) {
        GridView grid = screen.findViewById(R.id.main_home_foot_controller);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
    }

    /** Taps the grid's tile that shows this text, and returns the screen it started. */
    static Intent tile(Activity screen, String key) {
        GridView grid = screen.findViewById(R.id.main_home_foot_controller);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are matched by their translated label, the "text" entry of each item's map, so
            // the key must resolve through LanguageUtil to exactly that label.
            if (LanguageUtil.getInstance().getString(key).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) {
                grid.performItemClick(null, i, 0);
                // If the click starts no screen, null comes back and the caller's getStringExtra
                // throws.
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + key);
    }

    /** The playback and settings that the panel and grid open carry the shown device's flags (the dashcam's are all 1). */
    static void flagsOfTheShownDevice(Activity screen) {
        // The footer's orbit button starts playback; its Intent is read before the tile clicks add
        // more to the queue.
        screen.findViewById(R.id.main_home_foot_orbit).performClick();
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("tripflag"));
        assertEquals("1", tile(screen, "main_list_trace").getStringExtra("tripflag"));
        // The settings Intent is kept because two of its flags are checked.
        Intent settings = tile(screen, "common_setting_text");
        assertEquals("1", settings.getStringExtra("isShowDms"));
        assertEquals("1", settings.getStringExtra("hasFJc400sFlag"));
    }

    @Test
    public void aDevicesScreenMovesToTheNextDeviceAndItsMoreUnbindsIt() throws Exception {
        MainActivity main = AppHost.demo(server);
        // Five markers on the home map show that the demo account's devices have arrived before
        // the list is used.
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        // The Intent from the list tap is used as is, so the screen gets the list's extras.
        DeviceSingleActivity single = Robolectric.buildActivity(DeviceSingleActivity.class, row(main)).setup().get();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        // the group's rows as the list shows them: 04, 03, 05
        single.findViewById(R.id.main_home_foot_before_next).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000003")));
        single.findViewById(R.id.main_home_foot_before_next).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000005")));
        // the expired device: "more" is refused
        more(single);
        // Only the toast is checked for the refused device.
        assertEquals(LanguageUtil.getInstance().getString("user_cant_use_device"), ShadowToast.getTextOfLatestToast());
        // before_car walks back the same order, 05 to 03 to 04.
        single.findViewById(R.id.main_home_foot_before_car).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000003")));
        single.findViewById(R.id.main_home_foot_before_car).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        // the playback and settings of the dashcam shown now, with its own flags
        flagsOfTheShownDevice(single);
        more(single);
        // Kept because receiveResult must be handed the request that started the more screen.
        Intent moreIntent = shadowOf(single).getNextStartedActivity();
        MoreOperationActivity3 more = Robolectric.buildActivity(MoreOperationActivity3.class, moreIntent).setup().get();
        // walk lists the more screen's tiles; the expected dashcam list is shared with
        // MoreOperationActivityTest.
        assertEquals(MoreOperationActivityTest.DASHCAM_TILES, MoreOperationActivityTest.walk(more).toString());
        MoreOperationActivityTest.unbind(more);
        assertTrue(AppHost.waitFor(more::isFinishing));
        // Separately built activities exchange no results here, so the more screen's result code
        // is delivered by hand; the single screen must then finish.
        shadowOf(single).receiveResult(moreIntent, shadowOf(more).getResultCode(), null);
        assertTrue(single.isFinishing());
    }

    @Test
    public void theScreensNothingStartsWorkWithTheSameExtras() throws Exception {
        MainActivity main = AppHost.demo(server);
        // setClass redirects the same list Intent to DeviceSingleActivity2 and keeps its extras,
        // so the second screen is checked on identical input.
        DeviceSingleActivity2 single = Robolectric.buildActivity(DeviceSingleActivity2.class,
                row(main).setClass(main, DeviceSingleActivity2.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        single.findViewById(R.id.main_home_foot_before_next).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000003")));
        single.findViewById(R.id.main_home_foot_before_car).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        flagsOfTheShownDevice(single);
        // the track screen takes every device's position; the fence opens without it
        single.findViewById(R.id.main_home_foot_track).performClick();
        // The track screen's Intent is read and dropped so the next read gets the fence tile's.
        shadowOf(single).getNextStartedActivity();
        assertEquals("860000000000004", tile(single, "common_fence").getStringExtra("imei"));
        more(single);
        MoreOperationActivity2 more = Robolectric.buildActivity(MoreOperationActivity2.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        // MoreOperationActivity2 shows the same dashcam tiles; only its finishing is checked, and
        // no result is handed back.
        assertEquals(MoreOperationActivityTest.DASHCAM_TILES, MoreOperationActivityTest.walk(more).toString());
        MoreOperationActivityTest.unbind(more);
        assertTrue(AppHost.waitFor(more::isFinishing));
    }
}
