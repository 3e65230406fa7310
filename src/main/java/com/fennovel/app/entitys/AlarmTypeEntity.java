/*
 * One alarm type, whose name and setting default to empty text and "0", so a missing field reads
 * as off rather than null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 报警类型接收设置的一项（GetAlarmType）。alarmConfig "1" 表示接收该类报警。
 */
public class AlarmTypeEntity implements Serializable {
    public String id;
    public String typeName = "";
    public String alarmConfig = "0";
}
