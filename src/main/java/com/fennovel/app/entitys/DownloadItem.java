/*
 * Serializable holder for an isShowDele flag that starts false, plus a reference to an adapter
 * callback and to a download listener.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.remote.DownloadListAdapter;

import java.io.Serializable;

public class DownloadItem implements Serializable {
    public boolean isShowDele = false;
    public DownloadListAdapter.DownloadCallBack mCallBack;
    public DownloadManager.DownloadListenerImpl mDownloadListenerImpl;

}
