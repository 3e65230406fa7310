/*
 * Reads and writes string values in one private SharedPreferences file named 'sp_util'.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值存储（语言 FLAG、服务器节点 node 等）
 */
public class SPUtil {

    private static final String FILE_NAME = "sp_util";
    private final SharedPreferences mSp;

    public SPUtil(Context context) {
        mSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the in-memory store is updated at once, so a
        // following getString already sees the value.
        mSp.edit().putString(key, value).apply();
    }
}
