/*
 * A group list plus device counts. The counts are primitives and read 0 when omitted, while
 * orgList stays null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * GetOrganizeForDevList 返回：分组列表和各状态设备数
 */
public class DevListData implements Serializable {
    public List<DevListOrganize> orgList;
    public int onlineNum;
    public int offlineNum;
    public int inActiveNum;
    public int total;
}
