/*
 * Gives the app one shared greenDAO database entry point: the single instance is built when the
 * class loads, and getDaoSession lazily opens the database through getDaoMaster and caches one
 * session in static fields. closeConnection closes the helper and clears both the session and the
 * master, so the next getDaoSession call reopens everything.
 */
package com.fennovel.app.common.greendao;

import com.fennovel.app.MainApplication;
import com.fennovel.app.greendao.gen.DaoMaster;
import com.fennovel.app.greendao.gen.DaoSession;

public class DaoManager {
    private static final String DB_NAME = "tracksolid_pro.db";
    private volatile static DaoManager manager = new DaoManager();
    private static DaoMaster.DevOpenHelper sHelper;
    private static DaoMaster sDaoMaster;
    private static DaoSession sDaoSession;

    public static DaoManager getInstance() {
        return manager;
    }

    private DaoManager() {
        setDebug();
    }

    public DaoMaster getDaoMaster() {
        if (sDaoMaster == null) {
            // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
            // rises, so stored rows do not survive an upgrade.
            sHelper = new DaoMaster.DevOpenHelper(MainApplication.context, DB_NAME, null);
            sDaoMaster = new DaoMaster(sHelper.getWritableDatabase());
        }
        return sDaoMaster;
    }

    public DaoSession getDaoSession() {
        if (sDaoSession == null) {
            if (sDaoMaster == null) {
                sDaoMaster = getDaoMaster();
            }
            sDaoSession = sDaoMaster.newSession();
        }
        return sDaoSession;
    }

    public void closeConnection() {
        closeHelper();
        closeDaoSession();
    }

    public void closeHelper() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    public void closeDaoSession() {
        if (sDaoSession != null) {
            // clear empties the session's entity cache before the reference is dropped.
            sDaoSession.clear();
            sDaoSession = null;
        }
        if (sDaoMaster != null) {
            sDaoMaster = null;
        }
    }

    public void setDebug() {
    }
}
