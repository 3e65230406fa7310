/*
 * Turns millisecond durations into a count of one localized unit, and shifts timestamps between
 * the device's default time zone and UTC. The shifting works by formatting a time as text in one
 * zone and parsing it back in another. Every helper is static and creates its own SimpleDateFormat
 * per call.
 */
package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	public TimeUtil() {
	}

	/**
	 * Parses the text as a decimal long, so non-numeric input throws NumberFormatException.
	 */
	public static String getTime(String time) {
		return getLong2Time(Long.valueOf(time));
	}

	/**
	 * Picks the largest unit the value reaches, using 360-day years and 30-day months, and
	 * truncates the count. For example, 90,000,000 ms passes the 86,400,000 check and gives 1 plus
	 * the day text; anything under 60,000 ms returns "".
	 */
	public static String getLong2Time(long millis) {
		String time = "";
		if (millis >= 31104000000l) {
			time = (int) (millis / 31104000000l) + LanguageUtil.getInstance().getString("command_year");
		} else if (millis >= 2592000000l) {
			time = (int) (millis / 2592000000l) + LanguageUtil.getInstance().getString("command_month");
		} else if (millis >= 86400000) {
			time = (int) (millis / 86400000) + LanguageUtil.getInstance().getString("command_day");
		} else if (millis >= 3600000) {
			time = (int) (millis / 3600000) + LanguageUtil.getInstance().getString("command_hour");
		} else if (millis >= 60000) {
			time = (int) (millis / 60000) + LanguageUtil.getInstance().getString("command_minute");
		}
		return time;
	}

	/**
	 * Parses the text as a local time, prints it in UTC, then reparses that print as local, so the
	 * result moves earlier by the zone offset. In UTC+8, local 08:00 becomes 00:00 read as local
	 * time, which is 8 hours earlier. Text that does not match the pattern leaves date null, and
	 * the getTime call that follows then throws.
	 */
	static public long localToUTC(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String fm = sdf.format(date.getTime());
		sdf.setTimeZone(TimeZone.getDefault());

		try {
			date = sdf.parse(fm);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Formatting and reparsing in the default zone drops milliseconds; the rest matches
	 * localToUTC.
	 */
	static public long localLongToUTC(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String t1 = sdf.format(new Date(time));
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			date = sdf.parse(t1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String fm = sdf.format(date.getTime());
		sdf.setTimeZone(TimeZone.getDefault());

		try {
			date = sdf.parse(fm);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 把0时区的时间转为pattern格式的当地时间字符串
	 */
	static public String utcToLongLocal(long time, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String t1 = sdf.format(new Date(time));
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = sdf.parse(t1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdf.setTimeZone(TimeZone.getDefault());
		String fm = sdf.format(date.getTime());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = sdf.parse(fm);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(date);
	}

	/**
	 * 把0时区时间转为当地时间
	 */
	static public long utcToLongLocal(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t1 = sdf.format(new Date(time));
		sdf.setTimeZone(TimeZone.getDefault());
		Date date = null;
		try {
			date = sdf.parse(t1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sdf.setTimeZone(TimeZone.getDefault());
		String fm = sdf.format(date.getTime());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			date = sdf.parse(fm);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

}
