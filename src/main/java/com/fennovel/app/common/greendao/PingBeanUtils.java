/*
 * Loads, inserts and deletes ping records through the PingBeanDao of the session that DaoManager
 * provides.
 */
package com.fennovel.app.common.greendao;

import com.fennovel.app.greendao.gen.PingBeanDao;

import java.util.List;

/**
 * ping 诊断记录的增删查
 */
public class PingBeanUtils {

    /**
     * Looks the DAO up again on every call instead of caching it, so each operation uses the
     * session current at that moment.
     */
    private PingBeanDao dao() {
        return DaoManager.getInstance().getDaoSession().getPingBeanDao();
    }

    public List<PingBean> queryAll() {
        return dao().loadAll();
    }

    public void insert(PingBean bean) {
        dao().insert(bean);
    }

    public void delete(PingBean bean) {
        dao().delete(bean);
    }
}
