package com.fennovel.app.modules.misc.sync;

/**
 * 行车记录仪热点：名称以设备 IMEI 开头，密码为 IMEI 的后 8 位（见 MediaSyncActivity.connectWifi）
 */
public class WifiApClient {

    /** 同步页打开期间为 true */
    public static boolean connect = false;
    /** 热点名称前缀（Android 10 起按前缀请求热点；AutoSyncFile.startSyncForAp 按设备设定） */
    public static String AUTO_AP_HEAD = "";
    /** 热点密码（WPA2） */
    public static String AUTO_AP_PSWD = "";

}
