package com.fennovel.app.modules.message.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * JPush's broadcasts (declared in the manifest). A pushed alarm (a custom message whose extras are
 * a NotifiPushModel) becomes a notification, one per device, and an EventBusModel of type 3 whose
 * flag and caller are this class's name, on which MainActivity marks the Alarms tab. Tapping the
 * notification opens MainActivity with msg_model, msg_click and nid, which open that device's alarms
 * (through SplashActivity when signed out). JPush's own notifications are marked and opened the same way.
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // A broadcast without the extra JSON parses to null and is ignored.
        NotifiPushModel model = new Gson().fromJson(extras.getString(JPushInterface.EXTRA_EXTRA), NotifiPushModel.class);
        if (model == null) {
            return;
        }
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            if (TextUtils.isEmpty(model.message)) {
                // The pushed message body is the fallback text when the extras carry none.
                model.message = extras.getString(JPushInterface.EXTRA_MESSAGE, "");
            }
            // The id is the IMEI's hash, so there is one notification per device and a newer alarm
            // replaces the older one.
            notify(context, model, model.imei.hashCode());
            post();
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // JPush has already shown its own notification here, so only the tab mark is posted.
            post();
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            context.startActivity(open(context, model, extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID)));
        }
    }

    /** MainActivity (running or not) with the tapped alarm. */
    private static Intent open(Context context, NotifiPushModel model, int nid) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("msg_model", model);
        intent.putExtra("msg_click", true);
        intent.putExtra("nid", nid);
        // NEW_TASK is required to start an activity from a receiver. CLEAR_TOP with SINGLE_TOP
        // hands the intent to a running MainActivity instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private static void notify(Context context, NotifiPushModel model, int nid) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs an existing channel. Creating it again on each
            // alarm keeps the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    LanguageUtil.getInstance().getString("setting_notice2"), NotificationManager.IMPORTANCE_HIGH));
        }
        // The request code nid gives each device its own PendingIntent. UPDATE_CURRENT swaps in
        // the newest alarm's extras.
        PendingIntent tap = PendingIntent.getActivity(context, nid, open(context, model, nid),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(nid, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.menu_alarm)
                .setContentTitle(TextUtils.isEmpty(model.devName) ? model.imei : model.devName)
                .setContentText(TextUtils.isEmpty(model.message) ? model.statusName : model.message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }

    /** MainActivity's mark of a new alarm on the Alarms tab. */
    private static void post() {
        EventBusModel model = new EventBusModel(EventBusModel.TYPE_WARRING);
        // MainActivity tells this event apart from other type 3 events by flag and caller.
        model.flag = JPushReceiver.class.getName();
        model.caller = JPushReceiver.class.getName();
        EventBus.getDefault().post(model);
    }
}
