/*
 * Downloads one file from the FTP server that FTPManager points at, running on DownloadManager's
 * worker thread. download connects and logs in, sizes the file, reports the total and then resumes
 * from the length already on disk. cancel, called from another thread, aborts the transfer through
 * the client held in mClient while download runs.
 */
package com.fennovel.app.modules.misc.download;

import com.fennovel.app.modules.misc.sync.FTPManager;

import java.io.File;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

/**
 * FTP 下载引擎（行车记录仪热点上的文件）：task.mUrl 是记录仪上的绝对路径，服务器地址取 FTPManager；
 * 文件已有部分时用 REST 续传。
 */
public class DownLoadFTPImpl implements DownloadManager.IDownloader {

    /**
     * Set only while download runs; volatile so that cancel on another thread sees it.
     */
    private volatile FTPClient mClient;

    public DownLoadFTPImpl() {
    }

    @Override
    public void download(final DownloadManager.DownloadListenerImpl task) throws Exception {
        FTPManager manager = FTPManager.getInstance();
        FTPClient client = manager.getFtpClient();
        mClient = client;
        try {
            if (!FTPManager.connectFtp(client) || !manager.loginFtp(client)) {
                throw new Exception("FTP connect/login failed: " + FTPManager.SERVER + ":" + FTPManager.PORT);
            }
            File file = new File(task.mFileSavePath);
            // Example: 3 MB already saved of a 10 MB file gives a restart offset of 3 MB, and
            // progress counts on from there.
            long start = file.exists() ? file.length() : 0;
            long size;
            try {
                size = client.fileSize(task.mUrl);
            } catch (Exception e) {
                size = task.mFileLength;    // 服务器不支持 SIZE：用列表里的大小
            }
            task.onStart(size);
            // A file at least as long as a known size counts as complete; a size of 0 or less
            // always downloads.
            if (start >= size && size > 0) {
                task.onProgress(size);
                return;
            }
            final long[] done = {start};
            // ftp4j's download blocks until the transfer ends and signals failure or abort by
            // throwing, so the listener only adds up bytes.
            client.download(task.mUrl, file, start, new FTPDataTransferListener() {
                @Override
                public void started() {
                }

                @Override
                public void transferred(int length) {
                    done[0] += length;
                    task.onProgress(done[0]);
                }

                @Override
                public void completed() {
                }

                @Override
                public void aborted() {
                }

                @Override
                public void failed() {
                }
            });
        } finally {
            // Cleared before logging out, so cancel no longer reaches this client once it is being
            // shut down.
            mClient = null;
            manager.logout(client);
        }
    }

    @Override
    public void cancel() {
        FTPClient client = mClient;
        if (client != null) {
            try {
                client.abortCurrentDataTransfer(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
