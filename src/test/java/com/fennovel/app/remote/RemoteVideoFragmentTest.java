package com.fennovel.app.remote;

import static com.fennovel.app.remote.MediaCenterActivityTest.files;
import static com.fennovel.app.remote.MediaCenterActivityTest.text;
import static com.fennovel.app.remote.MediaCenterActivityTest.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.modules.message.AlarmFragmentTest;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteVideoFragmentTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void aRecordedClipDownloadsWithProgressAndGoesToThePlayerWhichCannotPlayIt() throws Exception {
        AppHost.onWifi();
        // Android's part: a mounted card with room for the clip
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The values are block count, free blocks and available blocks for the external storage
        // directory.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MediaCenterActivity media = AppHost.mediaCenter(server);
        RemoteVideoFragment videos = videos(media);
        // Two videos on the first page before recording.
        assertTrue(AppHost.waitFor(() -> files(videos) == 2));

        MediaCenterActivity.remote_video_layout.performClick();
        // The recording dialog is a view inside the activity, not a started screen.
        assertEquals(View.VISIBLE, MediaCenterActivity.mDialog.getVisibility());
        // the dashcam's hasFJc400sFlag is "1": no outward camera, the inward one is chosen
        MediaCenterActivity.external.performClick();
        assertEquals(text("setting_camera_support_not_Inward"), ShadowToast.getTextOfLatestToast());
        assertTrue(MediaCenterActivity.mInteriorTv.isChecked());
        MediaCenterActivity.affirm.performClick();    // a clip of 3 s, the shortest
        // mResultId is set once the dashcam accepts the record command.
        assertTrue(AppHost.waitFor(() -> AppHost.fieldOrNull(videos, "mResultId") != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));    // first poll after the clip: still running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));    // second poll: the clip is there
        // Two videos before, plus the new clip.
        assertTrue(AppHost.waitFor(() -> files(videos) == 3));

        // A clip that arrives this way starts downloading without a tap.
        assertTrue(ShadowToast.showedToast(text("remote_video_start_download")));
        // The fragment keeps the URL of its current download in a static field.
        DownloadManager.DownloadListenerImpl task = DownloadManager.getIntance().getDownloadInfo(RemoteVideoFragment.mCurrentDownloadUrl);
        assertTrue(AppHost.waitFor(() -> task.mState == DownloadManager.STATE_FINISHED));
        // Lets the last progress update reach the main thread before progress is compared with the
        // length.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(task.mFileLength, task.mProgress);
        // the list hands the clip to the player when the download ends after the list's reload
        // showed it; a download that ended sooner shows the clip as downloaded, and a tap plays it
        Intent play = AppHost.started(media, VideoPlayer.class);
        if (play == null) {
            // The new clip is the first file of the newest day.
            android.widget.GridView today = RemotePhotographFragmentTest.firstDay(videos);
            today.performItemClick(today.getChildAt(0), 0, 0);
            play = AppHost.started(media, VideoPlayer.class);
        }
        assertEquals(task.mFileSavePath, play.getStringExtra("path"));
        assertTrue(new File(task.mFileSavePath).length() > 0);
        // The MD5 of the downloaded file must match the one the server lists for that clip.
        assertEquals(FileUtil.getFileMD5(task.mFileSavePath), videos.mAdapter.getList().get(0).result.get(0).fileMd5);

        // libVLC's native player can't run here: the player's error path
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text("remote_video_VideoView_error_text_unknown"), ShadowToast.getTextOfLatestToast());
        // After the error toast the player closes itself.
        assertTrue(player.isFinishing());
    }

    @Test
    public void theNextPagesClipsJoinTheirDayWhoseIconChoosesThemAll() throws Exception {
        RemotePhotographFragmentTest.thirtyMoreOnTheDayOf(server, 4);    // v2's, the day before
        MediaCenterActivity media = AppHost.mediaCenter(server);
        RemoteVideoFragment videos = videos(media);
        // The first page stops at 30 of the 32 files (2 originals plus 30 copies).
        assertTrue(AppHost.waitFor(() -> files(videos) == 30));

        ((View) AppHost.field(videos, "mChooseBtn")).performClick();    // delete: choose the clips
        android.widget.GridView day = RemotePhotographFragmentTest.lastDay(videos).findViewById(R.id.remote_video_media);
        day.performItemClick(day.getChildAt(0), 0, 0);    // the day's first clip only
        AlarmFragmentTest.pullUp((View) AppHost.field(videos, "mListView"));
        // The second page brings the remaining 2.
        assertTrue(AppHost.waitFor(() -> files(videos) == 32));
        RemotePhotographFragmentTest.lastDay(videos).findViewById(R.id.choose_iv).performClick();    // all of the day's 31
        // v2 and its 30 copies. The clip picked earlier is not counted twice.
        assertEquals(31, RemoteVideoFragment.mDeletMediaBeans.size());
    }
}
