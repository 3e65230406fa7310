/*
 * Downloads one HTTP url to the task's save path on DownloadManager's worker thread, using a
 * shared OkHttp client. download asks for the bytes past what is already on disk, works out from
 * the status whether the server resumed, reports the total, and writes the body in 16 KB chunks
 * while reporting progress. cancel, from another thread, cancels the Call held in mCall.
 */
package com.fennovel.app.modules.misc.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP 下载引擎（服务器上的照片/录像 url），用 OkHttp；文件已有部分时用 Range 续传。
 */
public class DownLoadXUtilImpl implements DownloadManager.IDownloader {

    /**
     * Shared by every instance, so all HTTP downloads reuse one client and its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private volatile Call mCall;

    public DownLoadXUtilImpl() {
    }

    @Override
    public void download(DownloadManager.DownloadListenerImpl task) throws Exception {
        File file = new File(task.mFileSavePath);
        long start = file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(task.mUrl);
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        Call call = CLIENT.newCall(builder.build());
        mCall = call;
        // Covers a stop that ran before mCall was published, when cancel had nothing to cancel;
        // OkHttp's execute then throws, and DownloadManager ignores failures of cancelled tasks.
        if (task.isCancelled()) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            // 416 counts as complete only when a range was actually requested.
            if (response.code() == 416 && start > 0) {
                // 服务器说范围无效：文件已完整
                task.onStart(start);
                task.onProgress(start);
                return;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            if (response.code() != 206) {
                start = 0;    // 不支持续传，从头下
            }
            long length = body.contentLength();
            // With 206 the content length is what remains. Example: 1000 bytes on disk and a 206
            // body of 4000 gives a total of 5000; an unknown length reports 0.
            task.onStart(length < 0 ? 0 : start + length);
            try (InputStream in = body.byteStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates anything past the resume point; after a non-206 reply start is 0, so
                // an old partial file is emptied before the full body is written.
                out.setLength(start);
                out.seek(start);
                byte[] buf = new byte[16 * 1024];
                long done = start;
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Stopping leaves the bytes already written in place for a later resume.
                    if (task.isCancelled()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    task.onProgress(done);
                }
                // With no known length, the final byte count becomes the total.
                if (length < 0) {
                    task.onStart(done);
                }
            }
        } finally {
            mCall = null;
        }
    }

    @Override
    public void cancel() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }
}
