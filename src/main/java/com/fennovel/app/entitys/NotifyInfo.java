package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 系统公告（Notifiy）。startDate/endDate 为 UTC 毫秒。
 */
public class NotifyInfo implements Serializable {
    public String version;
    public String title;
    public String content;
    public long startDate;
    public long endDate;

    /**
     * Key under which a shown notice is remembered, so each version is shown once.
     */
    public String getVersionStr() {
        // Falls back to startDate: an empty version with startDate 42 gives "notify_42", and
        // version "3" gives "notify_3".
        String v = (version == null || version.isEmpty()) ? String.valueOf(startDate) : version;
        return "notify_" + v;
    }
}
