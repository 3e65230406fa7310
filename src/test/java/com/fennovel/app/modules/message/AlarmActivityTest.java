package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A device's alarms, opened as MainActivity routes a tapped alarm notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void aDevicesAlarmsListAndDeleteOnlyThatDevicesAlarms() throws Exception {
        ActivityController<MainActivity> controller = AppHost.signIn(server, "demo@example.com", "demo1234");
        MainActivity main = controller.get();
        AppHost.pushAlarm("860000000000001", "Truck 01", "Overspeed");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.alarm_list_listview)).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> list.getCount() > 0));
        assertEquals(8, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("Truck 01", AlarmFragmentTest.text(list, i, R.id.alarm_item_device));
        }

        AlarmFragmentTest.byText(screen.getWindow().getDecorView(), "Edit").performClick();
        screen.findViewById(R.id.alarm_list_select_all).performClick();
        screen.findViewById(R.id.alarm_list_delete).performClick();
        AlarmFragmentTest.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        assertTrue(AppHost.waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.waitFor(() -> list.getCount() == 0));

        // the other devices' alarms stay: the Alarms tab has the 16 of the three others
        ((RadioButton) main.findViewById(R.id.main_rb_alarm)).performClick();
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.alarm_list_listview) != null));
        ListView tab = ((PullToRefreshListView) main.findViewById(R.id.alarm_list_listview)).getRefreshableView();
        assertTrue(AppHost.waitFor(() -> tab.getCount() == 16));
    }
}
