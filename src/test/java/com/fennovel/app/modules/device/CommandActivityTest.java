package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommandActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The command screen of the dashcam, opened from its panel on the map. */
    static CommandActivity commands(MainActivity main) throws Exception {
        // The intent comes from the "main_list_commond" function of the device's map panel, so the
        // screen gets the same extras as when the user taps it.
        CommandActivity screen = Robolectric.buildActivity(CommandActivity.class,
                AppHost.panelFunction(main, AppHost.devicePanel(main, "860000000000004"), "main_list_commond")).setup().get();
        ListView list = screen.findViewById(R.id.command_list);
        // The five commands arrive by request; the adapter count is polled until all of them are
        // listed.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 5));
        return screen;
    }

    /** Taps the command in the list and confirms it. */
    static TextView send(CommandActivity screen, int position) throws Exception {
        ListView list = screen.findViewById(R.id.command_list);
        // A fresh row view is built for the click, and the position is passed as the item id too,
        // so a listener that reads either one sees the same value.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Each command asks for confirmation in a framework AlertDialog; pressing its positive
        // button sends the command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView result = screen.findViewById(R.id.command_result);
        // The result view stays hidden until the reply arrives, so its visibility marks the end of
        // the request.
        assertTrue(AppHost.waitFor(() -> result.getVisibility() == View.VISIBLE));
        return result;
    }

    static CommandLogActivity log(MainActivity main) {
        main.findViewById(R.id.main_rb_me).performClick();
        // Running the main looper lets the Mine fragment attach its views before its command-log
        // entry is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.mine_command_layout).performClick();
        return Robolectric.buildActivity(CommandLogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The log's rows as the user reads them: device, command, status and reply, one line each. */
    static String rows(CommandLogActivity log) {
        // Each row becomes "device | command | status | reply", plus " | cancel" when its cancel
        // button shows; a hidden reply leaves an empty field, so a waiting row reads "... |  |
        // cancel".
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.command_log_listview)).getRefreshableView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The replaceAll cuts the reply at its first double space, so "Reply: OK  extra"
            // becomes "Reply: OK" and the test does not depend on what follows.
            rows.append(text(row, R.id.command_log_item_device)).append(" | ").append(text(row, R.id.command_log_item_command))
                    .append(" | ").append(text(row, R.id.command_log_item_status)).append(" | ")
                    .append(row.findViewById(R.id.command_log_item_reply).getVisibility() == View.VISIBLE
                            ? text(row, R.id.command_log_item_reply).replaceAll("  .*", "") : "")
                    .append(row.findViewById(R.id.command_log_item_cancel).getVisibility() == View.VISIBLE ? " | cancel" : "")
                    .append('\n');
        }
        return rows.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks the button of that text in the latest dialog (the app's own AlertDialog). */
    static void clickInDialog(String text) {
        // Searches the decor view of the latest dialog, since the app's own dialog is not a
        // framework AlertDialog and has no getButton.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** The view that shows this text, or null. */
    static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too; the
        // search is depth first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aCommandIsAnsweredThenListedInTheLogWhereAWaitingOneIsCancelled() throws Exception {
        MainActivity main = AppHost.demo(server);
        CommandActivity screen = commands(main);
        // Position 0 is the locate command, which is answered at once with an address.
        assertEquals("Locate: Lat:22.5206 Lng:114.0004 Nanshan Avenue, Nanshan", send(screen, 0).getText().toString());

        CommandLogActivity log = log(main);
        // The log fills only after its request is answered.
        assertTrue(AppHost.waitFor(() -> !rows(log).isEmpty()));
        assertEquals("Dashcam 04 (860000000000004) | Locate: WHERE# | Executed | Reply: Lat:22.5206 Lng:114.0004 Nanshan Avenue, Nanshan\n"
                + "Car 03 (860000000000003) | Cut fuel: RELAY,1# | Waiting for the device to come online |  | cancel\n"
                + "Truck 01 (860000000000001) | Status: STATUS# | Executed | Reply: Battery 90%, power 12.6 V, GPS satellites 9, ACC 1\n",
                rows(log));

        ListView list = ((PullToRefreshListView) log.findViewById(R.id.command_log_listview)).getRefreshableView();
        // Row 1 is the command still waiting for its device, the only one of the three with a
        // cancel button.
        list.getAdapter().getView(1, null, list).findViewById(R.id.command_log_item_cancel).performClick();
        clickInDialog("OK");
        // Cancelling removes the row, so three rows become two and the executed ones keep their
        // order.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("The command has been cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(log).startsWith("Dashcam 04"));
        assertTrue(rows(log).contains("Truck 01"));
    }

    @Test
    public void aSlowCommandIsAnsweredByTheNextRequestAndASearchWithoutMatchShowsNoResults() throws Exception {
        MainActivity main = AppHost.demo(server);
        CommandActivity screen = commands(main);
        // Position 4 is restart: the screen first shows only that the command was sent, and the
        // reply shows up later in the log.
        assertEquals("Restart: The command has been sent", send(screen, 4).getText().toString());

        CommandLogActivity log = log(main);
        assertTrue(AppHost.waitFor(() -> !rows(log).isEmpty()));
        assertTrue(rows(log).startsWith("Dashcam 04 (860000000000004) | Restart: RESET# | Executed | Reply: Restarted: OK\n"));

        ((EditText) log.findViewById(R.id.command_log_search_edit)).setText("Bus");
        log.findViewById(R.id.command_log_search_btn).performClick();
        View loading = log.findViewById(R.id.command_log_loadingview);
        // No device matches "Bus", so the list empties and the loading view takes its place with
        // the "No results" text.
        assertTrue(AppHost.waitFor(() -> rows(log).isEmpty() && loading.getVisibility() == View.VISIBLE
                && find(loading, "No results") != null));
    }
}
