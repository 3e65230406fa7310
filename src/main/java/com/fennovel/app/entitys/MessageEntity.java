package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 一段设备录音（GetDownloadWaypoint 的应答项），DeviceRecordActivity 列出、播放、删除。
 */
public class MessageEntity implements Serializable {
    /** 录音的键，DeleteRecord 的 keyArray 用 */
    public String id;
    public String imei;
    /** 录音文件地址 */
    public String url;
    /** 录音时间 */
    public String createTime = "";
    /** 录音时长（秒） */
    public String second = "";
}
