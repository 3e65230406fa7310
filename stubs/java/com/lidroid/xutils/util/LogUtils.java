// Stand-in for xUtils 2 (not served from Maven Central): logs an error with the calling class as tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String msg, Throwable tr) {
        Log.e(callerTag(), msg, tr);
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) {
            return "xUtils";
        }
        String cls = stack[2].getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1);
    }
}
