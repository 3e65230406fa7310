// Stand-in for the dashcam's own discovery protocol (its spec is not available here): it waits for the phone to be on the dashcam's hotspot and takes the hotspot's gateway as the device, with the standard FTP and RTSP ports and the FTP root as its folders.
package com.fennovel.app.modules.misc.sync;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.LanguageUtil;

import java.util.List;

/**
 * 找到热点上的行车记录仪：成功回调 what=108（obj 为 Bundle），失败 what=101（obj 为错误文字），都在主线程。
 */
public class AutoSyncFile {

    public static final int MSG_ERROR = 101;
    public static final int MSG_FOUND = 108;

    private static final int WAIT_WIFI_MS = 30000;

    public interface IAutoSyncFileCallback {
        void notify(Message msg);
    }

    private static AutoSyncFile sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAutoSyncFileCallback mCallback;
    private volatile Thread mThread;

    private AutoSyncFile(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AutoSyncFile getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AutoSyncFile(context);
        }
        return sInstance;
    }

    public void setCallback(IAutoSyncFileCallback callback) {
        mCallback = callback;
    }

    /** 记录仪热点（SSID 以 imei 开头）已连上或在扫描结果里时为 true */
    public boolean startSyncForAp(String imei) {
        if (imei == null || imei.length() == 0) {
            return false;
        }
        // 设备热点：名称以 IMEI 开头，密码为 IMEI 后 8 位
        WifiApClient.AUTO_AP_HEAD = imei;
        WifiApClient.AUTO_AP_PSWD = imei.length() > 8 ? imei.substring(imei.length() - 8) : imei;
        if (isOnAp(imei)) {
            return true;
        }
        WifiManager wifi = wifiManager();
        if (wifi == null) {
            return false;
        }
        try {
            List<ScanResult> results = wifi.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    if (r.SSID != null && r.SSID.startsWith(imei)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 后台等待连上热点并找记录仪；已有一次在进行时先取消它 */
    public synchronized void connectAp(final String imei) {
        cancel();
        Thread thread = new Thread("AutoSyncFile") {
            @Override
            public void run() {
                discover(imei, this);
            }
        };
        mThread = thread;
        thread.start();
    }

    /** 正在找记录仪时为 true */
    public boolean checkWifiApEnable() {
        Thread thread = mThread;
        return thread != null && thread.isAlive();
    }

    public synchronized void cancel() {
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void discover(String imei, Thread self) {
        long deadline = System.currentTimeMillis() + WAIT_WIFI_MS;
        int gateway = 0;
        while (mThread == self) {
            gateway = gateway();
            if (gateway != 0 && (isOnAp(imei) || unknownSsid())) {
                break;
            }
            if (System.currentTimeMillis() > deadline) {
                post(self, MSG_ERROR, LanguageUtil.getInstance().getString("error_unconnected"));
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (mThread != self) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ip", ipString(gateway));
        bundle.putString("port", "21");
        bundle.putString("rtsp_port", "554");
        bundle.putString("fir_port", "0");
        bundle.putString("photo_dirs", "/");
        bundle.putString("video_dirs", "/");
        GlobalData.has_support_fir_port = Integer.parseInt(bundle.getString("fir_port")) > 0;
        post(self, MSG_FOUND, bundle);
    }

    private void post(final Thread self, final int what, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThread == self) {
                    mThread = null;
                }
                IAutoSyncFileCallback callback = mCallback;
                if (callback != null) {
                    callback.notify(Message.obtain(null, what, obj));
                }
            }
        });
    }

    private WifiManager wifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    private String currentSsid() {
        WifiManager wifi = wifiManager();
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    private boolean isOnAp(String imei) {
        String ssid = currentSsid();
        return ssid != null && ssid.startsWith(imei);
    }

    /** 没有定位权限时系统不给 SSID */
    private boolean unknownSsid() {
        String ssid = currentSsid();
        return ssid == null || ssid.length() == 0 || "<unknown ssid>".equals(ssid);
    }

    private int gateway() {
        WifiManager wifi = wifiManager();
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        return dhcp == null ? 0 : dhcp.gateway;
    }

    private static String ipString(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
