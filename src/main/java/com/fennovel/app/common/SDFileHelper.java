/*
 * Downloads images into the app cache directory on a two-thread background pool, running at most
 * one download per target path at a time. savePicture checks the file and a shared in-progress set
 * under one lock, then queues the download. The download's finally block removes the path from
 * that set whether it succeeded or failed. Each download writes to a '.tmp' sibling and renames it
 * onto the final name only after the whole body is written.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把网络图片存到缓存目录（FileUtil.getExternalAppFilesPath() + C.CACHE_PATH），分享时从那里读
 */
public class SDFileHelper {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Two workers cap concurrent downloads; further requests wait in the pool's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    /** 正在下载的文件，避免同一张图重复下载 */
    private static final Set<String> LOADING = new HashSet<>();

    /** 目录由 FileUtil 和 C 决定，不需要 context */
    public SDFileHelper(Context context) {
    }

    /**
     * 后台下载 url 存为缓存目录下的 fileName；已存在、正在下载或不是网址时不做。
     */
    public void savePicture(final String fileName, final String url) {
        if (TextUtils.isEmpty(fileName) || url == null
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        final File file = new File(FileUtil.getExternalAppFilesPath() + C.CACHE_PATH, fileName);
        // Checking existence and adding the path under one lock stops two callers from starting
        // the same file. add returns false when another download already holds the path.
        synchronized (LOADING) {
            if (file.exists() || !LOADING.add(file.getPath())) {
                return;
            }
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                } catch (IOException e) {
                    // Failures are only logged. The final file is not created, and the finally
                    // block frees the path so a later call can retry.
                    e.printStackTrace();
                } finally {
                    synchronized (LOADING) {
                        LOADING.remove(file.getPath());
                    }
                }
            }
        });
    }

    /** 先写临时文件，完整后再改名，避免留下半张图 */
    private static void download(String url, File file) throws IOException {
        File dir = file.getParentFile();
        // Creates the cache directory on first use. If mkdirs fails and the directory is still
        // missing, the download fails before any request is made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(file.getPath() + ".tmp");
        // Closing the response in try-with-resources releases its connection, even when the status
        // check below throws.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
        // When the rename fails, the temp file is deleted and the failure is reported like any
        // other download error.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot rename " + tmp);
        }
    }
}
