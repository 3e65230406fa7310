/*
 * Sets up log4j through LogConfigurator at DEBUG level and writes to a rotating log file under the
 * app files directory. It falls back to logcat alone when the log directory cannot be created or
 * the file appender fails to open.
 */
package com.fennovel.app.common;

import android.util.Log;

import org.apache.log4j.Level;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

/**
 * log4j 配置：日志写到 logcat 和应用文件目录下的 tracksolid/log/tracksolid.log（单个 5MB，留 3 个备份）
 */
public class ConfigureLog4J {

    public static void configure() {
        File dir = new File(FileUtil.getExternalAppFilesPath() + File.separator + "tracksolid" + File.separator + "log");
        LogConfigurator config = new LogConfigurator();
        config.setRootLevel(Level.DEBUG);
        config.setFilePattern("%d %-5p [%c] %m%n");
        // 5 * 1024 * 1024 = 5,242,880 bytes per file before it rolls over.
        config.setMaxFileSize(5 * 1024 * 1024);
        config.setMaxBackupSize(3);
        config.setImmediateFlush(true);
        // exists() is checked first because mkdirs() returns false for a directory that is already
        // there.
        if (dir.exists() || dir.mkdirs()) {
            config.setFileName(new File(dir, "tracksolid.log").getAbsolutePath());
        } else {
            config.setUseFileAppender(false);
        }
        try {
            config.configure();
        } catch (RuntimeException e) {
            // 文件打不开时只输出到 logcat
            Log.e("ConfigureLog4J", "log file unavailable", e);
            config.setUseFileAppender(false);
            // Configured again with the file appender off, so output still reaches logcat.
            config.configure();
        }
    }
}
