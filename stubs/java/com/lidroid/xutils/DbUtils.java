// Stand-in for xUtils 2 (not served from Maven Central): a small working entity store over SQLite; each entity class gets a table of (id, Gson JSON of its non-transient fields); the entity's int/long field "id" (or "_id") is the key and is set on first save.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();
    private final Set<String> createdTables = new HashSet<>();

    private DbUtils(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made per entity class when first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** one instance per database name */
    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils dbUtils = INSTANCES.get(dbName);
        if (dbUtils == null) {
            dbUtils = new DbUtils(context, dbName);
            INSTANCES.put(dbName, dbUtils);
        }
        return dbUtils;
    }

    /** all stored entities of the selector's class; empty when none */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        Field idField = idField(type);
        List<T> result = new ArrayList<>();
        try {
            // Creates the table when it is missing, so a class that was never saved gives an empty
            // list, while xUtils 2 gives null when the entity's table does not exist.
            SQLiteDatabase db = table(type);
            try (Cursor cursor = db.query(tableName(type), new String[]{"id", "json"}, null, null, null, null, "id")) {
                while (cursor.moveToNext()) {
                    T entity = gson.fromJson(cursor.getString(1), type);
                    setId(idField, entity, cursor.getLong(0));
                    result.add(entity);
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    /** updates the row with the entity's id, or inserts it and sets its new id */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        Field idField = idField(type);
        try {
            SQLiteDatabase db = table(type);
            long id = getId(idField, entity);
            ContentValues values = new ContentValues();
            values.put("json", gson.toJson(entity));
            if (id > 0 && db.update(tableName(type), values, "id=?", new String[]{String.valueOf(id)}) > 0) {
                return;
            }
            if (id > 0) {
                values.put("id", id);
            }
            long rowId = db.insertOrThrow(tableName(type), null, values);
            setId(idField, entity, rowId);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** deletes the row with the entity's id; an entity never saved is ignored */
    public synchronized void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        long id = getId(idField(type), entity);
        if (id <= 0) {
            return;
        }
        try {
            table(type).delete(tableName(type), "id=?", new String[]{String.valueOf(id)});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String name = tableName(type);
        if (createdTables.add(name)) {
            // All fields go into one Gson JSON text per row, unlike xUtils 2, which keeps each
            // field in its own column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        }
        return db;
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (String name : new String[]{"id", "_id"}) {
                try {
                    Field field = c.getDeclaredField(name);
                    Class<?> t = field.getType();
                    if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
                        field.setAccessible(true);
                        return field;
                    }
                } catch (NoSuchFieldException ignored) {
                    // try the next name / superclass
                }
            }
        }
        throw new DbException(type.getName() + " has no int/long id field");
    }

    private static long getId(Field field, Object entity) throws DbException {
        try {
            Object value = field.get(entity);
            return value == null ? 0 : ((Number) value).longValue();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setId(Field field, Object entity, long id) throws DbException {
        try {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                field.set(entity, (int) id);
            } else {
                field.set(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
