package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.ViewGroup;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void theAlarmsTabPagesTheUsersAlarmsNewestFirstAndDeletesTheChosen() throws Exception {
        MainActivity main = AppHost.demo(server);
        ((RadioButton) main.findViewById(R.id.main_rb_alarm)).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.alarm_list_listview) != null));
        PullToRefreshListView pull = main.findViewById(R.id.alarm_list_listview);
        ListView list = pull.getRefreshableView();
        assertTrue(AppHost.waitFor(() -> list.getCount() > 0));
        assertEquals(20, list.getCount());
        assertEquals("SOS", text(list, 0, R.id.alarm_item_type));
        assertEquals("Truck 01", text(list, 0, R.id.alarm_item_device));
        assertEquals("Power cut", text(list, 1, R.id.alarm_item_type));

        // the next page, pulled up from the list's end
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(pull);
        assertTrue(AppHost.waitFor(() -> list.getCount() == 24));
        assertEquals("Vibration", text(list, 23, R.id.alarm_item_type));

        // a tapped alarm's details
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("SOS", detail.getTitle().toString());
        assertTrue(detail.getMessage().toString().contains("Address: Shennan Road, Futian"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // deleting: none chosen, then the first two
        View page = main.findViewById(R.id.alarm_fragment_navigation).getRootView();
        byText(page, "Edit").performClick();
        View delete = main.findViewById(R.id.alarm_list_delete);
        delete.performClick();
        assertEquals("Please choose the alarms to delete", ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        byText(confirm.getWindow().getDecorView(), "OK").performClick();
        assertTrue(AppHost.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.waitFor(() -> list.getCount() == 20
                && "Vibration".equals(text(list, 0, R.id.alarm_item_type))));
    }

    /** A finger drags the list up past its end and lets go. */
    public static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The text of a row's view. */
    static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The view under root that shows this text, or null. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
