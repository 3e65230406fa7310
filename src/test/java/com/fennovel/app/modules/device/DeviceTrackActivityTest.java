/*
 * Opens the track screen for 860000000000001 from the device's panel on the home map, then checks
 * that later points reach the screen. Each point is reported to the StandInServer rule with
 * Tracks.report, and the main looper is idled so that delayed main-thread work can run. The test
 * then polls the point list, the info text and the map. markers reads the screen map's private
 * marker list by reflection.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.map.GMap;
import com.fennovel.server.StandInServer;
import com.fennovel.server.Tracks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTrackActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * mMap must be declared on the class passed as of, not a superclass, and mMarkers on GMap;
     * getDeclaredField throws if either is absent.
     */
    static List<?> markers(Object screen, Class<?> of) throws Exception {
        Field map = of.getDeclaredField("mMap");
        map.setAccessible(true);
        Field markers = GMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return (List<?>) markers.get(map.get(screen));
    }

    @Test
    public void theTrackGrowsWithTheDevicesNewPoints() throws Exception {
        MainActivity main = AppHost.demo(server);
        Intent intent = AppHost.panelFunction(main, AppHost.devicePanel(main, "860000000000001"), "main_list_track");
        // the map option is Google (1) unless chosen otherwise: the caller opens the first screen
        assertEquals(DeviceTrackActivity.class.getName(), intent.getComponent().getClassName());
        DeviceTrackActivity track = Robolectric.buildActivity(DeviceTrackActivity.class, intent).setup().get();
        TextView info = track.findViewById(R.id.track_info);
        ListView points = track.findViewById(R.id.track_points);
        // Before any new point, the info shows the device's last position and the map holds one
        // marker, the device's.
        assertTrue(AppHost.waitFor(() -> info.getText().toString().contains("22.543100, 114.057900")));
        assertEquals(1, markers(track, DeviceTrackActivity.class).size());

        Tracks.report(server, "860000000000001", 22.5451, 114.0603, 42);
        // Idling ten seconds of virtual time lets delayed posts, such as a scheduled poll, run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The first reported point makes one row.
        assertTrue(AppHost.waitFor(() -> points.getAdapter().getCount() == 1));
        Thread.sleep(1000); // the next point comes a second later, as the times are sent to the second
        Tracks.report(server, "860000000000001", 22.5471, 114.0627, 44);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(AppHost.waitFor(() -> points.getAdapter().getCount() == 2));
        // Item 0 is the newest point, so the list runs newest first; speed and coordinates share
        // one row text.
        assertTrue(points.getAdapter().getItem(0).toString().contains("44 km/h\n22.547100, 114.062700"));
        assertTrue(info.getText().toString().contains("22.547100, 114.062700"));
        // two track points and the device
        assertEquals(3, markers(track, DeviceTrackActivity.class).size());
    }
}
