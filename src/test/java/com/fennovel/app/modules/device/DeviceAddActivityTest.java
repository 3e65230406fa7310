/*
 * Drives the device-binding screen through its two entry points: the map screen of a signed-in
 * account, and the success screen shown after a new account registers. bind submits one IMEI and
 * returns the toast text the screen shows for it. Each test then checks that the bound device
 * reaches the main screen, both as a map marker and as a row in the first list tab. Activities
 * built in the registration test are kept in screens, so the After method can stop their timers
 * when the test ends.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.user.RegisterActivity;
import com.fennovel.app.modules.user.RegisterSuccessActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();
    /**
     * Holds the activities whose timers stop() halts after each test. Only the registration test
     * adds to it.
     */
    private final List<Object> screens = new ArrayList<>();

    @After
    public void stop() throws Exception {
        AppHost.stopTimers(screens.toArray());
    }

    private static String bind(DeviceAddActivity screen, String imei) throws Exception {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.device_add_imei)).setText(imei);
        screen.findViewById(R.id.device_add_commit).performClick();
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anImeiAddedFromTheMapShowsOnTheMapAndInTheList() throws Exception {
        ActivityController<MainActivity> controller = AppHost.signIn(server, "demo@example.com", "demo1234");
        MainActivity main = controller.get();
        // The demo account starts with five markers, and this count is the baseline the sixth
        // marker is compared against later.
        assertTrue(AppHost.waitFor(() -> markers(main) == 5));
        main.findViewById(R.id.account_swich).performClick();
        // Main is paused while the binding screen is in front, and is resumed only after that
        // screen has finished, the order in which the platform moves between screens.
        controller.pause();
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The four submissions cover, in order, an empty field, an unknown IMEI, an IMEI already
        // bound to an account, and a free one. Only the last is expected to close the screen.
        assertEquals("Please enter the device's IMEI", bind(add, ""));
        assertEquals("No device has this IMEI", bind(add, "860000000009999"));
        assertEquals("This device is already bound to an account", bind(add, "860000000000011"));
        assertEquals("The device has been added", bind(add, "860000000000021"));
        assertTrue(add.isFinishing());

        controller.resume();
        // After main resumes, the map is expected to grow from five to six markers and the list
        // tab to show the new device's name.
        assertTrue(AppHost.waitFor(() -> markers(main) == 6));
        assertTrue(AppHost.listRows(AppHost.listTab(main, 0)).contains("Tracker 21"));
    }

    /**
     * Wraps the checked exception from HomeFragmentTest.markers in an unchecked one, so the count
     * can be used inside a waitFor lambda.
     */
    private static int markers(MainActivity main) {
        try {
            return HomeFragmentTest.markers(main).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aNewAccountAddsItsDeviceAndGoesOnToTheMainScreen() throws Exception {
        AppHost.start(server);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("dofunction", 1)).setup().get();
        screens.add(register);
        ((EditText) register.findViewById(R.id.user_enter_account)).setText("owner@example.com");
        register.findViewById(R.id.user_get_code).performClick();
        // Waits until the server rule has recorded a code for this address, because the code field
        // below is filled from that record.
        AppHost.waitFor(() -> server.sentCode("owner@example.com") != null);
        ((EditText) register.findViewById(R.id.user_psw_number)).setText(server.sentCode("owner@example.com"));
        ((EditText) register.findViewById(R.id.user_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.user_confirm_password)).setText("abc123");
        ((CheckBox) register.findViewById(R.id.user_protocol)).setChecked(true);
        register.findViewById(R.id.bt_next).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null));

        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        screens.add(success);
        success.findViewById(R.id.regest_add_device).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(success).peekNextStartedActivity() != null));
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        assertEquals("The device has been added", bind(add, "860000000000022"));
        // After a bind from this path the binding screen starts main itself, so main is built from
        // that intent instead of through sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // the new account is given an organisation (named after the user) that holds the device
        assertEquals(List.of("owner", "(1)", "Tracker 22"), AppHost.listRows(AppHost.listTab(main, 0)));
    }
}
