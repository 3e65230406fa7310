/*
 * Tests the media center's photo tab against the rule's server: taking a photo with the inward
 * camera, browsing a day's photos, choosing photos to delete or share, and loading a second page.
 * The share and delete modes run through the fragment's static mDeletBtn. A first tap starts
 * choosing, and a second tap confirms the photos gathered in the static mDeletMediaBeans, while
 * mChooseBtn starts or cancels delete mode. firstDay and lastDay find a day's row in the
 * pull-to-refresh list after idling the main looper. thirtyMoreOnTheDayOf adds copies to the
 * server's data, so it must run before the screen loads.
 */
package com.fennovel.app.remote;

import static com.fennovel.app.remote.MediaCenterActivityTest.files;
import static com.fennovel.app.remote.MediaCenterActivityTest.first;
import static com.fennovel.app.remote.MediaCenterActivityTest.photos;
import static com.fennovel.app.remote.MediaCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.modules.message.AlarmFragmentTest;
import com.fennovel.server.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemotePhotographFragmentTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    /** The grid of the list's first day (the newest). */
    static GridView firstDay(Object fragment) throws Exception {
        // getRefreshableView gives the inner ListView, and idling first lets pending layout and
        // adapter work land before the search.
        ListView list = ((com.fennovel.app.views.pulltorefresh.PullToRefreshListView) AppHost.field(fragment, "mListView")).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idle();
        // The first GridView in pre-order is inside the top row, the newest day.
        return first(list, GridView.class);
    }

    /** The list's last day (the oldest) as shown, once the list is scrolled to its end. */
    static View lastDay(Object fragment) throws Exception {
        ListView list = ((com.fennovel.app.views.pulltorefresh.PullToRefreshListView) AppHost.field(fragment, "mListView")).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idle();
        // The list scrolls down 200 px per step until it can scroll no further, capped at 100
        // steps so a list that never ends cannot loop forever. The last child is then the bottom
        // row.
        for (int i = 0; i < 100 && list.canScrollList(1); i++) {
            list.scrollListBy(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** Thirty more files like data.json's media[index], of its time: the second page starts on its day. */
    static void thirtyMoreOnTheDayOf(StandInServer server, int index) {
        // This changes the server's data in place, so it only counts when called before the media
        // center loads.
        JsonArray media = server.data.getAsJsonArray("media");
        for (int i = 0; i < 30; i++) {
            // deepCopy keeps the id change off the original and off the other copies. Ids end in
            // _0 to _29, so all thirty are distinct.
            JsonObject copy = media.get(index).getAsJsonObject().deepCopy();
            copy.addProperty("id", copy.get("id").getAsString() + "_" + i);
            media.add(copy);
        }
    }

    @Test
    public void aPhotoTakenWithTheInwardCameraArrivesAndTheDaysPhotosBrowse() throws Exception {
        MediaCenterActivity media = AppHost.mediaCenter(server);
        RemotePhotographFragment photos = photos(media);
        // The server's data holds three photos.
        assertTrue(AppHost.waitFor(() -> files(photos) == 3));

        // The activity's static photo button opens the camera dialog.
        MediaCenterActivity.remote_photo_layout.performClick();
        Intent cameras = AppHost.started(media, RemotePhotoDialogActivity.class);
        RemotePhotoDialogActivity dialog = Robolectric.buildActivity(RemotePhotoDialogActivity.class, cameras).setup().get();
        // the dashcam's hasFJc400sFlag is "1": no outward camera
        AppHost.withText(dialog.getWindow().getDecorView(), text("remote_video_external_camera")).performClick();
        assertEquals(text("setting_camera_support_not_Inward"), ShadowToast.getTextOfLatestToast());
        AppHost.withText(dialog.getWindow().getDecorView(), text("remote_video_internal_camera")).performClick();
        AppHost.answer(media, cameras, dialog);

        // mResultId is set once the request to take a photo is accepted, and the timed polls below
        // follow it.
        assertTrue(AppHost.waitFor(() -> AppHost.fieldOrNull(photos, "mResultId") != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // first poll: still running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));    // second poll: the photo is there
        assertTrue(AppHost.waitFor(() -> files(photos) == 4));
        // The refresh hint toast comes with the new photo's arrival.
        assertEquals(text("remote_picture_refresh_hint_pictrue"), ShadowToast.getTextOfLatestToast());

        GridView today = firstDay(photos);
        // Item 0 of the newest day is the photo just taken.
        today.performItemClick(today.getChildAt(0), 0, 0);
        Intent browse = AppHost.started(media, PhotoBrowse2.class);
        PhotoBrowse2 browser = Robolectric.buildActivity(PhotoBrowse2.class, browse).setup().get();
        int count = today.getAdapter().getCount();
        TextView index = (TextView) AppHost.field(browser, "mIndex");
        // The index shows the 1-based position over the day's count: the first photo of 4 reads
        // "1/4".
        assertEquals("1/" + count, index.getText().toString());
        first(browser.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1);
        assertEquals("2/" + count, index.getText().toString());
    }

    @Test
    public void aChosenPhotoIsDeletedAndSharingNothingIsRefused() throws Exception {
        MediaCenterActivity media = AppHost.mediaCenter(server);
        RemotePhotographFragment photos = photos(media);
        assertTrue(AppHost.waitFor(() -> files(photos) == 3));

        RemotePhotographFragment.mDeletBtn.performClick();    // share: choose the photos
        // Confirming with nothing chosen only shows the tip.
        RemotePhotographFragment.mDeletBtn.performClick();    // OK with none chosen
        assertEquals(text("remote_video_share_tip"), ShadowToast.getTextOfLatestToast());
        ((android.view.View) AppHost.field(photos, "mChooseBtn")).performClick();   // cancel

        ((android.view.View) AppHost.field(photos, "mChooseBtn")).performClick();   // delete: choose the photos
        GridView today = firstDay(photos);
        today.performItemClick(today.getChildAt(0), 0, 0);
        // In delete mode the button reads delete as soon as a photo is chosen.
        assertEquals(text("common_delete"), RemotePhotographFragment.mDeletBtn.getText().toString());
        RemotePhotographFragment.mDeletBtn.performClick();
        Intent menu = AppHost.started(media, ActivityDialogInBottom2.class);
        // The menu's first entry carries the count of chosen photos: one here.
        assertEquals(text("common_delete") + "(1)", menu.getStringArrayExtra("menulist")[0]);
        ActivityDialogInBottom2 bottom = Robolectric.buildActivity(ActivityDialogInBottom2.class, menu).setup().get();
        ListView items = bottom.findViewById(R.id.lv_dialogbotoom_menu);
        items.performItemClick(null, 0, 0);
        // The menu's choice goes back to the activity, which deletes the photo, so 3 becomes 2.
        AppHost.answer(media, menu, bottom);
        assertTrue(AppHost.waitFor(() -> files(photos) == 2));
        assertEquals(text("common_delete"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextPagesPhotosJoinTheirDayWhoseBoxChoosesThemAllAndTheChosenAreShared() throws Exception {
        thirtyMoreOnTheDayOf(server, 2);    // p3's, the day before
        MediaCenterActivity media = AppHost.mediaCenter(server);
        RemotePhotographFragment photos = photos(media);
        // The data now holds 33 photos, but the first page shows 30 of them.
        assertTrue(AppHost.waitFor(() -> files(photos) == 30));

        RemotePhotographFragment.mDeletBtn.performClick();    // share: choose the photos
        GridView day = lastDay(photos).findViewById(R.id.remote_video_media);
        // A single photo is chosen before the next page loads.
        day.performItemClick(day.getChildAt(0), 0, 0);    // the day's first photo only
        AlarmFragmentTest.pullUp((View) AppHost.field(photos, "mListView"));
        // Pulling up loads the other 3.
        assertTrue(AppHost.waitFor(() -> files(photos) == 33));
        lastDay(photos).findViewById(R.id.choose_iv).performClick();    // the day's box: all of its 31
        // The box chooses all 31 of that day's photos: p3 and its 30 copies. The photo already
        // chosen is not counted twice.
        assertEquals(31, RemotePhotographFragment.mDeletMediaBeans.size());

        RemotePhotographFragment.mDeletBtn.performClick();    // OK: share them
        Intent chooser = shadowOf(media).getNextStartedActivity();
        // Other activities may be started first, so started intents are skipped until the share
        // chooser.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(media).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent's stream list carries all 31 chosen photos.
        assertEquals(31, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(media).receiveResult(chooser, Activity.RESULT_OK, null);    // a chooser's OK carries no data
        // After the chooser returns, the button is back to its share label.
        assertEquals(text("share_text"), RemotePhotographFragment.mDeletBtn.getText().toString());
    }
}
