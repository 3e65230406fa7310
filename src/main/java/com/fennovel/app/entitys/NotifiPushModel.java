/*
 * Holds one pushed device notification; every field starts as an empty string, not null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class NotifiPushModel implements  Serializable{
    public String imei = "";
    public String statusName = "";
    public String devName = "";
    public String type = "";
    public String pusher = ""; // 推送者
    public String pushTime = "";
    public String message = "";
}
