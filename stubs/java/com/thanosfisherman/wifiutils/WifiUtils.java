/*
 * Stand-in for the WifiUtils library (not on Maven Central): joins a WPA2 network with the
 * system's WifiManager and reports whether the phone got on it before the timeout.
 */
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

public final class WifiUtils {

    private static boolean logEnabled;

    public interface ConnectionSuccessListener {
        void isSuccessful(boolean isSuccess);
    }

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    private final WifiManager wifiManager;
    private String ssid;
    private String password;
    private long timeoutMillis = 30000;
    private ConnectionSuccessListener listener;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int id = wifiManager.addNetwork(config);
        final boolean started = id != -1 && wifiManager.enableNetwork(id, true);
        final Handler handler = new Handler(Looper.getMainLooper());
        final long deadline = System.currentTimeMillis() + timeoutMillis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean on = started && wifiManager.getConnectionInfo() != null
                        && ("\"" + ssid + "\"").equals(wifiManager.getConnectionInfo().getSSID());
                if (on || !started || System.currentTimeMillis() >= deadline) {
                    if (listener != null) {
                        listener.isSuccessful(on);
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }
}
