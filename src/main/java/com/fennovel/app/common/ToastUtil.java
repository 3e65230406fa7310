/*
 * Shows a toast on the application context, doing nothing for a null context or a null or empty
 * message. The two-argument form uses the short duration.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        if (context == null || msg == null || msg.isEmpty()) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
