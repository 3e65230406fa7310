/*
 * Opens the dashcam's track screen from its map panel's trace function, and checks its trips,
 * stops, playback and date range. The first test finds the day's trips on today or yesterday and
 * pages them to the end. It then opens one trip to list its points and stops, draws them as
 * markers, and plays the trip to its last point by advancing the main looper's clock. The second
 * test steps the date back until the server has no track, then one step further, past the allowed
 * range, which is refused.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyMarker;
import com.fennovel.server.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicePointActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();
    private DevicePointActivity screen;

    @Before
    public void start() throws Exception {
        MainActivity main = AppHost.demo(server);
        Intent intent = AppHost.panelFunction(main, AppHost.devicePanel(main, "860000000000004"), "main_list_trace");
        screen = Robolectric.buildActivity(DevicePointActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return screen.findViewById(R.id.point_list);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void aTripOfTheDayIsDrawnWithItsStopsAndPlayedToItsEnd() throws Exception {
        assertTrue(AppHost.waitFor(() -> !text(R.id.point_month_days).isEmpty()));
        click(R.id.point_tab_trips);
        // the stored trips are within the last three hours: today's, else yesterday's
        if (!AppHost.waitFor(() -> list().getCount() > 0)) {
            click(R.id.point_prev);
            assertTrue(AppHost.waitFor(() -> list().getCount() > 0));
        }
        // Takes the date button's text from index 8 onward as the day. The month summary must list
        // that day among the days with tracks.
        String dd = ((Button) screen.findViewById(R.id.point_date)).getText().toString().substring(8);
        assertTrue(AppHost.waitFor(() -> text(R.id.point_month_days).matches("Days with tracks in .*[ ,]" + dd + "(,.*|$)")));
        String trip = list().getAdapter().getItem(0).toString();
        // A trip row is a start stamp, " ~ " and an end stamp, followed on the next line by
        // distance, duration and average speed.
        assertTrue(trip, trip.matches("(?s)\\S+ \\S+ ~ \\S+ \\S+\\n\\d+\\.\\d km, [\\dhm]+, average \\d+ km/h.*"));
        // earlier trips by page: the two stored trips in all, then no more pages
        click(R.id.point_more);
        // The more button hides once there are no further pages. After paging, the first row must
        // still be the same trip.
        assertTrue(AppHost.waitFor(() -> screen.findViewById(R.id.point_more).getVisibility() == View.GONE));
        assertEquals(2, list().getCount());
        assertEquals(trip, list().getAdapter().getItem(0).toString());
        list().performItemClick(null, 0, 0);
        // Opening a trip switches the list to its points and the summary to the trip's first line.
        assertTrue(AppHost.waitFor(() -> text(R.id.point_summary).startsWith(trip.substring(0, trip.indexOf('\n')))));
        int points = list().getCount();
        assertTrue(points > 1);
        // substring(0, 19) is the trip's start stamp. substring(22, 41) is its end stamp, taken
        // after the three-character " ~ " at positions 19 to 21, so both stamps are assumed to be
        // 19 characters long. The first point starts with the start stamp and the last point with
        // the end stamp.
        assertTrue(list().getAdapter().getItem(0).toString().startsWith(trip.substring(0, 19)));
        assertTrue(list().getAdapter().getItem(points - 1).toString().startsWith(trip.substring(22, 41)));
        // the first stored trip (four points) ends where the device stopped for an hour before the second
        int stops = points == 4 ? 1 : 0;
        click(R.id.point_tab_stops);
        assertTrue(AppHost.waitFor(() -> list().getCount() == stops));
        if (stops == 1) {
            assertTrue(list().getAdapter().getItem(0).toString().startsWith(trip.substring(22, 41) + " ~ "));
            assertTrue(list().getAdapter().getItem(0).toString().contains("  1h00m\n"));
        }
        // every point of the trip (start, end and those between) and its stops on the map
        assertEquals(points + stops, DeviceTrackActivityTest.markers(screen, DevicePointActivity.class).size());

        // played point by point to the end: the device's marker on the last point
        click(R.id.point_play);
        // Right after play is pressed, the summary shows the first point's stamp and the counter 1
        // of points.
        assertTrue(text(R.id.point_summary).startsWith(trip.substring(0, 19) + "  ") && text(R.id.point_summary).endsWith("(1/" + points + ")"));
        // Advances the clock by one second per point, which reaches the last point as long as
        // playback steps at least once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(points));
        assertTrue(text(R.id.point_summary).startsWith(trip.substring(22, 41) + "  "));
        assertTrue(text(R.id.point_summary).endsWith("(" + points + "/" + points + ")\nPlayback finished"));
        List<?> markers = DeviceTrackActivityTest.markers(screen, DevicePointActivity.class);
        // Playback adds one marker, the device's, to the point and stop markers. It must end at
        // the position of the last point marker, which sits at index points - 1.
        assertEquals(points + stops + 1, markers.size());
        MyLatLng last = ((MyMarker) markers.get(markers.size() - 1)).getPosition();
        MyLatLng end = ((MyMarker) markers.get(points - 1)).getPosition();
        assertEquals(end.latitude, last.latitude, 1e-9);
        assertEquals(end.longitude, last.longitude, 1e-9);
    }

    @Test
    public void aDayWithoutTrackSaysSoAndDaysBeyondTheRangeAreRefused() throws Exception {
        // Waits for the summary to leave the loading text before stepping back a day, so the first
        // answer is not mistaken for a later one.
        assertTrue(AppHost.waitFor(() -> !text(R.id.point_summary).equals(LanguageUtil.getInstance().getString("common_loading")) && !text(R.id.point_summary).isEmpty()));
        click(R.id.point_prev);
        click(R.id.point_prev);
        // Two days back holds no track.
        assertTrue(AppHost.waitFor(() -> text(R.id.point_summary).equals("No track on this day")));
        assertEquals(0, list().getCount());
        String day = ((Button) screen.findViewById(R.id.point_date)).getText().toString();
        click(R.id.point_prev);
        // A third step back is refused with a toast, and the date button keeps the same day.
        assertEquals("Only the last 3 days can be viewed", ShadowToast.getTextOfLatestToast());
        assertEquals(day, ((Button) screen.findViewById(R.id.point_date)).getText().toString());
    }
}
