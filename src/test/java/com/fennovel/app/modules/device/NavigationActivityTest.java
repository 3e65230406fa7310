/*
 * Follows device 860000000000001 from the map panel's "more" screen to the navigation screen, and
 * checks the fetched coordinates and address and the geo intent the start button sends to a map
 * app.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void navigationHandsTheDevicesPlaceToAMapApp() throws Exception {
        MainActivity main = AppHost.demo(server);
        // The panel's "main_list_more" function gives the intent for the more screen, which is
        // built by hand below.
        Intent more = AppHost.panelFunction(main, AppHost.devicePanel(main, "860000000000001"), "main_list_more");
        MoreOperationActivity operations = Robolectric.buildActivity(MoreOperationActivity.class, more).setup().get();
        operations.findViewById(R.id.device_operation_search_layout).performClick();
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(operations).getNextStartedActivity()).setup().get();
        TextView position = navigation.findViewById(R.id.navigation_position);
        // The position arrives asynchronously, shown with six decimals, latitude first.
        assertTrue(AppHost.waitFor(() -> position.getText().toString().startsWith("22.543100, 114.057900")));
        assertEquals("Shennan Road, Futian", ((TextView) navigation.findViewById(R.id.navigation_address)).getText().toString());
        navigation.findViewById(R.id.navigation_start).performClick();
        Intent geo = shadowOf(navigation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI places the point both as the location and as the query, labelled with the
        // IMEI in parentheses.
        assertEquals("geo:22.543100,114.057900?q=22.543100,114.057900(860000000000001)", geo.getData().toString());
    }
}
