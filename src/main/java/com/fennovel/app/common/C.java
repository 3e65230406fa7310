/*
 * Holds app-wide constants. The directory paths are public and non-final so they can be rewritten
 * per user after login. The file also holds the icon table for the device function menu and
 * helpers that build EventBus result flags from a request method name.
 */
package com.fennovel.app.common;

import com.fennovel.app.R;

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
    /**
     * Like CACHE_PATH, these start and end with a separator, so a file name can be appended
     * directly after FileUtil.getExternalAppFilesPath() plus the path.
     */
    public static String FILE_PATH = File.separator + "tracksolid" + File.separator + "voice" + File.separator;
    public static String VIDEO_DIR_PATH = File.separator + "tracksolid" + File.separator + "video" + File.separator;
    public static String FTP_DIR = File.separator + "tracksolid" + File.separator + "ftp" + File.separator;

    /**
     * 设备功能菜单的图标，下标与 HomeFragment/DeviceSingleActivity 的菜单名一一对应：
     * 摄像头、追踪、轨迹、围栏、信息、设置、命令、报警、录音、控制、分享、导航、拍照、更多
     */
    public static final int[] MenuIcon = {R.drawable.menu_camera, R.drawable.menu_track, R.drawable.menu_trace,
            R.drawable.menu_fence, R.drawable.menu_info, R.drawable.menu_setting, R.drawable.menu_command,
            R.drawable.menu_alarm, R.drawable.menu_record, R.drawable.menu_control, R.drawable.menu_share,
            R.drawable.menu_navigation, R.drawable.menu_photo, R.drawable.menu_more};

    /**
     * Groups the flag builders. The success flag and the failure flag for one method share that
     * method name as their prefix.
     */
    public static class message {
        /** 请求成功时 EventBusModel.flag 的值 */
        public static String getSuccessFlag(String methodName) {
            // Example: "login" gives "login.success".
            return methodName + ".success";
        }

        /** 请求失败时 EventBusModel.flag 的值 */
        public static String getFailureFlag(String methodName) {
            // Example: "login" gives "login.failure", so a subscriber can tell the two outcomes
            // apart by suffix.
            return methodName + ".failure";
        }
    }
}
