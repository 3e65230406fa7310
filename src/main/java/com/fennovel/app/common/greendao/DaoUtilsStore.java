/*
 * A process-wide singleton that hands out the one ping-record helper and holds an upload state
 * number shared across callers.
 */
package com.fennovel.app.common.greendao;

/**
 * 数据库操作入口：ping 诊断记录，以及上传状态 type
 * （0 可开始上传，1 上传中，2 不再记录 ping）
 */
public class DaoUtilsStore {

    private static final DaoUtilsStore INSTANCE = new DaoUtilsStore();

    private final PingBeanUtils mPingBeanUtils = new PingBeanUtils();
    /**
     * volatile so that a value set on one thread is seen by readers on others. It starts at 0.
     */
    private volatile int mType;

    public static DaoUtilsStore getInstance() {
        return INSTANCE;
    }

    public PingBeanUtils getPingBeanUtils() {
        return mPingBeanUtils;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
