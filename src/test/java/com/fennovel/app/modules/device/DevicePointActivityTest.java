package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevicePointActivityTest {

    private StandInServer server;
    private DevicePointActivity screen;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        MainActivity main = AppHost.demo(server);
        Intent intent = AppHost.panelFunction(main, AppHost.tapMarker(main, "860000000000004"), "main_list_trace");
        screen = Robolectric.buildActivity(DevicePointActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        server.stop();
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
    public void aTripOfTheDayIsDrawnWithItsStartEndAndStop() throws Exception {
        assertTrue(AppHost.waitFor(() -> !text(R.id.point_month_days).isEmpty()));
        click(R.id.point_tab_trips);
        // the stored trips are within the last three hours: today's, else yesterday's
        if (!AppHost.waitFor(() -> list().getCount() > 0)) {
            click(R.id.point_prev);
            assertTrue(AppHost.waitFor(() -> list().getCount() > 0));
        }
        String dd = ((Button) screen.findViewById(R.id.point_date)).getText().toString().substring(8);
        assertTrue(AppHost.waitFor(() -> text(R.id.point_month_days).matches("Days with tracks in .*[ ,]" + dd + "(,.*|$)")));
        String trip = list().getAdapter().getItem(0).toString();
        assertTrue(trip, trip.matches("(?s)\\S+ \\S+ ~ \\S+ \\S+\\n\\d+\\.\\d km, [\\dhm]+, average \\d+ km/h.*"));
        list().performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(() -> text(R.id.point_summary).startsWith(trip.substring(0, trip.indexOf('\n')))));
        int points = list().getCount();
        assertTrue(points > 1);
        assertTrue(list().getAdapter().getItem(0).toString().startsWith(trip.substring(0, 19)));
        assertTrue(list().getAdapter().getItem(points - 1).toString().startsWith(trip.substring(22, 41)));
        // every point of the trip and its stops on the map (start, end, the points between, stops)
        click(R.id.point_tab_stops);
        int stops = list().getCount();
        assertEquals(points + stops, DeviceTrackActivityTest.markers(screen, DevicePointActivity.class).size());
    }

    @Test
    public void aDayWithoutTrackSaysSoAndDaysBeyondTheRangeAreRefused() throws Exception {
        assertTrue(AppHost.waitFor(() -> !text(R.id.point_summary).equals(LanguageUtil.getInstance().getString("common_loading")) && !text(R.id.point_summary).isEmpty()));
        click(R.id.point_prev);
        click(R.id.point_prev);
        assertTrue(AppHost.waitFor(() -> text(R.id.point_summary).equals("No track on this day")));
        assertEquals(0, list().getCount());
        String day = ((Button) screen.findViewById(R.id.point_date)).getText().toString();
        click(R.id.point_prev);
        assertEquals("Only the last 3 days can be viewed", ShadowToast.getTextOfLatestToast());
        assertEquals(day, ((Button) screen.findViewById(R.id.point_date)).getText().toString());
    }
}
