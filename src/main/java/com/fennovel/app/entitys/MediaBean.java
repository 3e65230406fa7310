/*
 * Describes one uploaded media file of a device, with its storage and shoot details, plus
 * selection state and download hooks used while it is shown in a list.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.remote.RemoteVideoMediaAdapter;

import java.io.Serializable;

public class MediaBean implements Serializable {

    public String userId;
    public String imei;
    public String createAt;
    public String updateAt;
    public String fsize;
    public String fileMd5 ;
    public String thumbnail ;
    public String path ;
    public int camera;
    public int status;
    public int enabledFlag;

    public String id;
    public int shootTime;
    public int shootType;
    public String url;
    public boolean isChoose; // 是否已选择
    public boolean isCheck;
    /**
     * Both `transient` fields are skipped by Java serialization, so a deserialized copy has null
     * `adapter` and `callBack`.
     */
    public transient BaseViewHolderAdapter adapter; // 适配器引用
    public transient RemoteVideoMediaAdapter.DownloadCallBack callBack;
    public DownloadManager.DownloadListenerImpl downloadInfo;
    public int  qiliuIs;
}
