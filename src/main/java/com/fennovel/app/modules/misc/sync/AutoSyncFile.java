// Stand-in for the dashcam's own discovery protocol (its spec is not available here): it waits for the phone to be on the dashcam's hotspot, asks for the device over a UDP broadcast ("SEARCH,<imei>", reply "key=value;..." with ip/port/rtsp_port/fir_port/photo_dirs/video_dirs) and, when no reply comes, takes the hotspot's gateway as the device with the usual FTP/RTSP ports.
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

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 找到热点上的行车记录仪：成功回调 what=108（obj 为 Bundle），失败 what=101（obj 为错误文字），都在主线程。
 */
public class AutoSyncFile {

    public static final int MSG_ERROR = 101;
    public static final int MSG_FOUND = 108;

    public static int DISCOVERY_PORT = 8888;
    private static final int WAIT_WIFI_MS = 30000;
    private static final int UDP_TIMEOUT_MS = 3000;
    private static final int UDP_TRIES = 3;
    private static final String DEFAULT_PHOTO_DIRS = "/DVRMEDIA/CarRecorder/PHOTO,/DVRMEDIA/Remote/PHOTO";
    private static final String DEFAULT_VIDEO_DIRS = "/DVRMEDIA/CarRecorder/GENERAL,/DVRMEDIA/CarRecorder/EVENT";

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
                post(self, MSG_ERROR, "Wi-Fi " + imei + " not connected");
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
        Map<String, String> info = queryDevice(imei, self);
        if (mThread != self) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ip", value(info, "ip", ipString(gateway)));
        bundle.putString("port", number(info, "port", 21));
        bundle.putString("rtsp_port", number(info, "rtsp_port", 554));
        bundle.putString("fir_port", number(info, "fir_port", 0));
        bundle.putString("photo_dirs", value(info, "photo_dirs", DEFAULT_PHOTO_DIRS));
        bundle.putString("video_dirs", value(info, "video_dirs", DEFAULT_VIDEO_DIRS));
        GlobalData.has_support_fir_port = Integer.parseInt(bundle.getString("fir_port")) > 0;
        post(self, MSG_FOUND, bundle);
    }

    /** UDP 广播问设备；没有回答时返回空表 */
    private Map<String, String> queryDevice(String imei, Thread self) {
        Map<String, String> info = new HashMap<>();
        byte[] request = ("SEARCH," + imei).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(UDP_TIMEOUT_MS);
            byte[] buf = new byte[1024];
            for (int i = 0; i < UDP_TRIES && mThread == self; i++) {
                socket.send(new DatagramPacket(request, request.length,
                        InetAddress.getByName("255.255.255.255"), DISCOVERY_PORT));
                try {
                    DatagramPacket reply = new DatagramPacket(buf, buf.length);
                    socket.receive(reply);
                    String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                    for (String pair : text.split("[;\\n]")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            info.put(pair.substring(0, eq).trim().toLowerCase(Locale.US), pair.substring(eq + 1).trim());
                        }
                    }
                    if (!info.containsKey("ip")) {
                        info.put("ip", reply.getAddress().getHostAddress());
                    }
                    return info;
                } catch (SocketTimeoutException e) {
                    // 再问一次
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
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

    private static String value(Map<String, String> info, String key, String def) {
        String v = info.get(key);
        return v == null || v.length() == 0 ? def : v;
    }

    private static String number(Map<String, String> info, String key, int def) {
        try {
            return String.valueOf(Integer.parseInt(info.get(key)));
        } catch (Exception e) {
            return String.valueOf(def);
        }
    }
}
