// Stand-in for JPush (the old JPush SDK is not served from a public registry and its push servers can't be reached here): keeps alias, tags and the stopped state in memory and reports each setting to the callback as accepted; it delivers no messages.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    /** The broadcasts JPush sends to the app's receiver (with the app's package as category), and their extras. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static boolean debugMode;
    private static boolean initialized;
    private static boolean stopped;
    private static String alias = "";
    private static Set<String> tags = Collections.emptySet();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Newer API: the result would go to a JPushMessageReceiver, which the app does not have. */
    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags = copy(newTags);
    }

    public static synchronized void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = copy(newTags);
        report(callback);
    }

    public static synchronized void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias == null ? "" : newAlias;
        report(callback);
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    /** This stand-in never shows a notification, so there is none of its own to clear. */
    public static void clearAllNotifications(Context context) {
    }

    private static Set<String> copy(Set<String> set) {
        return set == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }

    /** Like JPush, answers later on the main thread; 0 means success. */
    private static void report(final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        final String currentAlias = alias;
        final Set<String> currentTags = tags;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, currentAlias, currentTags);
            }
        });
    }
}
