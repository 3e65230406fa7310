/*
 * Tests the sync path from the media center's right icon to the dashcam: MediaSyncActivity
 * requests the hotspot network, probes the dashcam and opens the file browser, whose downloads
 * then show in the transfer list and in the local mode. The static helpers set the Android side by
 * hand. onWifi fills the WifiManager shadow, requests reads the registered network callbacks, and
 * networkAvailable answers those callbacks. rows and download drive a FileSyncFragment. Wi-Fi
 * state has to be set before the sync screen opens, and networkAvailable only works once the
 * screen has registered its request. The dashcam field is set only by a test that starts one, and
 * stop shuts it after each test.
 */
package com.fennovel.app.remote;

import static com.fennovel.app.remote.MediaCenterActivityTest.files;
import static com.fennovel.app.remote.MediaCenterActivityTest.first;
import static com.fennovel.app.remote.MediaCenterActivityTest.photos;
import static com.fennovel.app.remote.MediaCenterActivityTest.text;
import static com.fennovel.app.remote.MediaCenterActivityTest.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.server.Dashcam;
import com.fennovel.server.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaSyncActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();
    /**
     * Only the first test starts a dashcam; it stays null otherwise, hence the null check in stop.
     */
    private Dashcam dashcam;

    /**
     * Runs after every test, failed ones included, so a started dashcam never stays up into the
     * next test.
     */
    @After
    public void stop() {
        if (dashcam != null) {
            dashcam.stop();
        }
    }

    /** Android's part: Wi-Fi on, joined to the network named ssid, whose gateway is this machine (or none). */
    static void onWifi(String ssid, boolean gateway) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The screen reads the SSID and the DHCP gateway from this manager, so all three must be
        // set before it opens.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // A gateway of 0 leaves the hotspot with no gateway, so nothing can answer the discovery.
        dhcp.gateway = gateway ? 0x0100007f : 0;    // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The network requests that the screen has open (their callbacks). */
    static java.util.Set<ConnectivityManager.NetworkCallback> requests() {
        // These are the callbacks the screen registered with ConnectivityManager; an empty set
        // means it holds no network request.
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks();
    }

    /** Android's part: the hotspot network that the screen requested is there. */
    static void networkAvailable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Answering before the screen has registered would reach no callback, so this waits for at
        // least one.
        assertTrue(AppHost.waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty()));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // Every registered callback gets the same shadow network, as if the requested hotspot
            // had joined.
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
    }

    static int rows(FileSyncFragment fragment) {
        Object adapter = AppHost.fieldOrNull(fragment, "mAdapter");
        // -1 means the adapter is not created yet, which keeps it apart from an empty list (0).
        return adapter == null ? -1 : ((android.widget.BaseAdapter) adapter).getCount();
    }

    /** Taps a row of the dashcam's file list and waits until its download has finished. */
    static void download(FileSyncFragment fragment, int row) {
        ListView list = first(fragment.getView(), ListView.class);
        // The row is clicked with no view, at position row and with id row, which is enough for
        // the fragment to start that file's download.
        list.performItemClick(null, row, row);
        // The row's absPath is the key DownloadManager files the task under, so it is read to look
        // up the task.
        String path = ((com.fennovel.app.entitys.FileBean) list.getAdapter().getItem(row)).absPath;
        try {
            // getDownloadInfo gives null until the task is registered, so null is checked before
            // its state is read.
            assertTrue(AppHost.waitFor(() -> DownloadManager.getIntance().getDownloadInfo(path) != null
                    && DownloadManager.getIntance().getDownloadInfo(path).mState == DownloadManager.STATE_FINISHED));
        } catch (InterruptedException e) {
            // waitFor's InterruptedException is rewrapped so download needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theSdCardButtonJoinsTheDashcamWhoseFilesDownloadIntoTheLocalMode() throws Exception {
        // The dashcam is up before the screen opens, so the screen's probe gets an answer.
        dashcam = Dashcam.start();
        MediaCenterActivity media = AppHost.mediaCenter(server);
        // The network carries the dashcam's SSID, and its gateway is this machine, where the
        // dashcam runs.
        onWifi(AppHost.DASHCAM, true);
        media.getNavigation().getRightIv().performClick();
        ActivityController<MediaSyncActivity> screen = Robolectric.buildActivity(MediaSyncActivity.class,
                AppHost.started(media, MediaSyncActivity.class)).setup();
        MediaSyncActivity sync = screen.get();
        // The screen switches the dashcam's hotspot on through the server before it asks for the
        // network.
        assertTrue(AppHost.waitFor(() -> Dashcam.hotspotOn(server, AppHost.DASHCAM)));
        networkAvailable();
        Intent[] opened = {null};
        assertTrue(AppHost.waitFor(() -> (opened[0] = AppHost.started(sync, MediaSyncPhotoAndVideoActivity.class)) != null));
        Intent browse = opened[0];
        // a network change while connected probes the dashcam again but opens no second browser
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MediaSyncActivity.CONNECTIVITY_CHANGE_ACTION));
        // Here waitFor is expected to give false: no second browser is started during its wait.
        assertFalse(AppHost.waitFor(() -> AppHost.started(sync, MediaSyncPhotoAndVideoActivity.class) != null));

        MediaSyncPhotoAndVideoActivity sd = Robolectric.buildActivity(MediaSyncPhotoAndVideoActivity.class, browse).setup().get();
        FileSyncFragment photoList = (FileSyncFragment) sd.getSupportFragmentManager().getFragments().get(0);
        // The dashcam lists two photos.
        assertTrue(AppHost.waitFor(() -> rows(photoList) == 2));
        download(photoList, 0);
        VideoCategoryFragment categories = (VideoCategoryFragment) sd.getSupportFragmentManager().getFragments().get(1);
        categories.getView().findViewById(R.id.ForwardCam_layout).performClick();
        // Tapping the forward camera swaps in a FileSyncFragment tagged with its class name.
        // Idling lets that transaction commit before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        FileSyncFragment forward = (FileSyncFragment) sd.getSupportFragmentManager().findFragmentByTag(FileSyncFragment.class.getName());
        assertTrue(AppHost.waitFor(() -> rows(forward) == 2));
        download(forward, 0);

        sd.getNavigation().getRightIv().performClick();
        // The browser's right icon opens the transfer list of the two downloads.
        Intent transfers = AppHost.started(sd, DownloadList.class);
        DownloadList list = Robolectric.buildActivity(DownloadList.class, transfers).setup().get();
        assertEquals(2, first(list.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
        list.finish();
        // Opening the list a second time still shows two tasks, so the tasks outlive the first
        // list activity.
        DownloadList again = Robolectric.buildActivity(DownloadList.class, transfers).setup().get();
        ListView tasks = first(again.getWindow().getDecorView(), ListView.class);
        assertEquals(2, tasks.getAdapter().getCount());
        // a long press shows the row's delete button, which drops the task and its file
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the video, downloaded second, because the list shows the newest task first.
        String deleted = ((com.fennovel.app.entitys.DownloadItem) tasks.getAdapter().getItem(0)).mDownloadListenerImpl.mFileSavePath;
        assertTrue(deleted.endsWith(".mp4"));
        // The long press goes straight through the list's listener, with the first row's view and
        // position 0.
        tasks.getOnItemLongClickListener().onItemLongClick(tasks, tasks.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.withText(tasks.getChildAt(0), text("common_delete")).performClick();
        assertEquals(1, tasks.getAdapter().getCount());
        // Deleting the task also removes its saved file from disk.
        assertFalse(new java.io.File(deleted).exists());

        media.getNavigation().getNavTitle().performClick();
        Intent chooser = AppHost.started(media, RemoteAndLocalChooseActivity.class);
        RemoteAndLocalChooseActivity choose = Robolectric.buildActivity(RemoteAndLocalChooseActivity.class, chooser).setup().get();
        ((android.view.View) AppHost.withText(choose.getWindow().getDecorView(), text("local_media_center")).getParent()).performClick();
        AppHost.answer(media, chooser, choose);
        // the synced photo; the video's task was deleted above (the list shows the newest first)
        assertEquals(1, files(photos(media)));
        assertEquals(text("remote_video_no_video"), MediaCenterActivityTest.shown(videos(media)));

        // Destroying the sync screen turns the hotspot off and unregisters its network callback,
        // as the next two checks show.
        screen.destroy();
        assertTrue(AppHost.waitFor(() -> !Dashcam.hotspotOn(server, AppHost.DASHCAM)));
        assertTrue(requests().isEmpty());    // the hotspot's network is released
    }

    @Test
    public void aDashcamThatDoesNotAnswerEndsInTheDiscoverysMessage() throws Exception {
        MediaCenterActivity media = AppHost.mediaCenter(server);
        // An unknown SSID and no gateway give the discovery nothing to reach.
        onWifi("<unknown ssid>", false);
        media.getNavigation().getRightIv().performClick();
        MediaSyncActivity sync = Robolectric.buildActivity(MediaSyncActivity.class, AppHost.started(media, MediaSyncActivity.class)).setup().get();
        networkAvailable();
        // the hotspot gives no gateway: nothing answers before the discovery's 30 s are up
        boolean told = false;
        // Each round idles the main looper by one second per poll. Up to five rounds are tried, so
        // the 30 s discovery also ends if it counts real time.
        for (int i = 0; i < 5 && !told; i++) {    // the discovery's own clock may be the real one
            told = AppHost.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The toast carries the message with an "Error:" prefix.
                return ("Error:" + text("error_unconnected")).equals(ShadowToast.getTextOfLatestToast());
            });
        }
        assertTrue(told);
        // A failed discovery opens no file browser.
        assertEquals(null, AppHost.started(sync, MediaSyncPhotoAndVideoActivity.class));
        // connecting again asks for the hotspot's network again, in place of the first request
        sync.findViewById(R.id.connect_bt).performClick();
        // A single callback remains, so the new request replaced the first one rather than being
        // added to it.
        assertEquals(1, requests().size());
    }
}
