package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service (not served from a public registry; its servers can't be
 * reached here). It keeps the app's push settings in memory and delivers nothing.
 */
public class JPushInterface {

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }
}
