/*
 * Holds process-wide static state shared across screens: the logged-in user, the selected device,
 * the last known location and an open-platform token with the time it was stored. Login state is
 * derived only from whether a user is set, and token validity only from the time recorded by
 * setToken. Before setToken runs, the creation time is zero, so validateToken returns false.
 */
package com.fennovel.app;

import com.fennovel.app.common.CommUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.inft.MyLatLng;

import java.util.List;

/**
 * 全局数据
 */
public class GlobalData {

    public static int resumeNo = 0;
    public static int mScreenWidth;
    public static boolean isChangeForListFragment;
    public static boolean isChangeUser = true;
    public static boolean isListOtherLoad = false;
    public static int mTime = 60;
    public static long mstartime;
    public static boolean isFirstLoad = true;
    public static boolean isPush;

    public static boolean has_support_fir_port;
    public static boolean has_support_rtsp_port = false;

    private static MyLatLng mLatLng;
    private static Device mDevice;
    private static UserInfo mUserInfo;
    public static boolean isNormalUser = true;
    /**
     * Written by SplashActivity from the length of the user's map key; a length of 39 or more is
     * what makes it save the key.
     */
    public static int googlekeylength = 0;

    public final static int REQUESTCODE_1 = 1;
    public final static int REQUESTCODE_2 = 2;

    public final static int REQUESTCODE_VIDEO = 12;

    public static Device getDevice() {
        return mDevice;
    }

    public static void setDevice(Device mDevice) {
        GlobalData.mDevice = mDevice;
    }

    /**
     * Linear scan that returns the position of the first device whose imei equals the argument, or
     * -1 for a null list or no match; a listed device with a null imei throws
     * NullPointerException.
     */
    public static int getIndexforIMEI(List<Device> mDeviceList, String imei) {
        if (mDeviceList == null) return -1;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).imei.equals(imei)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据IMEI，获取设备信息
     */
    public static Device getDeviceforIMEI(List<Device> mDeviceList, String imei) {
        Device device = null;
        // A non-empty list never yields null: with no imei match the first device is returned, so
        // for devices [A, B] and an unknown imei the result is A; only a null or empty list
        // returns null.
        if (mDeviceList != null && mDeviceList.size() > 0) {
            for (Device dev : mDeviceList) {
                if (dev.imei.equals(imei)) {
                    device = dev;
                    break;
                }
            }
            return device == null ? mDeviceList.get(0) : device;
        }
        return device;
    }

    private static String mToken;
    private static long mCreateTokenTime;

    public static void setUser(UserInfo userinfo) {
        mUserInfo = userinfo;
    }

    public static void logout() {
        mUserInfo = null;
    }

    /**
     * 未定位时返回默认坐标（不缓存）
     */
    public static MyLatLng getLatLng() {
        // Reads into a local so the fallback is not stored; mLatLng stays null until setLatLng is
        // called, and every call builds a fresh default (fixed coordinates for the baidu map type,
        // 0,0 otherwise).
        MyLatLng latLng = mLatLng;
        if (latLng == null) {
            latLng = Constant.MAP_TYPE.equalsIgnoreCase("baidu") ? CommUtil.getMapFactoryInstance().buildMyLatLng(39.915168, 116.403875)
                    : CommUtil.getMapFactoryInstance().buildMyLatLng(0d, 0d);
        }
        return latLng;
    }

    public static void setLatLng(MyLatLng mLatLng) {
        GlobalData.mLatLng = mLatLng;
    }

    public static UserInfo getUser() {
        return mUserInfo;
    }

    public static String getToken() {
        return mToken;
    }

    /**
     * 缓存开放平台token
     */
    public static void setToken(String token) {
        mToken = token;
        mCreateTokenTime = System.currentTimeMillis();
    }

    /**
     * 判断是否已登录平台
     */
    public static boolean isLogin() {
        return mUserInfo != null;
    }

    /**
     * 判断Token是否有效：一小时内有效
     */
    public static boolean validateToken() {
        long now = System.currentTimeMillis();
        // The window is 60*60*1000 = 3,600,000 ms and inclusive, so a token stored exactly one
        // hour ago still validates.
        return (now - mCreateTokenTime) <= 60 * 60 * 1000;
    }
}
