package com.fennovel.app.entitys;

/**
 * 服务器应答：{"code", "msg", "data", "dataTotalRows"}
 */
public class PackageModel<T> {
    public int code;
    public String msg;
    public T data;
    /**
     * A string, "" when the reply carries no row count.
     */
    public String dataTotalRows = "";
    /** data 为空（空串、空对象、空数组）时为 true */
    public boolean isNullRecord;

    public PackageModel() {
    }

    public T getData() {
        return data;
    }
}
