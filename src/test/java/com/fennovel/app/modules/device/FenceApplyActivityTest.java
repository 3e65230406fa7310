/*
 * Exercises the geofence screen for 860000000000001: a name is required, and a new fence is saved
 * with its radius and drawn as a circle. The fence's alarm is then switched through menu items,
 * and the fence is deleted. open reaches the screen through the home map's panel. rows flattens
 * the adapter into one string so that whole lists are compared. menu taps a row and picks from the
 * dialog it opens.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.map.inft.MyCircleOverlay;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FenceApplyActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    private static FenceApplyActivity open(StandInServer server, String imei) throws Exception {
        MainActivity main = AppHost.demo(server);
        // The screen is built from the Intent that the panel's geofence function starts, so it
        // gets that function's extras.
        Intent intent = AppHost.panelFunction(main, AppHost.devicePanel(main, imei), "common_fence");
        return Robolectric.buildActivity(FenceApplyActivity.class, intent).setup().get();
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item's toString is followed by '|': an empty list gives "", one fence gives
            // "Depot  300m\n…|".
            rows.append(list.getAdapter().getItem(i)).append('|');
        }
        return rows.toString();
    }

    /** Taps the fence's row and picks an item of its menu. */
    private static void menu(ListView list, int row, int item) {
        // The row index serves as both position and id.
        list.performItemClick(null, row, row);
        // clickOnItem picks by index in the dialog's item list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aFenceNeedsANameAndIsSavedListedSwitchedAndDeleted() throws Exception {
        FenceApplyActivity screen = open(server, "860000000000001");
        ListView list = screen.findViewById(R.id.fence_list);
        // Compared exactly: the device starts with one fence, Depot.
        assertTrue(AppHost.waitFor(() -> rows(list).equals("Depot  300m\nAlarm on (Alarm on entering and leaving)|")));
        assertEquals("A new geofence is a circle around the device's position",
                ((TextView) screen.findViewById(R.id.fence_hint)).getText().toString());

        // Saving with an empty name is refused with a toast.
        screen.findViewById(R.id.fence_save).performClick();
        assertEquals("Please enter the geofence name", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.fence_name)).setText("Yard");
        ((EditText) screen.findViewById(R.id.fence_radius)).setText("750");
        screen.findViewById(R.id.fence_save).performClick();
        // endsWith is used because the new fence follows Depot.
        assertTrue(AppHost.waitFor(() -> rows(list).endsWith("|Yard  750m\nAlarm on (Alarm on entering and leaving)|")));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // each fence is drawn at its own radius
        List<Double> radii = new ArrayList<>();
        // The map's private mCircles list is read through AppHost.field; the circles follow the
        // fence order, Depot then Yard.
        for (Object circle : (List<?>) AppHost.field(AppHost.field(screen, "mMap"), "mCircles")) {
            radii.add(((MyCircleOverlay) circle).getRadiusMeters());
        }
        assertEquals(List.of(300d, 750d), radii);

        // Row 1 is Yard; item 1 turns its alarm off, and item 3 sets alarm on leaving only, as the
        // rows then show.
        menu(list, 1, 1);
        assertTrue(AppHost.waitFor(() -> rows(list).endsWith("|Yard  750m\nAlarm off|")));
        menu(list, 1, 3);
        assertTrue(AppHost.waitFor(() -> rows(list).endsWith("|Yard  750m\nAlarm on (Alarm on leaving)|")));

        // Item 5 asks to delete; the confirm dialog's positive button carries it out.
        menu(list, 1, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the list comes from the server again: the fence stays deleted
        assertTrue(AppHost.waitFor(() -> rows(list).equals("Depot  300m\nAlarm on (Alarm on entering and leaving)|")));
    }
}
