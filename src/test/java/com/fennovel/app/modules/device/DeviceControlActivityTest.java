/*
 * Checks the device control screen, reached two ways: from the dashcam's "more" screen, and
 * directly from another device's controller function in the map panel. For the dashcam it follows
 * the command button into the command list and asks for the fuel cut twice, declining and then
 * confirming. Only the confirmed choice may send the command and show the device's reply.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /**
     * Waits until the info text names the expected place, which shows the position has loaded. It
     * returns the whole text so callers can check its IMEI line.
     */
    static String info(DeviceControlActivity screen, String place) throws Exception {
        TextView info = screen.findViewById(R.id.control_info);
        assertTrue(AppHost.waitFor(() -> info.getText().toString().contains(place)));
        return info.getText().toString();
    }

    @Test
    public void theDashcamsControlShowsItsPositionAndCutsTheFuelOnceConfirmed() throws Exception {
        MainActivity main = AppHost.demo(server);
        MoreOperationActivity more = AppHost.more(main, "860000000000004");
        more.findViewById(R.id.device_operation_controller_layout).performClick();
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        assertTrue(info(control, "Nanshan Avenue, Nanshan").startsWith("IMEI: 860000000000004\n"));

        control.findViewById(R.id.control_command).performClick();
        CommandActivity commands = Robolectric.buildActivity(CommandActivity.class,
                shadowOf(control).getNextStartedActivity()).setup().get();
        ListView list = commands.findViewById(R.id.command_list);
        // Waits for the five commands to load. Index 2 is the fuel cut, which both taps below use.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 5));
        assertEquals("Cut fuel\nCuts the fuel and power when the vehicle is slow", list.getAdapter().getItem(2));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        android.app.AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send \"Cut fuel\" to the device?", shadowOf(question).getMessage().toString());
        // Declines the question. Idling the main looper afterwards runs any posted work, so a send
        // would have had the chance to open its progress dialog before the check.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // nothing sent: no "sending" progress dialog came after the question, and no reply
        assertSame(question, ShadowDialog.getLatestDialog());
        TextView result = commands.findViewById(R.id.command_result);
        assertEquals(View.GONE, result.getVisibility());

        // The same item tapped again raises a fresh question, and this time the positive button
        // sends the command. The reply line then becomes visible, with the command name before the
        // device's answer.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> result.getVisibility() == View.VISIBLE));
        assertEquals("Cut fuel: Fuel and power cut: OK", result.getText().toString());
    }

    @Test
    public void aDeviceWithoutCommandsHasNoCommandControl() throws Exception {
        MainActivity main = AppHost.demo(server);
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class,
                AppHost.panelFunction(main, AppHost.devicePanel(main, "860000000000001"), "common_controller")).setup().get();
        assertTrue(info(control, "Shennan Road, Futian").startsWith("IMEI: 860000000000001\n"));
        // For this device the command button is GONE, so CommandActivity cannot be reached from
        // its control screen.
        assertEquals(View.GONE, control.findViewById(R.id.control_command).getVisibility());
    }
}
