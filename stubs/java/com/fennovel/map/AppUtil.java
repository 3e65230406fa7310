/*
 * Stand-in for the maker's map library (com.fennovel.map, not served): helpers the app calls.
 */
package com.fennovel.map;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class AppUtil {

    /** The system language with its country, e.g. "en_US", or the language alone when there is none. */
    public static String getLanguageCountry() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /** dp -> px（四舍五入） */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 外部存储剩余空间（MB）；没有外部存储时为 0 */
    public static long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
