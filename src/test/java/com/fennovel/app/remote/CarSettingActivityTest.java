/*
 * Runs each dashcam settings screen against the server rule. @Before opens demo data, selects the
 * dashcam's panel and builds CarSettingActivity from the panel's settings entry; open then taps a
 * row, builds the screen its intent names and waits until that screen's latest dialog is no longer
 * showing. Each test reads the loaded state, makes one change through change, which waits for the
 * expected toast, and reopens the screen to read the value back. find and checked locate controls
 * by their visible text, so label changes break these tests.
 */
package com.fennovel.app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.views.seekbar.IrregularSeekBar;
import com.fennovel.server.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashcam's settings: CarSettingActivity opened from the map panel of device 04, and each
 * settings screen its shown rows open; a change is saved and reads back on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class CarSettingActivityTest {

    /**
     * Device id passed to devicePanel to select the dashcam; the assertion after it checks that
     * the panel's title reads "Dashcam 04".
     */
    private static final String DASHCAM = "860000000000004";

    @Rule
    public final StandInServer server = StandInServer.rule();
    private CarSettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        MainActivity main = AppHost.demo(server);
        GridView panel = AppHost.devicePanel(main, DASHCAM);
        // The title check catches a wrong device being selected before any settings screen is
        // opened.
        assertEquals("Dashcam 04", ((TextView) main.findViewById(R.id.main_home_foot_title)).getText().toString());
        // The settings screen is built from the intent produced by the panel's
        // "common_setting_text" entry.
        settings = Robolectric.buildActivity(CarSettingActivity.class,
                AppHost.panelFunction(main, panel, "common_setting_text")).setup().get();
    }

    /** The screen that a row's tap starts, built from that intent, once its settings have loaded. */
    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        settings.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent, so each tap is read once and a later open
        // sees only its own.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Relies on each opened screen having shown a dialog, since getLatestDialog would be null
        // otherwise and the wait would throw; waiting until it hides means the settings have
        // loaded before the caller reads them.
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return activity;
    }

    /** Does the user's change, then waits for the screen's "Saved" (or another) message. */
    private static void change(View view, String message) throws Exception {
        // Clearing toasts first keeps an earlier "Saved" from satisfying the wait at once.
        ShadowToast.reset();
        view.performClick();
        assertTrue(AppHost.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The first view under the screen's window of that type whose text (its row's label for a switch) is given. */
    private static <T extends View> T find(Activity activity, Class<T> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    /**
     * Depth-first search that returns the first match in child order, or null. A view matches when
     * it is of the type and is a TextView with exactly that text; a CheckBox is itself a TextView,
     * so one with its own text is found this way.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Switch rows carry their label in a separate TextView: for CheckBox searches, a
                // child whose text equals the label, in a group whose last child is a CheckBox,
                // yields that CheckBox. For example, a row holding "LED light" and then its box
                // returns the box. This check runs before the search descends into the child.
                if (type == CheckBox.class && child instanceof TextView && text.equals(((TextView) child).getText().toString())
                        && group.getChildAt(group.getChildCount() - 1) instanceof CheckBox) {
                    return type.cast(group.getChildAt(group.getChildCount() - 1));
                }
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A control that can't be found reads as unchecked, so assertFalse on checked also passes when
     * the row is absent.
     */
    private boolean checked(Activity screen, Class<? extends CompoundButton> type, String text) {
        CompoundButton button = find(screen, type, text);
        return button != null && button.isChecked();
    }

    @Test
    public void theDashcamsRowsShowAsItsFlagsSay() {
        // This device's flags show the ADAS, DMS and geofence rows and hide remote assistance.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adas_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dms_setting_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.remote_assistance_layou).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.geofence_layout).getVisibility());
        // The geofence row starts FenceManagerActivity rather than a settings screen from this
        // package.
        settings.findViewById(R.id.geofence_layout).performClick();
        assertEquals(FenceManagerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Sound", ((TextView) settings.findViewById(R.id.sound_tv)).getText().toString());
    }

    @Test
    public void adasIsSwitchedOffAndStaysOff() throws Exception {
        AdasActivity adas = open(R.id.adas_layout, AdasActivity.class);
        CheckBox box = adas.findViewById(R.id.adas_cb);
        assertTrue(box.isChecked());
        // Ticking the box alone gets no toast; the save button brings "Saved" and finishes the
        // screen.
        box.performClick();
        change(adas.findViewById(R.id.save), "Saved");
        assertTrue(adas.isFinishing());
        // A fresh open reads the value back, proving the change was stored rather than only kept
        // by the closed screen.
        assertFalse(((CheckBox) open(R.id.adas_layout, AdasActivity.class).findViewById(R.id.adas_cb)).isChecked());
    }

    @Test
    public void collisionSensitivityIsSavedAndReadBack() throws Exception {
        CollisionAlertActivity collision = open(R.id.collision_layout, CollisionAlertActivity.class);
        IrregularSeekBar bar = collision.findViewById(R.id.collision_seekbar);
        assertEquals(100, bar.getProgress());
        // setProgress takes the place of a drag; saving goes through the save button, as on the
        // ADAS screen.
        bar.setProgress(200);
        change(collision.findViewById(R.id.save), "Saved");
        assertTrue(collision.isFinishing());
        assertEquals(200, ((IrregularSeekBar) open(R.id.collision_layout, CollisionAlertActivity.class)
                .findViewById(R.id.collision_seekbar)).getProgress());
    }

    @Test
    public void dmsSmokingVideoIsSwitchedOnAndReadBack() throws Exception {
        DMSSettingActivity dms = open(R.id.dms_setting_layout, DMSSettingActivity.class);
        assertTrue(((CheckBox) dms.findViewById(R.id.yawn_cb)).isChecked());
        // On the DMS screen, tapping the smoking box itself is what brings "Saved"; no save button
        // is pressed.
        change(dms.findViewById(R.id.smoking_cb), "Saved");
        assertTrue(((CheckBox) open(R.id.dms_setting_layout, DMSSettingActivity.class).findViewById(R.id.smoking_cb)).isChecked());
    }

    @Test
    public void overSpeedLimitIsChosenAndReadBack() throws Exception {
        OverSpeedActivity overSpeed = open(R.id.over_speed_layout, OverSpeedActivity.class);
        // Over-speed has a labelled switch row plus radio buttons, and tapping a radio button
        // saves at once.
        assertTrue(checked(overSpeed, CheckBox.class, "Overspeed alert"));
        assertTrue(checked(overSpeed, RadioButton.class, "100 km/h"));
        change(find(overSpeed, RadioButton.class, "60 km/h"), "Saved");
        assertTrue(checked(open(R.id.over_speed_layout, OverSpeedActivity.class), RadioButton.class, "60 km/h"));
    }

    @Test
    public void fatigueDrivingAlertIsSwitchedOffAndReadBack() throws Exception {
        DriveBehaviorActivity drive = open(R.id.drive_behavior_layout, DriveBehaviorActivity.class);
        assertTrue(checked(drive, CheckBox.class, "Fatigue driving alert"));
        // The switch found beside its label saves when tapped and turns off.
        change(find(drive, CheckBox.class, "Fatigue driving alert"), "Saved");
        DriveBehaviorActivity again = open(R.id.drive_behavior_layout, DriveBehaviorActivity.class);
        assertFalse(checked(again, CheckBox.class, "Fatigue driving alert"));
    }

    @Test
    public void vibrationSensitivityIsChosenAndReadBack() throws Exception {
        VibrationAlertActivity vibration = open(R.id.vibration_layout, VibrationAlertActivity.class);
        assertTrue(checked(vibration, CheckBox.class, "Vibration alarm"));
        assertTrue(checked(vibration, RadioButton.class, "Medium"));
        change(find(vibration, RadioButton.class, "High"), "Saved");
        assertTrue(checked(open(R.id.vibration_layout, VibrationAlertActivity.class), RadioButton.class, "High"));
    }

    @Test
    public void ledLightIsSwitchedOffAndReadBack() throws Exception {
        LEDLightActivity led = open(R.id.led_light_layout, LEDLightActivity.class);
        assertTrue(checked(led, CheckBox.class, "LED light"));
        change(find(led, CheckBox.class, "LED light"), "Saved");
        assertFalse(checked(open(R.id.led_light_layout, LEDLightActivity.class), CheckBox.class, "LED light"));
    }

    @Test
    public void soundIsMutedAndReadBack() throws Exception {
        SoundActivity sound = open(R.id.sound_layout, SoundActivity.class);
        assertTrue(checked(sound, RadioButton.class, "Medium"));
        change(find(sound, RadioButton.class, "Mute"), "Saved");
        assertTrue(checked(open(R.id.sound_layout, SoundActivity.class), RadioButton.class, "Mute"));
    }

    @Test
    public void sosVideoIsSwitchedOnAndReadBack() throws Exception {
        SOSActivity sos = open(R.id.sos_layout, SOSActivity.class);
        assertTrue(checked(sos, CheckBox.class, "SOS alert"));
        // The SOS switch stays on; the change is made on the separate video switch.
        change(find(sos, CheckBox.class, "Record a video on SOS"), "Saved");
        assertTrue(checked(open(R.id.sos_layout, SOSActivity.class), CheckBox.class, "Record a video on SOS"));
    }

    /** Device 04's flag "1" leaves only the internal camera to record a collision with, and it is the one chosen. */
    @Test
    public void crashVideoCameraIsTheInternalOne() throws Exception {
        CrashActivity crash = open(R.id.crash_layout, CrashActivity.class);
        assertTrue(checked(crash, CheckBox.class, "Record a video on collision"));
        // find ignores visibility, so null here means no "External camera" radio button exists in
        // the window at all, not that it is hidden.
        assertEquals(null, find(crash, RadioButton.class, "External camera"));
        assertTrue(checked(crash, RadioButton.class, "Internal camera"));
    }

    @Test
    public void geofenceExitAlertIsSwitchedOnAndReadBack() throws Exception {
        AlertsSettingsActivity alerts = open(R.id.alerts_settings_layout, AlertsSettingsActivity.class);
        assertTrue(checked(alerts, CheckBox.class, "Upload alarm videos"));
        change(find(alerts, CheckBox.class, "Alert on leaving a geo-fence"), "Saved");
        assertTrue(checked(open(R.id.alerts_settings_layout, AlertsSettingsActivity.class), CheckBox.class, "Alert on leaving a geo-fence"));
    }

    @Test
    public void geofenceVideoLengthIsChosenAndReadBack() throws Exception {
        FenceTimeActivity fence = open(R.id.fence_time_layout, FenceTimeActivity.class);
        assertTrue(checked(fence, CheckBox.class, "Geo-fence video"));
        // 10 s is the loaded length; choosing 30 s saves immediately, like the other radio
        // screens.
        assertTrue(checked(fence, RadioButton.class, "10 s"));
        change(find(fence, RadioButton.class, "30 s"), "Saved");
        assertTrue(checked(open(R.id.fence_time_layout, FenceTimeActivity.class), RadioButton.class, "30 s"));
    }

    /**
     * A key the device doesn't know (taken from the stand-in's data, as for a device without that
     * function) is refused: the screen shows the code's text and puts the switch back.
     */
    @Test
    public void aRefusedSaveShowsItsCodeAndPutsTheSwitchBack() throws Exception {
        // Removes the keys from the server rule's data before either screen opens.
        JsonObject directive = server.data.getAsJsonObject("carSettings").getAsJsonObject("directive");
        directive.getAsJsonObject("DMS").remove("Smoking");
        directive.getAsJsonObject("LED").remove("LED_STATUS");
        DMSSettingActivity dms = open(R.id.dms_setting_layout, DMSSettingActivity.class);
        // The refusal's message replaces "Saved", and the box must end unchecked after the tap.
        change(dms.findViewById(R.id.smoking_cb), "Some information is missing or wrong");
        assertFalse(((CheckBox) dms.findViewById(R.id.smoking_cb)).isChecked());
        LEDLightActivity led = open(R.id.led_light_layout, LEDLightActivity.class);
        // The LED switch, found beside its label, is refused the same way and also ends unchecked.
        change(find(led, CheckBox.class, "LED light"), "Some information is missing or wrong");
        assertFalse(checked(led, CheckBox.class, "LED light"));
    }
}
