/*
 * Tests the dashcam's recording screen: asking the device to record for a chosen length, then
 * playing a recording and deleting recordings one at a time or all at once. Before each test the
 * media player shadow gets a provider that downloads the audio at the URL it is given and reads
 * its length from the WAV header. Playback therefore ends after the recording's real length as the
 * looper's clock advances. The static helpers records, record and row are not private, so other
 * tests in the package can call them.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.server.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceRecordActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Before
    public void start() throws Exception {
        // What Android's MediaPlayer does with a URL: it fetches the file and plays it for its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // DataSource keeps its string in a private field, so reflection reads it to get
                // the URL.
                Field uri = DataSource.class.getDeclaredField("dataSource");
                uri.setAccessible(true);
                byte[] wav;
                try (InputStream in = new URL((String) uri.get(source)).openStream()) {
                    wav = in.readAllBytes();
                }
                ByteBuffer head = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
                // In the canonical WAV header, the int at byte 40 is the data size and the int at
                // byte 28 is the byte rate. Data size times 1000 over byte rate therefore gives
                // milliseconds: 480000 bytes at 16000 bytes a second gives 30000. The
                // multiplication is done in long so it cannot overflow an int.
                return new ShadowMediaPlayer.MediaInfo((int) (head.getInt(40) * 1000L / head.getInt(28)), 0);
            } catch (IOException | ReflectiveOperationException e) {
                // If the fetch or the reflection fails, the provider returns null, giving no media
                // info for that source.
                return null;
            }
        });
    }

    /** The recording screen of the dashcam, from the record entry of its "more" screen. */
    static DeviceRecordActivity records(MainActivity main) throws Exception {
        MoreOperationActivity more = AppHost.more(main, "860000000000004");
        more.findViewById(R.id.device_operation_record_layout).performClick();
        DeviceRecordActivity screen = Robolectric.buildActivity(DeviceRecordActivity.class,
                shadowOf(more).getNextStartedActivity()).setup().get();
        TextView hint = screen.findViewById(R.id.record_hint);
        // A freshly opened screen for the demo dashcam is expected to show no recordings.
        assertTrue(AppHost.waitFor(() -> hint.getText().toString().equals("No recordings")));
        return screen;
    }

    /** Asks the device to record for the length at that place of the choice, and waits for the list to show it. */
    static void record(DeviceRecordActivity screen, int choice, int rows) throws Exception {
        Spinner seconds = screen.findViewById(R.id.record_seconds);
        // choice is a spinner position, and the hint checked below quotes the item selected there.
        seconds.setSelection(choice);
        screen.findViewById(R.id.record_start).performClick();
        TextView hint = screen.findViewById(R.id.record_hint);
        String sent = "The device records " + seconds.getSelectedItem() + " and then uploads it; the list refreshes by itself";
        assertTrue(AppHost.waitFor(() -> hint.getText().toString().equals(sent)));
        // Advances the main looper's clock by 75 seconds so that timed work posted by the screen,
        // such as its self-refresh, can run. rows is the count the list must then show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        ListView list = screen.findViewById(R.id.record_list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == rows));
    }

    static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    @Test
    public void aRecordingIsAskedForAppearsPlaysAndIsDeleted() throws Exception {
        DeviceRecordActivity screen = records(AppHost.demo(server));
        TextView hint = screen.findViewById(R.id.record_hint);
        record(screen, 1, 1);
        ListView list = screen.findViewById(R.id.record_list);
        assertTrue(row(list, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  30 s"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row plays it and marks it "(playing)". With the 30 s length from the provider,
        // it is still playing at 29 s and has ended by 31 s.
        assertTrue(row(list, 0).endsWith("30 s  (playing)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(row(list, 0).endsWith("(playing)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(row(list, 0).endsWith("30 s"));

        // A long press asks whether to delete. Confirming removes the only row and the hint
        // returns to "No recordings".
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0 && hint.getText().toString().equals("No recordings")));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllEmptiesTheDevicesRecordingsOnlyOnceConfirmed() throws Exception {
        DeviceRecordActivity screen = records(AppHost.demo(server));
        record(screen, 0, 1);
        record(screen, 2, 2);
        ListView list = screen.findViewById(R.id.record_list);
        // Two recordings of different lengths are made, and their rows are checked in list order.
        assertTrue(row(list, 0).endsWith("60 s"));
        assertTrue(row(list, 1).endsWith("10 s"));

        screen.findViewById(R.id.record_clear).performClick();
        // Declining the delete-all question keeps both rows. Only the confirmed question empties
        // the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        screen.findViewById(R.id.record_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView hint = screen.findViewById(R.id.record_hint);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 0 && hint.getText().toString().equals("No recordings")));
    }
}
