/*
 * Walks a signed-in user from the device list to the device's own screen, then its "more" screen,
 * then RemotePhotograph. It checks that the hosted RemotePhotographFragment lists no photos at
 * first and one after a photo is taken with the inward camera. Each screen is built by hand from
 * the intent its predecessor started.
 */
package com.fennovel.app.remote;

import static com.fennovel.app.remote.MediaCenterActivityTest.files;
import static com.fennovel.app.remote.MediaCenterActivityTest.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.ListItemFragment;
import com.fennovel.app.modules.device.MoreOperationActivity3;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The older photo screen, opened by the "more" screen of a device's own screen for a camera device
 * without the settings (the dealer's 32; the map panel's grid never reaches its photo entry).
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePhotographTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void theMoreScreensPhotoTileListsTheDevicesPhotosAndTakesOne() throws Exception {
        // Signs in with the server's dealer account and takes the main activity from the returned
        // controller.
        MainActivity main = AppHost.signIn(server, "dealer@example.com", "dealer123").get();
        ListItemFragment all = AppHost.listTab(main, 0);
        ExpandableListView list = all.mRefreshView.getRefreshableView();
        // Waits for the list's rows before a row is clicked.
        AppHost.listRows(all);
        list.performItemClick(list.getChildAt(2), 2, 0); // "Stock 32"
        DeviceSingleActivity single = Robolectric.buildActivity(DeviceSingleActivity.class, AppHost.nextScreen(main)).setup().get();
        GridView grid = single.findViewById(R.id.main_home_foot_controller);
        // The device screen fills its control grid asynchronously, so the grid is waited on before
        // its last tile is used.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0); // more
        MoreOperationActivity3 more = Robolectric.buildActivity(MoreOperationActivity3.class, AppHost.nextScreen(single)).setup().get();
        more.findViewById(R.id.remote_picture_layout).performClick();
        RemotePhotograph screen = Robolectric.buildActivity(RemotePhotograph.class, AppHost.nextScreen(more)).setup().get();
        RemotePhotographFragment photos = (RemotePhotographFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // files reads through mAdapter and fails while it is null, so the adapter's creation is
        // waited on first.
        assertTrue(AppHost.waitFor(() -> AppHost.fieldOrNull(photos, "mAdapter") != null));
        // The device starts with no photos.
        assertTrue(AppHost.waitFor(() -> files(photos) == 0));

        screen.findViewById(R.id.remote_photo_layout).performClick();
        Intent cameras = AppHost.started(screen, RemotePhotoDialogActivity.class);
        RemotePhotoDialogActivity dialog = Robolectric.buildActivity(RemotePhotoDialogActivity.class, cameras).setup().get();
        AppHost.withText(dialog.getWindow().getDecorView(), text("remote_video_internal_camera")).performClick();
        AppHost.answer(screen, cameras, dialog);
        // mResultId appears once the photo request is accepted.
        assertTrue(AppHost.waitFor(() -> AppHost.fieldOrNull(photos, "mResultId") != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the code's polls until the photo is there
        // After the polls the single new photo is listed.
        assertTrue(AppHost.waitFor(() -> files(photos) == 1));
    }
}
