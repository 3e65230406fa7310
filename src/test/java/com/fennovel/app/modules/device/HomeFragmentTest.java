/*
 * Checks the main screen's home map tab. Markers for the demo user's devices appear, and a marker
 * tap opens a panel whose grid and footer start screens with that device. The map's zoom and
 * refresh controls, position sharing and the web map page are also covered. The static helpers
 * reach HomeFragment's private mMap, then GMap's mMarkers and mMarkerClickListener, by reflection,
 * so a test can count markers and click one as the map SDK would. started reduces the next started
 * Intent to a short class name and an imei.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.map.GMap;
import com.fennovel.map.inft.MyMarker;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * type must be the class that declares the field, not a subclass; setAccessible opens private
     * fields.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static HomeFragment home(MainActivity main) {
        // Looked up by the tag equal to its class name; if no fragment has that tag, null comes
        // back and later reflection on it fails.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    /**
     * Returns the map's own list object, so its size follows later changes.
     */
    static List<?> markers(MainActivity main) throws Exception {
        return (List<?>) field(field(home(main), HomeFragment.class, "mMap"), GMap.class, "mMarkers");
    }

    /**
     * Wraps the checked reflection exceptions so it can be called inside waitFor lambdas.
     */
    public static int markerCount(MainActivity main) {
        try {
            return markers(main).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a device's marker as the map SDK reports it, and waits for its panel's details. */
    public static void tap(MainActivity main, String imei) throws Exception {
        // Every marker whose "marker" extra equals the imei is clicked, not just the first; with
        // no match nothing happens, so callers poll for the panel.
        for (Object marker : markers(main)) {
            if (imei.equals(((MyMarker) marker).getExtraInfo().getString("marker"))) {
                ((OnMarkerClickListener) field(field(home(main), HomeFragment.class, "mMap"), GMap.class,
                        "mMarkerClickListener")).onMarkerClick((MyMarker) marker);
            }
        }
    }

    static String panelImei(MainActivity main) {
        return ((TextView) main.findViewById(R.id.device_imei)).getText().toString();
    }

    /** The screen that a click started: its class, and the imei it was handed. */
    static String started(MainActivity main) {
        // Consumes the first unread Intent; if none was started it is null and the next line
        // throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        String imei = intent.getStringExtra("imei");
        // Screens that are handed the whole Device object instead of an imei extra are read
        // through its imei field.
        if (imei == null && intent.getSerializableExtra("device") != null) {
            imei = ((Device) intent.getSerializableExtra("device")).imei;
        }
        // replaceAll drops everything up to the last dot, so ".modules.device.FenceApplyActivity"
        // becomes "FenceApplyActivity"; a missing imei prints as "null".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + imei;
    }

    @Test
    public void theDemoUsersDevicesShowOnTheMap() throws Exception {
        MainActivity main = AppHost.demo(server);
        // Waiting for any marker first, then asserting the exact count, reports a wrong count
        // instead of a timeout.
        assertTrue(AppHost.waitFor(() -> markerCount(main) > 0));
        // the expired device 05 gets no marker
        assertEquals(5, markerCount(main));
    }

    @Test
    public void aTappedDevicesPanelOpensEachScreenWithTheDevice() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        // Empties the queue of start-up intents so each later read gets the screen its own click
        // opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        tap(main, "860000000000004");
        assertTrue(AppHost.waitFor(() -> "860000000000004".equals(panelImei(main))));
        LanguageUtil lang = LanguageUtil.getInstance();
        assertEquals(lang.getString("main_device_status_running"),
                ((TextView) main.findViewById(R.id.main_home_foot_drive_status)).getText().toString());
        // the dashcam's grid: every flag on, the eighth cell is "more"
        GridView grid = main.findViewById(R.id.main_home_foot_controller);
        Map<String, String> opened = new HashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell's Intent is read right after its click, so each label maps to the screen
            // it opened; the expected string follows the HashMap's iteration order, not the
            // grid's.
            grid.performItemClick(null, i, i);
            opened.put(label(grid, i), started(main));
        }
        assertEquals("{More=MoreOperationActivity 860000000000004, Command=CommandActivity 860000000000004, "
                + "Playback=DevicePointActivity 860000000000004, Geo-fence=FenceApplyActivity 860000000000004, "
                + "Camera=MediaCenterActivity 860000000000004, Info=DeviceDetailActivity 860000000000004, "
                + "Track=DeviceTrackActivity 860000000000004, Settings=CarSettingActivity 860000000000004}", opened.toString());
        // the footer's track and playback, the address, the previous device
        main.findViewById(R.id.main_home_foot_track).performClick();
        assertEquals("DeviceTrackActivity 860000000000004", started(main));
        main.findViewById(R.id.main_home_foot_orbit).performClick();
        assertEquals("DevicePointActivity 860000000000004", started(main));
        main.findViewById(R.id.main_home_foot_see_addr).performClick();
        assertEquals("Nanshan Avenue, Nanshan", ((TextView) main.findViewById(R.id.main_home_foot_addr)).getText().toString());
        // before_car moves the panel to the previous device, 03, whose status shows offline.
        main.findViewById(R.id.main_home_foot_before_car).performClick();
        assertTrue(AppHost.waitFor(() -> "860000000000003".equals(panelImei(main))));
        assertEquals(lang.getString("main_device_status_offline"),
                ((TextView) main.findViewById(R.id.main_home_foot_drive_status)).getText().toString());

        // a plain tracker: alarms, control and share in its grid; recording and navigation only under "more"
        tap(main, "860000000000001");
        assertTrue(AppHost.waitFor(() -> "860000000000001".equals(panelImei(main))));
        opened.clear();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The share cell is skipped because it opens the share popup, which is tested below.
            if (!label(grid, i).equals(lang.getString("common_share"))) {
                grid.performItemClick(null, i, i);
                opened.put(label(grid, i), started(main));
            }
        }
        assertEquals("{More=MoreOperationActivity 860000000000001, Control=DeviceControlActivity 860000000000001, "
                + "Playback=DevicePointActivity 860000000000001, Alarms=AlarmActivity 860000000000001, "
                + "Geo-fence=FenceApplyActivity 860000000000001, Info=DeviceDetailActivity 860000000000001, "
                + "Track=DeviceTrackActivity 860000000000001}", opened.toString());
        // the add-device button of a user who may add devices
        main.findViewById(R.id.account_swich).performClick();
        // DeviceAddActivity gets neither extra, so its imei prints as null.
        assertEquals("DeviceAddActivity null", started(main));
    }

    @Test
    public void theMapControlsZoomLocateAndRefresh() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        // The GMap is read directly so its zoom can be compared before and after the taps.
        GMap map = (GMap) field(home(main), HomeFragment.class, "mMap");
        android.view.View controls = main.findViewById(R.id.control_view);
        float zoom = map.getZoom();
        // Controls are found by their label; the minus is U+2212, not a hyphen.
        AppHost.withText(controls, "+").performClick();
        // One tap changes the zoom by one level; the delta allows for float rounding.
        assertEquals(zoom + 1, map.getZoom(), 0.01);
        AppHost.withText(controls, "\u2212").performClick();
        assertEquals(zoom, map.getZoom(), 0.01);
        // the markers fetched again
        ((com.fennovel.app.views.MapControlView) controls).mIv_loading.performClick();
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
    }

    @Test
    public void aPositionIsSharedForTheChosenValidity() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        tap(main, "860000000000001");
        assertTrue(AppHost.waitFor(() -> "860000000000001".equals(panelImei(main))));
        LanguageUtil lang = LanguageUtil.getInstance();
        GridView grid = main.findViewById(R.id.main_home_foot_controller);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label(grid, i).equals(lang.getString("common_share"))) {
                grid.performItemClick(null, i, i);
            }
        }
        // The popup belongs to main's ShareHelper; its content view holds the time picker, the
        // agreement box and the confirm button.
        android.view.View window = ((android.widget.PopupWindow) field(main.mShareHelper,
                com.fennovel.app.common.ShareHelper.class, "mPopupWindow")).getContentView();
        // the time choice: "6 hours" from the picker
        window.findViewById(R.id.spinner_right).performClick();
        // spinner_right starts a bottom dialog activity, which is built from that Intent.
        Intent pick = shadowOf(main).getNextStartedActivity();
        com.fennovel.app.modules.misc.ui.ActivityDialogInBottom picker = org.robolectric.Robolectric
                .buildActivity(com.fennovel.app.modules.misc.ui.ActivityDialogInBottom.class, pick).setup().get();
        android.widget.ListView list = (android.widget.ListView) findList(picker.getWindow().getDecorView());
        // Item 2 of the picker is expected to be six hours.
        list.performItemClick(null, 2, 2);
        // The picker's result is delivered by hand, with the same request Intent, for main to show
        // the choice.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(lang.getString("six_hour"), ((TextView) window.findViewById(R.id.sp_time)).getText().toString());
        // without the agreement ticked nothing is shared
        window.findViewById(R.id.share_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> lang.getString("agree_agreement").equals(ShadowToast.getTextOfLatestToast())));
        ((android.widget.CheckBox) window.findViewById(R.id.checkbox)).setChecked(true);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request of the start
        }
        window.findViewById(R.id.share_confirm).performClick();
        // peek leaves the chooser queued so the next line can take it; polling covers work done
        // before it starts.
        assertTrue(AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share Intent, whose text carries the link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link runs from the first "http" to the end of the text, so the text must end with
        // it.
        String link = text.substring(text.indexOf("http"));
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Truck 01") && page.contains("shared for 6 hours"));
        }
    }

    @Test
    public void withTheWebMapChosenTheHomeTabShowsTheMapPage() throws Exception {
        // signIn returns the controller so the activity can be paused and resumed after the
        // setting changes.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                AppHost.signIn(server, "demo@example.com", "demo1234");
        MainActivity main = controller.get();
        // Me tab, settings, the web map
        main.findViewById(R.id.main_rb_me).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.mine_setting_layout) != null));
        main.findViewById(R.id.mine_setting_layout).performClick();
        com.fennovel.app.modules.setting.SettingActivity settings = org.robolectric.Robolectric.buildActivity(
                com.fennovel.app.modules.setting.SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.show_web_map_layout).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.h5_map_item).performClick();
        // Pausing and resuming runs MainActivity's resume path with the web map already chosen,
        // before the home tab is shown.
        controller.pause().resume();
        main.findViewById(R.id.main_rb_home).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.home_web_webview) != null));
        android.webkit.WebView web = main.findViewById(R.id.home_web_webview);
        // The page is fetched over HTTP from the WebView's last loaded URL.
        String url = shadowOf(web).getLastLoadedUrl();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Truck 01") && page.contains("Dashcam 04"));
        }
    }

    /**
     * Depth first; returns the first ListView in child order, or null when there is none.
     */
    static android.view.View findList(android.view.View root) {
        if (root instanceof android.widget.ListView) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * String.valueOf turns a missing "text" entry into "null" rather than throwing.
     */
    private static String label(GridView grid, int i) {
        return String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"));
    }
}
