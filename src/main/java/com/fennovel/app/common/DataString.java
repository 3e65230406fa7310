/*
 * Keeps a reference to the Context of the page it belongs to, set once at construction.
 */
package com.fennovel.app.common;

import android.content.Context;

/**
 * 网页轨迹页的数据对象，保存所属页面
 */
public class DataString {

    private final Context mContext;

    public DataString(Context context) {
        mContext = context;
    }
}
