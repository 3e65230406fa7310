package com.fennovel.map.inft;

import android.content.Context;

/**
 * Stand-in for the maker's map library (com.fennovel.map, not served): the map that a screen
 * shows. The map SDKs behind it (Google, Baidu, HERE) are renderers that can't be had here.
 */
public abstract class Map {

    protected Context mContext;

    /** Prepares the map SDK once for the whole app. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
