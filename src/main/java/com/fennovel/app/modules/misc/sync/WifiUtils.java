package com.fennovel.app.modules.misc.sync;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 手机 Wi-Fi：开关、扫描、当前连接的热点名称
 */
public class WifiUtils {

    private static WifiUtils mInstance;
    private final WifiManager mWifiManager;

    private WifiUtils(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WifiUtils(context);
        }
        return mInstance;
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    public boolean isOpenWifi() {
        return mWifiManager.isWifiEnabled();
    }

    public void openWifi() {
        mWifiManager.setWifiEnabled(true);
    }

    /** 当前热点名称（可能带引号），未连接时为 null */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return info.getSSID();
    }
}
