/*
 * One instruction log entry. Every field except id defaults to empty text, so screens can show
 * missing values without a null check.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 指令日志的一条（QueryInstructionLog）。isExecute "1" 已执行；isOffLine "1" 为离线指令（设备上线后才下发，
 * 未执行前可取消）。
 */
public class QueryInstructionLogResult implements Serializable {
    public String id;
    public String imei = "";
    public String deviceName = "";
    public String instructionName = "";
    public String content = "";
    public String sendTime = "";
    public String responseTime = "";
    public String responseContent = "";
    public String isExecute = "";
    public String isOffLine = "";
}
