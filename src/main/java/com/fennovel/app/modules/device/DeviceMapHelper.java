/*
 * Static helpers shared by the device map screens. toMap converts server GPS coordinates into map
 * points. addDevice and addDot build a marker view and add it to a Map, and both return null when
 * the map or the point is missing. statusText, builtInIcon and isExpired read the string status
 * flags with the same rules, so icon and text agree.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.CommUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.MapFactory;
import com.fennovel.app.views.MarkerView;
import com.fennovel.map.inft.Map;
import com.fennovel.map.inft.MyLatLng;
import com.fennovel.map.inft.MyMarker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 轨迹/围栏/控制台等页面共用：在地图上画设备标记和轨迹点，设备状态文字，请求用的时间格式。
 * 点都按 GPS 坐标给出，这里先 gpsConversion 成地图坐标。
 */
final class DeviceMapHelper {

    /** 服务器的时间格式 */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Date-only pattern, the counterpart of TIME_FORMAT.
     */
    static final String DAY_FORMAT = "yyyy-MM-dd";

    private DeviceMapHelper() {
    }

    static String format(Date date, String pattern) {
        // Uses a new formatter on each call, so no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps Western digits; the time zone is the device default.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    static String now() {
        return format(new Date(), TIME_FORMAT);
    }

    /** GPS 坐标 -> 地图坐标的点；lat/lng 为 0 时为 null */
    static MyLatLng toMap(double lat, double lng) {
        // Either coordinate at exactly 0 counts as no fix. For example, (0, 114.05) returns null.
        if (lat == 0 || lng == 0) {
            return null;
        }
        MyLatLng gps = CommUtil.getMapFactoryInstance().buildMyLatLng(lat, lng);
        // The factory-built GPS point converts itself into the map's coordinate system.
        return gps.gpsConversion(gps);
    }

    /** 设备标记：按状态的内置图标、名字、车头方向；地图未就绪时为 null */
    static MyMarker addDevice(Context context, Map map, MyLatLng point, String name, String status, String idling,
                              int direction) {
        if (map == null || map.isNull() || point == null) {
            return null;
        }
        MapFactory factory = CommUtil.getMapFactoryInstance();
        MarkerView view = new MarkerView(context);
        // The icon comes from status and idling, checked in the same order as statusText.
        view.setIcon(builtInIcon(status, idling));
        view.setMarkerContent(name, 0, R.color.text_dark);
        view.setDegree(direction);
        MyMarker marker = map.addMarker(factory.buildMyMarkerOptions().position(point)
                .icon(factory.buildMyBitmapDescriptor(view)));
        if (marker != null) {
            Bundle extra = new Bundle();
            // The device name is stored in the marker's extra bundle under the key "marker".
            extra.putString("marker", name);
            marker.setExtraInfo(extra);
        }
        return marker;
    }

    /** 圆点标记（轨迹点、停留点、起终点），label 为空时只画点 */
    static MyMarker addDot(Context context, Map map, MyLatLng point, int color, String label) {
        if (map == null || map.isNull() || point == null) {
            return null;
        }
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        // A non-empty label becomes a rounded pill in the dot's color, placed above the dot.
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextSize(11);
            text.setTextColor(Color.WHITE);
            int pad = Functions.dip2px(context, 3);
            text.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color);
            bg.setCornerRadius(pad * 2);
            text.setBackground(bg);
            view.addView(text);
        }
        TextView dot = new TextView(context);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(color);
        round.setStroke(Functions.dip2px(context, 1), Color.WHITE);
        dot.setBackground(round);
        // The dot is 10 dp wide with a 1 dp white ring, so it stands out on any map background.
        int side = Functions.dip2px(context, 10);
        view.addView(dot, new LinearLayout.LayoutParams(side, side));
        MapFactory factory = CommUtil.getMapFactoryInstance();
        return map.addMarker(factory.buildMyMarkerOptions().position(point).icon(factory.buildMyBitmapDescriptor(view)));
    }

    /** 同首页：静止且 idling 为 1 是怠速 */
    private static boolean isIdling(String status, String idling) {
        // Idling is a case of static, so it holds only when status is "1".
        return "1".equals(status) && "1".equals(idling);
    }

    private static int builtInIcon(String status, String idling) {
        // Order matters. Status "1" with idling "1" gives the idling icon, and "1" with idling "0"
        // gives static. Any other status, including "2" or null, gives the online icon.
        if ("0".equals(status)) {
            return MarkerView.mOffineDevice;
        } else if (isIdling(status, idling)) {
            return MarkerView.mIdlingDevice;
        } else if ("1".equals(status)) {
            return MarkerView.mStaticDevice;
        }
        return MarkerView.mOnlineDevice;
    }

    /** 设备状态文字：0 离线，1 静止（idling 1 为怠速），2 运动 */
    static String statusText(String status, String idling) {
        LanguageUtil lang = LanguageUtil.getInstance();
        if ("0".equals(status)) {
            return lang.getString("device_status_offline");
        } else if (isIdling(status, idling)) {
            return lang.getString("device_status_idling");
        } else if ("1".equals(status)) {
            return lang.getString("device_status_static");
        } else if ("2".equals(status)) {
            return lang.getString("device_status_moving");
        }
        // Unlike the icon, an unrecognized or null status gives the "unknown" text, not moving.
        return lang.getString("device_status_unknown");
    }

    /** 激活后已过期的设备（同首页的判断：activationFlag 1 且 expireFlag 0） */
    static boolean isExpired(String activationFlag, String expireFlag) {
        // Both flags are compared ignoring case; a null flag means not expired.
        return "1".equalsIgnoreCase(activationFlag) && "0".equalsIgnoreCase(expireFlag);
    }
}
