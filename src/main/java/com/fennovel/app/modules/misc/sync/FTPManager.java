package com.fennovel.app.modules.misc.sync;

import it.sauronsoftware.ftp4j.FTPClient;

/**
 * 行车记录仪热点上的 FTP 服务：地址和目录由 AutoSyncFile 的发现结果（MediaSyncActivity 收到后）填入。
 */
public class FTPManager {

    public static String SERVER;
    public static int PORT = 21;
    public static int RTSP_PORT;
    public static int FIRPORT;
    /** 照片 / 录像目录，多个用 "," 分隔 */
    public static String PHOTO_DIRS;
    public static String VIDEO_DIRS;
    /** 记录仪 FTP 的账号，默认匿名 */
    public static String USER = "anonymous";
    public static String PASSWORD = "";

    private static FTPManager sInstance;

    private FTPManager() {
    }

    public static synchronized FTPManager getInstance() {
        if (sInstance == null) {
            sInstance = new FTPManager();
        }
        return sInstance;
    }

    /** 每次一个新的客户端（各线程各用各的连接） */
    public FTPClient getFtpClient() {
        FTPClient client = new FTPClient();
        client.setPassive(true);
        return client;
    }

    /** 连上 SERVER:PORT；已连上时直接返回 true */
    public static boolean connectFtp(FTPClient client) {
        if (client == null || SERVER == null || SERVER.length() == 0) {
            return false;
        }
        if (client.isConnected()) {
            return true;
        }
        try {
            client.connect(SERVER, PORT);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean loginFtp(FTPClient client) {
        if (client == null || !client.isConnected()) {
            return false;
        }
        if (client.isAuthenticated()) {
            return true;
        }
        try {
            client.login(USER, PASSWORD);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 退出并断开；出错也保证断开 */
    public void logout(FTPClient client) {
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            client.disconnect(true);
        } catch (Exception e) {
            try {
                if (client.isConnected()) {
                    client.disconnect(false);
                }
            } catch (Exception ignored) {
                // 已断开
            }
        }
    }
}
