/*
 * Opens the details screen of one demo device the way a user would, by tapping its map marker and
 * then the "Info" function, and exercises the three editors that screen starts: general, vehicle
 * and installation. Each editor is built from the intent the details screen started, which is kept
 * in the started field. Once the editor finishes, its result code is handed back so the details
 * screen reloads. The tests check that saved values show on the details screen and again when an
 * editor is reopened. They also check that a failed photo upload leaves the installation editor
 * open with an error toast.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.map.GMap;
import com.fennovel.map.inft.MyMarker;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.server.StandInServer;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The demo user's Truck 01 tapped on the map, and "Info" in its panel. */
    private DeviceDetailActivity openDetails() throws Exception {
        MainActivity main = AppHost.demo(server);
        // Markers load asynchronously. Five is the demo account's count, and the tap below needs
        // them all present.
        assertTrue(AppHost.waitFor(() -> {
            try {
                return HomeFragmentTest.markers(main).size() == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Reflection reaches the fragment's map and that map's marker click listener, so the
        // listener can be called with a marker just as a real tap would call it.
        Field mapField = HomeFragment.class.getDeclaredField("mMap");
        mapField.setAccessible(true);
        Field listener = GMap.class.getDeclaredField("mMarkerClickListener");
        listener.setAccessible(true);
        for (Object marker : HomeFragmentTest.markers(main)) {
            // Picks the marker whose extra info carries this device's IMEI under the key "marker".
            if ("860000000000001".equals(((MyMarker) marker).getExtraInfo().getString("marker"))) {
                ((OnMarkerClickListener) listener.get(mapField.get(home))).onMarkerClick((MyMarker) marker); // the tap
            }
        }
        GridView functions = main.findViewById(R.id.main_home_foot_controller);
        // Runs the work the tap posted, so the panel's function grid is filled before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            // Grid items are maps. The one whose "text" is "Info" is clicked by position alone,
            // with no view passed.
            if ("Info".equals(((Map<?, ?>) functions.getAdapter().getItem(i)).get("text"))) {
                functions.performItemClick(null, i, i);
            }
        }
        DeviceDetailActivity details = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppHost.waitFor(() -> text(details, R.id.device_detail_imei_tv).equals("860000000000001")));
        return details;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The editor the view opened (for result 0x59), built; its result is handed back when it finishes. */
    private <T extends Activity> T open(Activity caller, View button, Class<T> type) {
        button.performClick();
        // Kept in a field because handBack must deliver the result against the same intent. Each
        // call to open replaces it, so handBack always uses the intent from the latest open.
        started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private Intent started;

    private void handBack(Activity caller, Activity editor) throws InterruptedException {
        // Waits for the editor to finish by itself, then passes its result code, with no data,
        // back to the caller as an activity result.
        assertTrue(AppHost.waitFor(editor::isFinishing));
        shadowOf(caller).receiveResult(started, shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void theDetailsShowAndTheirGeneralEditIsShownOnReturn() throws Exception {
        DeviceDetailActivity details = openDetails();
        assertEquals("Truck 01", text(details, R.id.device_detail_device_tv));
        assertEquals("22.5431", text(details, R.id.device_detail_lat_tv));
        assertEquals("114.0579", text(details, R.id.device_detail_lng_tv));
        assertEquals("Shennan Road, Futian", text(details, R.id.device_detail_setting_tv));
        // Before any edit the demo device has no pictures.
        assertEquals("No pictures", text(details, R.id.device_detail_img_tv));

        DeviceEditActivity edit = open(details, details.getNavigation().getRightIv(), DeviceEditActivity.class);
        View form = edit.findViewById(android.R.id.content);
        EditText name = AppHost.views(form, EditText.class).get(0);
        // An empty name is refused with a toast and the editor stays open. The second save, with
        // both a name and a plate, finishes it.
        name.setText("");
        AppHost.withText(form, "Save").performClick();
        assertEquals("Please enter the device name", ShadowToast.getTextOfLatestToast());
        name.setText("Truck One");
        AppHost.views(form, EditText.class).get(1).setText("B-12345");
        AppHost.withText(form, "Save").performClick();
        handBack(details, edit);
        // The details screen reloads when it receives the returned result, so the new name only
        // appears after handBack.
        assertTrue(AppHost.waitFor(() -> text(details, R.id.device_detail_device_tv).equals("Truck One")));
        assertEquals("B-12345", text(details, R.id.device_detail_num_tv));
    }

    @Test
    public void vehicleAndInstallationDataAreSavedAndReadBackAndAPhotoUploadEndsInTheFailurePath() throws Exception {
        DeviceDetailActivity details = openDetails();
        DeviceEditVehicleActivity vehicle = open(details, details.findViewById(R.id.edit_vehicle), DeviceEditVehicleActivity.class);
        ((TextView) vehicle.findViewById(R.id.device_edit_layout_vin)).setText("LSVAU2180N2183294");
        ((EditText) vehicle.findViewById(R.id.device_edit_layout_car_vb)).setText("Volvo");
        vehicle.findViewById(R.id.device_edit_layout_save).performClick();
        handBack(details, vehicle);
        assertTrue(AppHost.waitFor(() -> text(details, R.id.device_detail_vb_tv).equals("Volvo")));
        // Reopening the vehicle editor shows the saved VIN again.
        vehicle = open(details, details.findViewById(R.id.edit_vehicle), DeviceEditVehicleActivity.class);
        assertEquals("LSVAU2180N2183294", text(vehicle, R.id.device_edit_layout_vin));

        DeviceEditInstallationActivity install = open(details, details.findViewById(R.id.edit_installation),
                DeviceEditInstallationActivity.class);
        ((EditText) install.findViewById(R.id.device_detail_ia_tv)).setText("Depot 3");
        install.findViewById(R.id.device_edit_layout_save).performClick();
        handBack(details, install);
        assertTrue(AppHost.waitFor(() -> text(details, R.id.device_detail_ia_tv).equals("Depot 3")));

        DeviceEditInstallationActivity again = open(details, details.findViewById(R.id.edit_installation),
                DeviceEditInstallationActivity.class);
        assertEquals("Depot 3", text(again, R.id.device_detail_ia_tv));
        RecyclerView photos = again.findViewById(R.id.recyclerView);
        // The RecyclerView is measured and laid out by hand at 1080 by 1000 pixels so that it
        // creates its cells. Without this step, getChildAt(0) would have no child to click.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 1000);
        photos.getChildAt(0).performClick(); // the "add" cell
        ListView choices = AppHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        choices.performItemClick(null, 0, 0); // "Take a photo"
        Intent pick = shadowOf(again).getNextStartedActivity();
        // The image picker starts its own camera request. That request is answered with a 40 by 30
        // bitmap under the "data" extra, and the picker's own result is then handed on to the
        // editor.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        shadowOf(again).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Reset so the wait below only sees a toast from this save.
        ShadowToast.reset();
        again.findViewById(R.id.device_edit_layout_save).performClick();
        // Taken right after the click, the latest dialog is the progress dialog for the upload. It
        // must no longer be showing once the failure toast has appeared.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // After the failed upload the editor stays open instead of finishing.
        assertFalse(again.isFinishing());
    }
}
