/*
 * Builds this session's DAO for ping records from the master's shared configuration. It registers
 * that DAO so the base session can send PingBean operations to it. clear empties only that DAO's
 * identity cache.
 */
package com.fennovel.app.greendao.gen;

import com.fennovel.app.common.greendao.PingBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of DAOs for the entity PingBean. Written by hand in the form that greenDAO's generator
 * gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pingBeanDaoConfig;
    private final PingBeanDao pingBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must contain PingBeanDao, which DaoMaster registers in its constructor;
        // otherwise get returns null and clone throws. Cloning gives this session its own identity
        // scope instead of sharing the master's.
        pingBeanDaoConfig = daoConfigMap.get(PingBeanDao.class).clone();
        // With IdentityScopeType.Session, loaded entities are cached by key, so repeated loads
        // return the same object; None turns the cache off.
        pingBeanDaoConfig.initIdentityScope(type);

        pingBeanDao = new PingBeanDao(pingBeanDaoConfig, this);

        // Maps the PingBean class to this DAO, which the base session's generic insert, load and
        // delete methods look up.
        registerDao(PingBean.class, pingBeanDao);
    }

    public void clear() {
        // Drops cached entities, so the next load reads fresh rows from the database.
        pingBeanDaoConfig.clearIdentityScope();
    }

    public PingBeanDao getPingBeanDao() {
        return pingBeanDao;
    }
}
