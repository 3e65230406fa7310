/*
 * Keeps one process-wide SharedPreferences store for string values. It is created lazily from the
 * application context, so the singleton does not hold on to an activity.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 视频缩略图路径的存储（键为视频网址，值为缩略图文件路径）
 */
public class ThumbnailSharePer {

    private static final String NAME = "video_thumbnail";
    private static ThumbnailSharePer sInstance;
    private final SharedPreferences mPrefs;

    private ThumbnailSharePer(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two first callers cannot create two instances. The context passed on
     * any later call is ignored.
     */
    public static synchronized ThumbnailSharePer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThumbnailSharePer(context);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    /** value 为 null 时删除该键 */
    public void putString(String key, String value) {
        // Applied asynchronously; reads through this instance see the new value immediately.
        mPrefs.edit().putString(key, value).apply();
    }

    public void deleteString(String key) {
        // Removing a key that is not stored leaves the store unchanged.
        mPrefs.edit().remove(key).apply();
    }
}
