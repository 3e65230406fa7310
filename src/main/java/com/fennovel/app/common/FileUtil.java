package com.fennovel.app.common;

import com.fennovel.app.MainApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /** 应用在外部存储上的文件目录，没有外部存储时为内部文件目录 */
    public static String getExternalAppFilesPath() {
        File dir = MainApplication.context.getExternalFilesDir(null);
        if (dir == null) {
            dir = MainApplication.context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
