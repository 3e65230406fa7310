/*
 * Holds one alarm record as public text fields plus an isSelect flag, and is Serializable so it
 * can be passed as a whole; statusName and imei start empty rather than null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
    public boolean isSelect;

    public String id;
    public String addr;
    public String alarmType;
    public String typeName;
    public String alertTime;
    public String createTime;
    public String lat;
    public String lng;
    public String status;
    public String statusName = "";
    public String devName;
    public String imei = "";
    public String pushTime;
    public String mcType;
}
