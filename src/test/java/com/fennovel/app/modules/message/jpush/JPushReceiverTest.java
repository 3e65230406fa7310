package com.fennovel.app.modules.message.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.R;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Rule
    public final StandInServer server = StandInServer.rule();

    @Test
    public void aPushedAlarmMarksTheTabAndItsNotificationOpensThatDevicesAlarms() throws Exception {
        ActivityController<MainActivity> controller = AppHost.signIn(server, "demo@example.com", "demo1234");
        MainActivity main = controller.get();
        AppHost.pushAlarm("860000000000004", "Dashcam 04", "SOS");

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Dashcam 04", shadowOf(notification).getContentTitle().toString());
        assertEquals("SOS", shadowOf(notification).getContentText().toString());
        RadioButton tab = main.findViewById(R.id.main_rb_alarm);
        Field mark = MainActivity.class.getDeclaredField("hasMessageDrawable");
        mark.setAccessible(true);
        assertSame(mark.get(main), tab.getCompoundDrawables()[1]);

        // the user taps the notification while the program runs
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("860000000000004", next.getStringExtra("imei"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // the Alarms tab seen: its icon is plain again
        tab.performClick();
        Field plain = MainActivity.class.getDeclaredField("alarmDrawable");
        plain.setAccessible(true);
        assertTrue(AppHost.waitFor(() -> tab.getCompoundDrawables()[1] == get(plain, main)));
    }

    @Test
    public void aNotificationTappedAfterTheProgramEndedOpensThroughSplash() throws Exception {
        MainActivity main = AppHost.signIn(server, "demo@example.com", "demo1234").get();
        SharedPre.getInstance(main).saveJustInstall(false); // the guide was seen on the first start
        AppHost.pushAlarm("860000000000002", "Van 02", "Vibration");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        GlobalData.logout(); // the program ended: what it held in memory is gone, the stored user stays

        MainActivity cold = Robolectric.buildActivity(MainActivity.class, tap).create().get();
        Intent toSplash = shadowOf(cold).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        while (next.getComponent() == null) { // the system's permission requests
            next = shadowOf(again).getNextStartedActivity();
        }
        assertEquals(AlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("860000000000002", next.getStringExtra("imei"));
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
