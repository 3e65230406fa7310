/*
 * Drives the media center screen under Robolectric against the rule's server data and checks what
 * its photo and video tabs list, in both the dashcam mode and the local mode. The static helpers
 * read a tab's private state through AppHost.field. files sums the files over a tab's day rows.
 * shown gives the loading view's message only while that view is visible. photos and videos pick
 * the tabs by their order in the fragment manager, so they depend on the photo tab being added
 * first. first searches a view tree, and text resolves a language key; the package's other tests
 * import these helpers.
 */
package com.fennovel.app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaCenterActivityTest {

    /**
     * The rule gives each test its own server, and AppHost.mediaCenter builds the screen against
     * it, so each test starts from the server's data.
     */
    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The files a media tab shows (its rows are days, each a grid of that day's files). */
    static int files(Object fragment) {
        // A reflection or cast failure is rethrown unchecked, so callers such as the lambdas given
        // to AppHost.waitFor need no checked exception handling.
        try {
            int n = 0;
            // Each adapter item is one day, and its result list holds that day's files: days
            // holding 2 files and 1 file give 3.
            for (Object day : ((com.fennovel.app.modules.BaseViewHolderAdapter<?, ?>) AppHost.field(fragment, "mAdapter")).getList()) {
                n += ((MsgInfo<?>) day).result.size();
            }
            return n;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Index 0 is the photo tab, which holds only while the activity adds its fragments in this
     * order.
     */
    static RemotePhotographFragment photos(MediaCenterActivity media) {
        return (RemotePhotographFragment) media.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Index 1 is the video tab, the second fragment added.
     */
    static RemoteVideoFragment videos(MediaCenterActivity media) {
        return (RemoteVideoFragment) media.getSupportFragmentManager().getFragments().get(1);
    }

    /** What a tab's loading view says while it is shown, else null. */
    static String shown(Object fragment) {
        try {
            android.view.View loading = (android.view.View) AppHost.field(fragment, "mLoadingView");
            // A hidden loading view gives null, so comparing the result with a message also checks
            // that the view is shown.
            return loading.getVisibility() == android.view.View.VISIBLE
                    ? ((android.widget.TextView) AppHost.field(loading, "mMessage")).getText().toString() : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The search is depth-first and pre-order. The root itself wins if it matches, then children
     * are tried in index order, and null means no view of the type is in the tree.
     */
    static <T> T first(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(String key) {
        // Expected strings come from the same LanguageUtil instance as the screens, so the
        // assertions hold whatever language it is set to.
        return LanguageUtil.getInstance().getString(key);
    }

    @Test
    public void theDashcamsPhotosAndVideosListByDayAndTheLocalModeListsDownloadsOnly() throws Exception {
        MediaCenterActivity media = AppHost.mediaCenter(server);
        // The server's data holds three photos and two videos for the dashcam mode.
        assertTrue(AppHost.waitFor(() -> files(photos(media)) == 3 && files(videos(media)) == 2));
        // p3 and v2 are from the day before
        assertTrue(photos(media).mAdapter.getCount() >= 2);

        // Tapping the title opens the mode chooser, which is started with flag "1" from the mode
        // the center opens in.
        media.getNavigation().getNavTitle().performClick();
        Intent chooser = AppHost.started(media, RemoteAndLocalChooseActivity.class);
        assertEquals("1", chooser.getStringExtra("flag"));
        RemoteAndLocalChooseActivity choose = Robolectric.buildActivity(RemoteAndLocalChooseActivity.class, chooser).setup().get();
        ((android.view.View) AppHost.withText(choose.getWindow().getDecorView(), text("local_media_center")).getParent()).performClick();
        // AppHost.answer hands the chooser's result back to the media center, which then switches
        // to the local mode.
        AppHost.answer(media, chooser, choose);
        // The mode is read from the static flag, which the local choice sets to "2".
        assertEquals("2", MediaCenterActivity.flag);
        assertEquals(text("local_media_center"), media.getNavigation().getNavTitle().getText().toString());
        // nothing synced from the dashcam yet: each tab says so over its list
        assertEquals(text("remote_picture_no_picture"), shown(photos(media)));
        assertEquals(text("remote_video_no_video"), shown(videos(media)));
    }

    @Test
    public void theLiveButtonOpensThePlaybackListOfTheChosenChannel() throws Exception {
        AppHost.onWifi();
        MediaCenterActivity media = AppHost.mediaCenter(server);
        media.findViewById(R.id.real_time_video_layout).performClick();
        Intent[] opened = {null};
        // The one-element array lets the lambda keep the intent it found.
        assertTrue(AppHost.waitFor(() -> (opened[0] = AppHost.started(media, VideoPlaybackActivity.class)) != null));
        Intent intent = opened[0];
        VideoPlaybackActivity playback = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        // the dashcam's cameraSwitch is "1": the recordings of channel 2 only
        ListView list = first(playback.getWindow().getDecorView(), ListView.class);
        // Only one recording is listed, because the playback list is filtered to the chosen
        // channel.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("v1.mp4", list.getAdapter().getItem(0));
    }
}
