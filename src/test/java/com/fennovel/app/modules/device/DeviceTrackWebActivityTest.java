/*
 * Switches the demo user's map setting to the web map, then opens the dashcam's track and playback
 * from the more screen and checks the pages their WebViews load. The dashcam's panel is taken
 * before the setting changes. Each test builds MoreOperationActivity from that panel afterwards,
 * so the more screen runs with the web choice already saved. page reads a WebView's last loaded
 * URL and returns what that URL serves over HTTP.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.setting.SettingActivity;
import com.fennovel.server.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** With the web map chosen, the "more" screen's track and playback open the web pages of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrackWebActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();
    private MainActivity main;
    /** The dashcam's panel on the map, opened before the web map was chosen. */
    private android.widget.GridView panel;

    /**
     * Runs before each test: after the panel is taken, the Me tab's settings are opened and the
     * web map item is picked in the dialog.
     */
    @Before
    public void chooseTheWebMap() throws Exception {
        main = AppHost.demo(server);
        panel = AppHost.devicePanel(main, "860000000000004");
        AppHost.meTab(main);
        main.findViewById(R.id.mine_setting_layout).performClick();
        // AppHost.nextScreen supplies the Intent that the settings row started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, AppHost.nextScreen(main)).setup().get();
        settings.findViewById(R.id.show_web_map_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.h5_map_item).performClick();
    }

    /** The page a WebView shows, fetched as the WebView would (Robolectric's loads nothing). */
    private static String page(WebView web) throws Exception {
        // new URL needs an absolute URL, and a null one throws; try-with-resources closes the
        // stream.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Each call starts the panel's more function again, so each test gets a new more screen.
     */
    private MoreOperationActivity more() throws Exception {
        return Robolectric.buildActivity(MoreOperationActivity.class,
                AppHost.panelFunction(main, panel, "main_list_more")).setup().get();
    }

    @Test
    public void thePlaybackPageShowsTheDevicesPointsAsPointsOrAsALine() throws Exception {
        MoreOperationActivity more = more();
        more.findViewById(R.id.device_operation_trace_layout).performClick();
        Intent started = AppHost.nextScreen(more);
        DevicePointWebActivity playback = Robolectric.buildActivity(DevicePointWebActivity.class, started).setup().get();
        WebView web = playback.findViewById(R.id.device_point_webview);
        String points = page(web);
        // The page is passed as the failure message so a failed check prints it.
        assertTrue(points, points.contains("Dashcam 04") && points.contains("class=\"points\"") && points.contains("22.5206"));
        java.util.List<android.widget.ImageView> icons = AppHost.views(playback.getNavigation(), android.widget.ImageView.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a tap, not a double tap
        icons.get(icons.size() - 1).performClick(); // the title bar's line/points switch
        // The page is fetched again from the last loaded URL, which now has the line view.
        assertTrue(page(web).contains("class=\"line\""));
    }

    @Test
    public void theTrackPageIsTheDevicesSharedPage() throws Exception {
        MoreOperationActivity more = more();
        more.findViewById(R.id.device_operation_track_layout).performClick();
        DeviceTrackWebActivity track = Robolectric.buildActivity(DeviceTrackWebActivity.class, AppHost.nextScreen(more)).setup().get();
        // The WebView is found by type, as the first one in the window.
        WebView web = AppHost.views(track.getWindow().getDecorView(), WebView.class).get(0);
        // The URL is set some time after the screen starts, so it is polled before fetching.
        assertTrue(AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        String shared = page(web);
        assertTrue(shared, shared.contains("Dashcam 04") && shared.contains("Nanshan Avenue"));
    }
}
