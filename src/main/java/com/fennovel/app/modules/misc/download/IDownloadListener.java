package com.fennovel.app.modules.misc.download;

/**
 * 下载任务的事件监听，DownloadManager 在主线程回调；getNotifyFlags() 为 0 时不回调。
 */
public interface IDownloadListener {

    void onStateChange(int state);

    /** value: 已下载字节数 */
    void onProgress(long value);

    void onFinish();

    void onError(int errorCode);

    /** 0 = 静默，非 0 = 需要回调 */
    int getNotifyFlags();
}
