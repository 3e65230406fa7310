/*
 * Requests the runtime permissions the app wants, keeping only those the manifest declares and the
 * user has not granted yet. They are requested together with request code 10, and the result
 * arrives in the activity's onRequestPermissionsResult under that code.
 */
package com.fennovel.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：申请应用用到、清单里声明了、还没有得到的权限。
 * 存储权限由 MainActivity 自己申请（请求码 11），这里不管。
 */
public class PermissionsUtil {

    public static final int REQUEST_CODE = 10;

    /** 定位（地图、导航）、相机（安装照片）、录音（语音指令）、通知 */
    private static final List<String> NEEDED = new ArrayList<>(Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO));

    static {
        // Notification posting is a runtime permission only from API 33, so older systems never
        // include it in the list. The list is changed only here, once, when the class is
        // initialised.
        if (Build.VERSION.SDK_INT >= 33) {
            NEEDED.add(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public static void checkAndRequestPermissions(Activity activity) {
        List<String> declared;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares nothing. The empty list then
            // filters out every permission, and no request is made.
            declared = info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : NEEDED) {
            // A permission must be both declared and not yet granted to be requested, so
            // undeclared entries in the list are skipped silently.
            if (declared.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Skips the call entirely when everything is already granted, so the user sees no dialog.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
