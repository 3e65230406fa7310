/*
 * Message settings kept as strings with no defaults, so an omitted field is null and switches must
 * be compared as text.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 用户消息全局配置（GetConfigure）。startTime/endTime 为 "HH:mm"，开关为 "0"/"1"。
 */
public class Configure implements Serializable {
    public String message;
    public String dayall;
    public String startTime;
    public String endTime;
    public String sound;
    public String shock;
    public String language;
    public String timeZones;
    public String isltAuto;
}
