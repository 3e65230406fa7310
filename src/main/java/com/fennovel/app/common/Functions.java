package com.fennovel.app.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.TimeZone;
import java.util.regex.Pattern;

public class Functions {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** 两个都为空时为 true */
    public static boolean isEmptys(String s1, String s2) {
        return isEmpty(s1) && isEmpty(s2);
    }

    public static boolean isEquals(String s1, String s2) {
        return s1 != null && s1.equals(s2);
    }

    /** 账号格式：google 版为邮箱，其他为手机号 */
    public static boolean accountMatch(String mapType, String account) {
        return ("google".equals(mapType) ? EMAIL : PHONE).matcher(account).matches();
    }

    /** 本地时区相对 UTC 的偏移，如 "8"、"-5.5" */
    public static String getTimeZone() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return minutes % 60 == 0 ? String.valueOf(minutes / 60) : String.valueOf(minutes / 60.0);
    }
}
