package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 设备可用的快捷指令（QueryFastInstruction 的应答），CommandActivity 列出并用 FastSendIns 发送。
 */
public class QueryFastInstructionModel implements Serializable {
    public String imei;
    /** 快捷指令，没有时为 null */
    public List<FastInstruction> instructions;

    /**
     * An entry is sent by its insType and instructionName together. instructionDesc defaults to
     * "", so a missing one shows blank.
     */
    public static class FastInstruction implements Serializable {
        /** 指令类型，FastSendIns 的 insType */
        public String insType;
        /** 指令名称，FastSendIns 的 instructionName，也是列表上显示的文字 */
        public String instructionName;
        /** 指令说明，可为空 */
        public String instructionDesc = "";
    }
}
