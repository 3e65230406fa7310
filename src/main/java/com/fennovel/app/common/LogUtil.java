/*
 * Sends error messages to Log.e under either the fixed tag or a given one, and only when the build
 * flag DEBUG_LOG is set.
 */
package com.fennovel.app.common;

import android.util.Log;

import com.fennovel.app.BuildConfig;

/**
 * 日志：只在 DEBUG_LOG 构建中输出
 */
public class LogUtil {

    private static final String TAG = "fennovel";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG_LOG) {
            // String.valueOf turns a null message into the text "null".
            Log.e(tag, String.valueOf(msg));
        }
    }
}
