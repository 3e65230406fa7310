/*
 * Tests the "more" screen opened from a device's panel on the map. It checks which tiles a device
 * shows and the screen and IMEI each tile starts. It also covers unbinding a device, a recharge
 * that fails at the payment host, and sharing a position link. The helper more relies on
 * HomeFragmentTest's tap and panelImei to pick the device on the map. Each test waits for 5
 * markers before opening a device.
 */
package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.HomeFragmentTest.markerCount;
import static com.fennovel.app.modules.device.HomeFragmentTest.panelImei;
import static com.fennovel.app.modules.device.HomeFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.views.MapControlView;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MoreOperationActivityTest {

    /**
     * Every tile id walk may click; a tile not listed here is never checked.
     */
    static final int[] TILES = {R.id.device_operation_camera_layout, R.id.device_operation_settings_layout,
            R.id.device_fence_track_layout, R.id.device_operation_trace_layout, R.id.device_operation_track_layout,
            R.id.device_operation_info_layout, R.id.device_operation_controller_layout,
            R.id.device_operation_commond_layout, R.id.device_operation_record_layout,
            R.id.device_operation_search_layout, R.id.remote_picture_layout, R.id.device_operation_alarm_layout};

    /** The tiles of the dashcam 04 (every flag on) and the screens they open. */
    static final String DASHCAM_TILES = "{alarm_layout=AlarmActivity 860000000000004, camera_layout=MediaCenterActivity 860000000000004, "
                + "commond_layout=CommandActivity 860000000000004, controller_layout=DeviceControlActivity 860000000000004, "
                + "device_fence_track_layout=FenceApplyActivity 860000000000004, info_layout=DeviceDetailActivity 860000000000004, "
                + "record_layout=DeviceRecordActivity 860000000000004, search_layout=NavigationActivity 860000000000004, "
                + "settings_layout=CarSettingActivity 860000000000004, trace_layout=DevicePointActivity 860000000000004, "
                + "track_layout=DeviceTrackActivity 860000000000004}";

    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The map panel's "more" for a tapped device. */
    static MoreOperationActivity more(MainActivity main, String imei) throws Exception {
        // Taps the device's marker and waits until the panel shows that IMEI, so the "more" click
        // acts on the right device.
        tap(main, imei);
        assertTrue(AppHost.waitFor(() -> imei.equals(panelImei(main))));
        GridView grid = main.findViewById(R.id.main_home_foot_controller);
        // The last grid cell is taken to be "more"; it is chosen by position, with no view passed.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        return Robolectric.buildActivity(MoreOperationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Clicks each shown tile; the screen each one opened, by the tile's label. */
    static Map<String, String> walk(Activity screen) {
        // A TreeMap keeps the labels sorted, so toString() gives the fixed text that DASHCAM_TILES
        // is compared with.
        Map<String, String> opened = new TreeMap<>();
        for (int id : TILES) {
            View tile = screen.findViewById(id);
            // Tiles the device does not offer are absent or not VISIBLE and are skipped.
            if (tile != null && tile.getVisibility() == View.VISIBLE) {
                tile.performClick();
                Intent intent = shadowOf(screen).getNextStartedActivity();
                // The label is the resource entry name minus "device_operation_", so
                // device_operation_track_layout becomes track_layout while
                // device_fence_track_layout keeps its name; the value is the class name with its
                // package stripped by the regex, plus the "imei" extra.
                opened.put(screen.getResources().getResourceEntryName(id).replace("device_operation_", ""),
                        intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("imei"));
            }
        }
        return opened;
    }

    /** Confirms the unbind dialog of a "more" screen. */
    static void unbind(Activity screen) {
        screen.findViewById(R.id.device_operation_unbind_layout).performClick();
        // The dialog's OK is found by the text of the "common_ok" language key.
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                LanguageUtil.getInstance().getString("common_ok")).performClick();
    }

    @Test
    public void theTilesOpenTheirScreensAndUnbindTakesTheDeviceOffTheMap() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        MoreOperationActivity more = more(main, "860000000000004");
        // Dashcam 04 shows 11 of the 12 tiles, each starting its screen with that IMEI.
        assertEquals(DASHCAM_TILES, walk(more).toString());
        unbind(more);
        // The "more" screen finishes itself once the unbind is confirmed.
        assertTrue(AppHost.waitFor(more::isFinishing));
        // back on the map: the panel closed, the markers fetched again
        main.findViewById(R.id.main_home_foot_close).performClick();
        ((MapControlView) main.findViewById(R.id.control_view)).mIv_loading.performClick();
        // The refetched markers drop from 5 to 4, so the server no longer returns the unbound
        // device.
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 4));
    }

    @Test
    public void rechargeFailsAtThePaymentHost() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        MoreOperationActivity more = more(main, "860000000000002");
        // The antebao tile for device 02 sends a request that fails; the expected toast text comes
        // from its language key.
        more.findViewById(R.id.device_operation_antebao_layout).performClick();
        String failure = LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code");
        assertTrue(AppHost.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void moreSharesThePositionThroughTheSystemChooser() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        MoreOperationActivity more = more(main, "860000000000001");
        more.findViewById(R.id.device_operation_share_layout).performClick();
        // The share popup is reached by reflection through HomeFragmentTest.field: first the
        // screen's mShareHelper, then that helper's mPopupWindow.
        View window = ((android.widget.PopupWindow) HomeFragmentTest.field(HomeFragmentTest.field(more,
                MoreOperationActivity.class, "mShareHelper"), com.fennovel.app.common.ShareHelper.class, "mPopupWindow")).getContentView();
        ((android.widget.EditText) window.findViewById(R.id.time)).setText("48");
        ((android.widget.CheckBox) window.findViewById(R.id.checkbox)).setChecked(true);
        // Confirms a share of 48 hours with the checkbox ticked.
        window.findViewById(R.id.share_confirm).performClick();
        // the main screen may ask for permissions meanwhile: those requests are passed over
        assertTrue(AppHost.waitFor(() -> {
            Intent next = shadowOf(more).peekNextStartedActivity();
            if (next != null && !Intent.ACTION_CHOOSER.equals(next.getAction())) {
                // A non-chooser intent at the head is dropped, so the next poll sees the intent
                // behind it.
                shadowOf(more).getNextStartedActivity();
            }
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        }));
        Intent chooser = shadowOf(more).getNextStartedActivity();
        // The chooser wraps the real send intent; the link starts at the first "http" in its text.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Fetching the link checks that the shared page names the device and the 48 hour span.
        try (java.io.InputStream in = new java.net.URL(text.substring(text.indexOf("http"))).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Truck 01") && page.contains("shared for 48 hours"));
        }
    }
}
