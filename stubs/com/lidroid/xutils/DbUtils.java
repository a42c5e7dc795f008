/*
 * Stand-in for xUtils 2's database helper: keeps annotated records in SQLite, one table per class.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class, long.class, Long.class,
            boolean.class, Boolean.class);
    private static final List<Class<?>> REALS = Arrays.<Class<?>>asList(float.class, Float.class, double.class, Double.class);

    private final SQLiteDatabase db;
    /** Columns (name -> field) of each class whose table has been created. */
    private final Map<Class<?>, Map<String, Field>> tables = new HashMap<Class<?>, Map<String, Field>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * When the class has no table yet, this stub creates the table and returns an empty list,
     * whereas xUtils 2 returns null for a table that does not exist.
     */
    public synchronized <E> List<E> findAll(Class<E> cls) throws DbException {
        List<E> result = new ArrayList<E>();
        Cursor c = null;
        try {
            Map<String, Field> cols = columns(cls);
            Constructor<E> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            c = db.rawQuery("SELECT * FROM " + quote(table(cls)), null);
            while (c.moveToNext()) {
                E entity = ctor.newInstance();
                for (Map.Entry<String, Field> e : cols.entrySet()) {
                    Field f = e.getValue();
                    Object v = read(c, c.getColumnIndexOrThrow(e.getKey()), f.getType());
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(entity, v);
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw e instanceof DbException ? (DbException) e : new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /** INSERT of every column; an auto-increment id left at 0 is generated and written back. */
    public synchronized void save(Object entity) throws DbException {
        try {
            Class<?> cls = entity.getClass();
            StringBuilder names = new StringBuilder(), marks = new StringBuilder();
            List<Object> args = new ArrayList<Object>();
            Field generated = null;
            for (Map.Entry<String, Field> e : columns(cls).entrySet()) {
                Field f = e.getValue();
                Object v = f.get(entity);
                if (isAutoId(f) && ((Number) v).longValue() == 0) {
                    generated = f;
                    continue;
                }
                names.append(args.isEmpty() ? "" : ",").append(quote(e.getKey()));
                marks.append(args.isEmpty() ? "?" : ",?");
                args.add(v);
            }
            long row = execute("INSERT INTO " + quote(table(cls)) + " (" + names + ") VALUES (" + marks + ")", args, true);
            // xUtils 2's save leaves the entity's id field as it was, and only saveBindingId
            // writes the generated id back; this stub writes it back on every save of an
            // auto-increment id left at 0.
            if (generated != null) {
                generated.set(entity, generated.getType() == int.class ? (Object) (int) row : (Object) row);
            }
        } catch (Exception e) {
            throw e instanceof DbException ? (DbException) e : new DbException(e);
        }
    }

    /** UPDATE of the named columns of the row with the entity's id. */
    public synchronized void update(Object entity, String... columnNames) throws DbException {
        try {
            Class<?> cls = entity.getClass();
            Map<String, Field> cols = columns(cls);
            StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table(cls))).append(" SET ");
            List<Object> args = new ArrayList<Object>();
            for (String name : columnNames) {
                Field f = cols.get(name);
                if (f == null) {
                    throw new DbException("no column " + name + " in " + table(cls));
                }
                sql.append(args.isEmpty() ? "" : ",").append(quote(name)).append("=?");
                args.add(f.get(entity));
            }
            Field id = null;
            for (Map.Entry<String, Field> e : cols.entrySet()) {
                if (e.getValue().isAnnotationPresent(Id.class)) {
                    sql.append(" WHERE ").append(quote(e.getKey())).append("=?");
                    id = e.getValue();
                }
            }
            // This stub finds the id only through @Id, whereas xUtils 2 also takes a field named
            // id or _id as the id when no field carries @Id.
            if (id == null) {
                throw new DbException("no @Id in " + cls.getName());
            }
            args.add(id.get(entity));
            execute(sql.toString(), args, false);
        } catch (Exception e) {
            throw e instanceof DbException ? (DbException) e : new DbException(e);
        }
    }

    /** The stored fields of cls and its superclasses by column name; creates the table on first use. */
    private Map<String, Field> columns(Class<?> cls) throws DbException {
        Map<String, Field> cols = tables.get(cls);
        if (cols != null) {
            return cols;
        }
        cols = new LinkedHashMap<String, Field>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table(cls))).append(" (");
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                Id id = f.getAnnotation(Id.class);
                Column column = f.getAnnotation(Column.class);
                String name = id != null ? id.column() : column != null ? column.column() : f.getName();
                f.setAccessible(true);
                sql.append(cols.isEmpty() ? "" : ",").append(quote(name)).append(' ').append(sqlType(f.getType()));
                if (id != null) {
                    sql.append(isAutoId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                if (f.isAnnotationPresent(NotNull.class)) {
                    sql.append(" NOT NULL");
                }
                cols.put(name, f);
            }
        }
        db.execSQL(sql.append(')').toString());
        tables.put(cls, cols);
        return cols;
    }

    private long execute(String sql, List<Object> args, boolean insert) {
        SQLiteStatement st = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.size(); i++) {
                Object v = args.get(i);
                if (v == null) {
                    st.bindNull(i + 1);
                } else if (v instanceof byte[]) {
                    st.bindBlob(i + 1, (byte[]) v);
                } else if (v instanceof Boolean) {
                    st.bindLong(i + 1, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    st.bindDouble(i + 1, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    st.bindLong(i + 1, ((Number) v).longValue());
                } else {
                    st.bindString(i + 1, v.toString());
                }
            }
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) {
            return null;
        } else if (type == String.class) {
            return c.getString(i);
        } else if (type == byte[].class) {
            return c.getBlob(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getLong(i) != 0;
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }

    private static String sqlType(Class<?> type) throws DbException {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (INTEGERS.contains(type)) {
            return "INTEGER";
        } else if (REALS.contains(type)) {
            return "REAL";
        }
        // This stub throws on any other field type, whereas xUtils 2 stores more types, such as
        // Date, short and char, and leaves out a field whose type it cannot convert instead of
        // failing.
        throw new DbException("unsupported column type " + type.getName());
    }

    /** An int or long id without @NoAutoIncrement is generated by SQLite. */
    private static boolean isAutoId(Field f) {
        return f.isAnnotationPresent(Id.class) && !f.isAnnotationPresent(NoAutoIncrement.class)
                && (f.getType() == int.class || f.getType() == long.class);
    }

    private static String table(Class<?> cls) {
        Table t = cls.getAnnotation(Table.class);
        return t != null ? t.name() : cls.getName().replace('.', '_');
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
