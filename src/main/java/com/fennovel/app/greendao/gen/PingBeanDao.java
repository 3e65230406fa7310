/*
 * Maps PingBean objects to rows of the PING_BEAN SQLite table for greenDAO. createTable and
 * dropTable manage the schema, the two bindValues overloads write an entity into an insert
 * statement's parameters, and readKey and the two readEntity methods rebuild entities from a
 * cursor row. All of these share one column order: the key is cursor offset 0 and parameter 1, and
 * the four text fields follow in Properties order. Adding or reordering a column therefore means
 * changing Properties, the CREATE statement, both binders and both readers together. After an
 * insert, updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.fennovel.app.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fennovel.app.common.greendao.PingBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PING_BEAN". Written by hand in the form that greenDAO's generator gives for the
 * entity PingBean.
 */
public class PingBeanDao extends AbstractDao<PingBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PING_BEAN";

    /** Properties of entity PingBean. */
    public static class Properties {
        /**
         * Ordinal 0 plus the primary-key flag make "_id" the key column. The other ordinals equal
         * the cursor offsets used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Method = new Property(1, String.class, "method", false, "METHOD");
        public final static Property GoogleStatus = new Property(2, String.class, "googleStatus", false, "GOOGLE_STATUS");
        public final static Property Client = new Property(3, String.class, "client", false, "CLIENT");
        public final static Property TrackSolidStatus = new Property(4, String.class, "trackSolidStatus", false, "TRACK_SOLID_STATUS");
    }

    public PingBeanDao(DaoConfig config) {
        super(config);
    }

    public PingBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets the call run against a database that already has the table without
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT and an unbound id, SQLite picks the row id, which
        // updateKeyAfterInsert then copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"PING_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"METHOD\" TEXT," +
                "\"GOOGLE_STATUS\" TEXT," +
                "\"CLIENT\" TEXT," +
                "\"TRACK_SOLID_STATUS\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PING_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PingBean entity) {
        // Statements are reused across inserts, so old bindings are cleared first. A parameter
        // left unbound after clearing is written as NULL, which is how a null id or a null text
        // field is stored.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getMethod());
        bindString(stmt, 3, entity.getGoogleStatus());
        bindString(stmt, 4, entity.getClient());
        bindString(stmt, 5, entity.getTrackSolidStatus());
    }

    /**
     * Skips binding on null so that the cleared parameter stays NULL.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PingBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Text field i is bound to parameter i + 2. For example, the first field goes to parameter
        // 2, right after the key.
        String[] values = {entity.getMethod(), entity.getGoogleStatus(), entity.getClient(), entity.getTrackSolidStatus()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. A NULL key is returned as
        // null, not as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PingBean readEntity(Cursor cursor, int offset) {
        return new PingBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Refreshes an existing object in place, using the same column offsets as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, PingBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMethod(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGoogleStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClient(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTrackSolidStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PingBean entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. Storing it lets later updates and
        // deletes of this same object find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PingBean entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PingBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update these entities by key.
        return true;
    }
}
