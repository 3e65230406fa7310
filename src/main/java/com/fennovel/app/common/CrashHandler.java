/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it
 * appends a timestamp, the thread name and the stack trace to crash.log in the internal files
 * directory. It then passes the exception to the handler that was installed before, so the normal
 * crash behaviour still follows. init must run first, because mLogFile stays null until then.
 */
package com.fennovel.app.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入应用目录下的 crash.log，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mLogFile;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mLogFile = new File(context.getFilesDir(), "crash.log");
        // With this guard, a second init only refreshes the log file. Without it, the handler
        // would register itself as its own predecessor and recurse on every crash.
        if (mDefaultHandler == null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Append mode keeps earlier crashes, so the file grows by one entry per crash.
        try (PrintWriter writer = new PrintWriter(new FileWriter(mLogFile, true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception ignored) {
            // 日志写不了也要交给默认处理
        }
        // This is null when no default handler existed before init; the thread then just ends
        // after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
