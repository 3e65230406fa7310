package com.fennovel.app.modules.device;

import static com.fennovel.app.modules.device.HomeFragmentTest.markerCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceSingleActivityTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The extras a List-tab row puts in (ListItemFragment.openDevice): the tapped device (04) and
     * its group's devices, the demo user's "Vans" organisation (03, 04, 05) of the stand-in's data.
     */
    static Intent row(MainActivity main, Class<?> screen) throws Exception {
        ArrayList<Device> group = new ArrayList<>();
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement device : data.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("orgId").getAsString().equals("2002")) {
                group.add(new Gson().fromJson(device, Device.class));
            }
        }
        return new Intent(main, screen).putExtra("device", group.get(1)).putExtra("arraylist", group);
    }

    static boolean shows(Activity screen, String imei) {
        return imei.equals(((TextView) screen.findViewById(R.id.device_imei)).getText().toString());
    }

    static void more(Activity screen) {
        GridView grid = screen.findViewById(R.id.main_home_foot_controller);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
    }

    @Test
    public void aDevicesScreenMovesToTheNextDeviceAndItsMoreUnbindsIt() throws Exception {
        MainActivity main = AppHost.demo(server);
        assertTrue(AppHost.waitFor(() -> markerCount(main) == 5));
        DeviceSingleActivity single = Robolectric.buildActivity(DeviceSingleActivity.class, row(main, DeviceSingleActivity.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        single.findViewById(R.id.main_home_foot_before_next).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000005")));
        // the expired device: "more" is refused
        more(single);
        assertEquals(LanguageUtil.getInstance().getString("user_cant_use_device"), ShadowToast.getTextOfLatestToast());
        single.findViewById(R.id.main_home_foot_before_car).performClick();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        // the playback of the dashcam shown now, with its own trip flag
        single.findViewById(R.id.main_home_foot_orbit).performClick();
        assertEquals("1", shadowOf(single).getNextStartedActivity().getStringExtra("tripflag"));
        more(single);
        Intent moreIntent = shadowOf(single).getNextStartedActivity();
        MoreOperationActivity3 more = Robolectric.buildActivity(MoreOperationActivity3.class, moreIntent).setup().get();
        assertEquals(MoreOperationActivityTest.DASHCAM_TILES, MoreOperationActivityTest.walk(more).toString());
        MoreOperationActivityTest.unbind(more);
        assertTrue(AppHost.waitFor(more::isFinishing));
        shadowOf(single).receiveResult(moreIntent, shadowOf(more).getResultCode(), null);
        assertTrue(single.isFinishing());
    }

    @Test
    public void theScreensNothingStartsWorkWithTheSameExtras() throws Exception {
        MainActivity main = AppHost.demo(server);
        DeviceSingleActivity2 single = Robolectric.buildActivity(DeviceSingleActivity2.class, row(main, DeviceSingleActivity2.class)).setup().get();
        assertTrue(AppHost.waitFor(() -> shows(single, "860000000000004")));
        more(single);
        MoreOperationActivity2 more = Robolectric.buildActivity(MoreOperationActivity2.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        assertEquals(MoreOperationActivityTest.DASHCAM_TILES, MoreOperationActivityTest.walk(more).toString());
        MoreOperationActivityTest.unbind(more);
        assertTrue(AppHost.waitFor(more::isFinishing));
    }
}
