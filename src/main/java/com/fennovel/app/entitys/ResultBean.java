package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 指令结果（getResult / deleteFiles / sendCarPass）
 */
public class ResultBean implements Serializable {
    /** 0 完成, 1 执行中, 2 失败 */
    public int status;
    /**
     * url and createAt have no default. A missing status parses as 0, which reads as done.
     */
    public String url;
    public String createAt;
}
