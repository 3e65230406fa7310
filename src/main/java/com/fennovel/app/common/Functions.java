package com.fennovel.app.common;

import android.content.Context;

public class Functions {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
