package com.fennovel.app.common;

import java.io.File;

/**
 * 常量：EventBus 消息标志、用户文件目录
 */
public class C {

    /**
     * 用户文件目录（相对 FileUtil.getExternalAppFilesPath()，以分隔符开头和结尾）。
     * 登录后 MainActivity.initDir 按用户 id 改成 /tracksolid/<id>/...；之前用不带用户 id 的目录。
     */
    public static String CACHE_PATH = File.separator + "tracksolid" + File.separator + "image" + File.separator;
    public static String FILE_PATH = File.separator + "tracksolid" + File.separator + "voice" + File.separator;
    public static String VIDEO_DIR_PATH = File.separator + "tracksolid" + File.separator + "video" + File.separator;
    public static String FTP_DIR = File.separator + "tracksolid" + File.separator + "ftp" + File.separator;

    public static class message {
        /** 请求成功时 EventBusModel.flag 的值 */
        public static String getSuccessFlag(String methodName) {
            return methodName + ".success";
        }

        /** 请求失败时 EventBusModel.flag 的值 */
        public static String getFailureFlag(String methodName) {
            return methodName + ".failure";
        }
    }
}
