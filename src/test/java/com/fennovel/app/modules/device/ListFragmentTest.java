/*
 * Drives the device list tab of the main screen under Robolectric against the StandInServer data.
 * It checks the tab titles with their per-status counts and the group and device rows each status
 * tab shows. It also checks that a group's devices appear only after its header is clicked, and
 * that a device row starts DeviceSingleActivity. Each test first signs in through AppHost, then
 * reads rows with AppHost.listRows and waits with AppHost.waitFor for replies handled on the main
 * looper. The second test edits server.data before signing in, so its changes are what the list
 * fetches. The third test follows a device moved from one account to another.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.widget.ExpandableListView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.server.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server from
     * StandInServer.rule() and the second test's edits to server.data don't reach the others.
     */
    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void theListTabCountsAndGroupsTheDevicesPerStatusAndARowOpensTheDevice() throws Exception {
        MainActivity main = AppHost.demo(server);
        ListItemFragment all = AppHost.listTab(main, 0);
        // The titles carry a count per status, and 6 = 3 online + 2 offline + 1 inactive; mTab is
        // read statically from ListFragment.
        assertEquals(Arrays.asList("All (6)", "Online (3)", "Offline (2)", "Inactive (1)"),
                AppHost.texts(ListFragment.mTab));
        // Rows flatten headers and children: a group name is followed by its count row, then its
        // device rows if they are shown; here "Vans" lists only "(3)" with no devices yet.
        assertEquals(Arrays.asList("Demo Fleet", "(3)", "Truck 01", "Van 02", "Bus 06", "Vans", "(3)"),
                AppHost.listRows(all));

        ListItemFragment online = AppHost.listTab(main, 1);
        ExpandableListView list = online.mRefreshView.getRefreshableView();
        // A header view holds both name and count, so on this tab the children are the Demo Fleet
        // header at 0, Truck 01 at 1, Van 02 at 2 and the Vans header at 3.
        list.performItemClick(list.getChildAt(3), 3, 0); // the "Vans" group opens
        // The group's devices arrive from the server asynchronously, hence the wait before
        // comparing rows.
        assertTrue(AppHost.waitFor(() -> AppHost.listRows(online).contains("Dashcam 04")));
        assertEquals(Arrays.asList("Demo Fleet", "(2)", "Truck 01", "Van 02", "Vans", "(1)", "Dashcam 04"),
                AppHost.listRows(online));
        // only the groups holding inactive devices, with the count of those
        assertEquals(Arrays.asList("Demo Fleet", "(1)", "Bus 06"), AppHost.listRows(AppHost.listTab(main, 3)));

        ListItemFragment offline = AppHost.listTab(main, 2);
        // Demo Fleet has no offline device and is left out, so Vans is the first group and already
        // lists its two offline devices.
        assertEquals(Arrays.asList("Vans", "(2)", "Car 03", "Trailer 05"), AppHost.listRows(offline));
        list = offline.mRefreshView.getRefreshableView();
        // Child 1 is "Car 03", the first device under the Vans header at child 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceSingleActivity.class.getName(), started.getComponent().getClassName());
        // The clicked device is passed whole as the serializable extra "device"; the IMEI asserted
        // here is the one for Car 03.
        assertEquals("860000000000003", ((Device) started.getSerializableExtra("device")).imei);
        // The "arraylist" extra has size 2, matching the two devices listed on this tab.
        assertEquals(2, ((List<?>) started.getSerializableExtra("arraylist")).size());
    }

    /**
     * Opens two groups back to back so both fetches are outstanding together; each reply must land
     * in its own group, and every header's progress bar must end hidden.
     */
    @Test
    public void twoGroupsOpenedBeforeEitherReplyEachGetTheirOwnDevices() throws Exception {
        // a third organisation of the demo user, and a device of each status in each organisation
        JsonObject pool = new JsonObject();
        pool.addProperty("id", "2003");
        pool.addProperty("userId", "1001");
        pool.addProperty("organizeName", "Pool");
        // Pool belongs to user 1001 and is added before sign-in, so the demo session sees three
        // groups.
        server.data.getAsJsonArray("organizations").add(pool);
        for (JsonElement device : server.data.getAsJsonArray("devices")) {
            String name = device.getAsJsonObject().get("deviceName").getAsString();
            // Moving Van 02 (online) and Trailer 05 (offline) gives Pool one device on each of
            // those tabs.
            if (name.equals("Van 02") || name.equals("Trailer 05")) {
                device.getAsJsonObject().addProperty("orgId", "2003");
            } else if (name.equals("Bus 06")) {
                // With the flag set, Bus 06 shows as offline (tab 2 below), so nothing is left
                // inactive and the loop only walks tabs 0 to 2.
                device.getAsJsonObject().addProperty("activationFlag", "1");
            }
        }
        MainActivity main = AppHost.demo(server);
        // Rows expected per tab once Vans and Pool are both open; for example Demo Fleet's "(2)"
        // on tab 0 is Truck 01 + Bus 06 after Van 02 moved out.
        String[][] expected = {
            {"Demo Fleet", "(2)", "Truck 01", "Bus 06", "Vans", "(2)", "Dashcam 04", "Car 03", "Pool", "(2)", "Van 02", "Trailer 05"},
            {"Demo Fleet", "(1)", "Truck 01", "Vans", "(1)", "Dashcam 04", "Pool", "(1)", "Van 02"},
            {"Demo Fleet", "(1)", "Bus 06", "Vans", "(1)", "Car 03", "Pool", "(1)", "Trailer 05"}};
        for (int tab = 0; tab < 3; tab++) {
            ListItemFragment page = AppHost.listTab(main, tab);
            ExpandableListView list = page.mRefreshView.getRefreshableView();
            AppHost.listRows(page);
            List<View> headers = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Headers are told apart from device rows by their GroupHolder tag, so index 1 and
                // 2 are the second and third groups, Vans and Pool.
                if (list.getChildAt(i).getTag() instanceof DeviceListAdapter.GroupHolder) {
                    headers.add(list.getChildAt(i));
                }
            }
            // "Vans", then "Pool" before the first reply is handled on the main thread
            list.performItemClick(headers.get(1), list.getPositionForView(headers.get(1)), 0);
            list.performItemClick(headers.get(2), list.getPositionForView(headers.get(2)), 0);
            List<String> rows = Arrays.asList(expected[tab]);
            // The wait's result is ignored; the assert below then reports any mismatch with both
            // lists.
            AppHost.waitFor(() -> AppHost.listRows(page).equals(rows));
            assertEquals(rows, AppHost.listRows(page));
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).getTag() instanceof DeviceListAdapter.GroupHolder) {
                    // A progress bar still visible would mean one of the two overlapping replies
                    // left its group in the loading state.
                    assertEquals(View.GONE, ((DeviceListAdapter.GroupHolder) list.getChildAt(i).getTag()).progressBar.getVisibility());
                }
            }
        }
    }

    /**
     * The dealer picks a device, chooses the driver account in a web page and confirms; the device
     * then leaves the dealer's list and appears in the driver's.
     */
    @Test
    public void chosenDevicesMoveToTheUserPickedInTheCustomerTree() throws Exception {
        MainActivity main = AppHost.signIn(server, "dealer@example.com", "dealer123").get();
        ListItemFragment all = AppHost.listTab(main, 0);
        ExpandableListView list = all.mRefreshView.getRefreshableView();
        assertEquals(Arrays.asList("Dealer Stock", "(2)", "Stock 31", "Stock 32"), AppHost.listRows(all));
        // The header's "Move devices" control switches the list to choosing devices; pressing move
        // with nothing chosen only shows a toast.
        AppHost.withText(list.getChildAt(0), "Move devices").performClick();
        all.device_remove_all_btn.performClick();
        assertEquals("Please choose a device", ShadowToast.getTextOfLatestToast());

        AppHost.listRows(all);
        list.getChildAt(1).performClick(); // Stock 31
        all.device_remove_all_btn.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // Robolectric does not launch started activities itself, so the picker is built from the
        // intent the main screen recorded.
        SwitchUserActivity2 picker = Robolectric.buildActivity(SwitchUserActivity2.class, pick).setup().get();
        // Robolectric does not render the WebView, so the customer tree page is fetched directly
        // from the last loaded URL.
        String url = shadowOf((WebView) picker.findViewById(R.id.device_switch_webView)).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The non-greedy match runs from the driver's label to the nearest JimiApp.deviceSale call
        // and captures that customer's id.
        Matcher customer = Pattern.compile("Driver \\(driver@example.com\\).*?JimiApp.deviceSale\\('(\\d+)'\\)").matcher(page);
        assertTrue(page, customer.find());
        picker.deviceSale(customer.group(1)); // the page's link, through the app's JimiApp bridge
        // Runs the work posted to the main looper for 200 ms of looper time, after which the
        // picker must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the main screen by hand, which raises the
        // confirmation dialog.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The OK button is found by the text LanguageUtil gives for "common_ok".
        AppHost.withText(confirm.getWindow().getDecorView(), LanguageUtil.getInstance().getString("common_ok")).performClick();
        assertTrue(AppHost.waitFor(() -> !AppHost.listRows(all).contains("Stock 31")));
        assertEquals(Arrays.asList("Dealer Stock", "(1)", "Stock 32"), AppHost.listRows(all));

        // Signing in as the driver proves the move reached the server: Stock 31 now sits in Driver
        // Fleet.
        MainActivity newOwner = AppHost.signIn(server, "driver@example.com", "driver123").get();
        assertEquals(Arrays.asList("Driver Fleet", "(1)", "Stock 31"), AppHost.listRows(AppHost.listTab(newOwner, 0)));
    }
}
