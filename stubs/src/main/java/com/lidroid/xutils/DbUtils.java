/*
 * Entities are written and read with plain SQL and reflection, covering less than xUtils' DbUtils
 * does, as the notes below mark.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces xUtils' DbUtils (outside code that cannot be had): keeps entity objects in an
 * android.database.sqlite database. An entity class names its table with Table; its fields (also
 * inherited ones) marked Id (primary key) or Column are the columns, no others. Tables are created
 * when first written; values always go in as SQL parameters.
 */
public class DbUtils {

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (or creates) the named database in the application's database directory. */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Opens (or creates) the database file dbName in the directory dbDir. */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        File dir = new File(dbDir);
        dir.mkdirs();
        return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
    }

    /** Inserts the entity, or replaces the row that has its primary key. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTableIfNotExist(type);
            ContentValues values = new ContentValues();
            for (Field field : columnFields(type)) {
                Object value = field.get(entity);
                String column = columnName(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else {
                    // A Date or any other non-number value is stored as its toString text, whereas
                    // xUtils stores a Date as its time in milliseconds.
                    values.put(column, value.toString());
                }
            }
            // An Id field holding 0 is stored as key 0, and no key the database generates is
            // written back into the entity, whereas xUtils treats an int or long Id as
            // auto-increment.
            db.insertWithOnConflict(quote(tableName(type)), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The entity whose primary key equals idValue, or null when there is none. */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> found = query(entityType, quote(columnName(idField(entityType))) + "=?",
                new String[] { String.valueOf(idValue) });
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    /** Every row of the selected entity's table, or null when the table does not exist. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // Only the selector's entity type is used: any where clause, order or limit set on it is
        // ignored here, whereas xUtils applies them.
        return (List<T>) query(selector.getEntityType(), null, null);
    }

    /** Removes every row of the entity's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            if (tableExists(entityType)) {
                db.delete(quote(tableName(entityType)), null, null);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
        Cursor cursor = null;
        try {
            if (!tableExists(type)) {
                return null;
            }
            cursor = db.query(quote(tableName(type)), null, where, args, null, null, null);
            List<T> list = new ArrayList<T>();
            List<Field> fields = columnFields(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        return cursor.getString(index);
    }

    private boolean tableExists(Class<?> type) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { tableName(type) });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void createTableIfNotExist(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(type))).append(" (");
        Field id = idField(type);
        boolean first = true;
        for (Field field : columnFields(type)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append(quote(columnName(field))).append(' ').append(sqlType(field.getType()));
            if (field.equals(id)) sql.append(" PRIMARY KEY");
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) return "INTEGER";
        return "TEXT";
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table == null || table.name().length() == 0 ? type.getName().replace('.', '_') : table.name();
    }

    private static String columnName(Field field) {
        Id id = field.getAnnotation(Id.class);
        String name = id != null ? id.column() : field.getAnnotation(Column.class).column();
        return name.length() == 0 ? field.getName() : name;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : columnFields(type)) {
            if (field.isAnnotationPresent(Id.class)) return field;
        }
        // An entity without an Id field is refused, whereas xUtils falls back to a field named id
        // or _id.
        throw new DbException(new IllegalArgumentException("no @Id field in " + type.getName()));
    }

    /** The Id and Column fields of the class and its superclasses, superclass fields first. */
    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(columnFields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class) || field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
