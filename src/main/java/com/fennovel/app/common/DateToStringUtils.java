/*
 * Trims the text and keeps only the part before the first space, so "yyyy-MM-dd HH:mm:ss" becomes
 * "yyyy-MM-dd". A space at index 0 cannot occur after trim and is excluded anyway.
 */
package com.fennovel.app.common;

/**
 * 日期文字转换
 */
public class DateToStringUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" 取日期部分 "yyyy-MM-dd"；没有时间部分时原样返回，null 返回 ""。
     */
    public static String dateStr2StrYMD(String date) {
        if (date == null) {
            return "";
        }
        date = date.trim();
        int space = date.indexOf(' ');
        return space > 0 ? date.substring(0, space) : date;
    }
}
