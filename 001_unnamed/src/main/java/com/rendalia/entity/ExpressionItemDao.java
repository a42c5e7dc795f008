/*
 * Maps ExpressionItem objects to rows of the SQLite table express for greenDAO. Properties fixes
 * the column positions. The ordinal of each property is its column offset in cursors, and the
 * ordinal plus one is its bind index in statements. createTable, bindValues and both readEntity
 * methods must therefore list the columns in the same order. _queryExpressionPkgInfo_Datas serves
 * the package-to-items relation by selecting the rows whose PKG_ID matches.
 */
package com.rendalia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

public class ExpressionItemDao extends AbstractDao<ExpressionItem, Long> {

    public static final String TABLENAME = "express";

    /**
     * Properties of entity ExpressionItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Example: Code has ordinal 6, so bindValues binds it at index 7 and readEntity reads it
         * at offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PkgID = new Property(1, String.class, "pkgID", false, "PKG_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Hint = new Property(5, String.class, "hint", false, "HINT");
        public final static Property Code = new Property(6, Integer.class, "code", false, "CODE");
        public final static Property AddTime = new Property(7, Long.class, "addTime", false, "ADD_TIME");
    }


    /**
     * Built on first use and then reused; creation is guarded by this DAO's monitor.
     */
    private Query<ExpressionItem> expressionPkgInfo_DatasQuery;

    public ExpressionItemDao(DaoConfig config) {
        super(config);
    }

    public ExpressionItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'express' (...),
        // which does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'express' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PKG_ID' TEXT NOT NULL ," + // 1: pkgID
                "'TYPE' INTEGER," + // 2: type
                "'PATH' TEXT," + // 3: path
                "'TEXT' TEXT," + // 4: text
                "'HINT' TEXT," + // 5: hint
                "'CODE' INTEGER," + // 6: code
                "'ADD_TIME' INTEGER);"); // 7: addTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'express'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ExpressionItem entity) {
        // The statement is reused across entities, so bindings are cleared first; any field
        // skipped below because it is null is then written as SQL NULL, not as the previous
        // entity's value.
        stmt.clearBindings();

        // A null id leaves the key unbound, so SQLite assigns the next AUTOINCREMENT value, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // pkgID must be non-null: the column is NOT NULL, and SQLiteStatement.bindString rejects
        // null.
        stmt.bindString(2, entity.getPkgID());

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }

        // Uses getText, not the raw field, so for emoji entries the TEXT column receives the
        // string converted from code.
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        // The raw hint string is stored, not the parsed hints map.
        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(6, hint);
        }

        Integer code = entity.getCode();
        if (code != null) {
            stmt.bindLong(7, code);
        }

        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(8, addTime);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(ExpressionItem entity, long rowId) {
        // Writes the generated row id into the entity so that later update and delete calls find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExpressionItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls on these entities.
        return true;
    }

    @Override
    public ExpressionItem readEntity(Cursor cursor, int offset) {
        // Goes through the full constructor, which keeps the hint as a raw string; unlike the
        // other readEntity it does not call setHint, so hints stays null.
        ExpressionItem entity = new ExpressionItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // pkgID
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hint
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // code
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // addTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExpressionItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // pkgID is read without a null check because its column is NOT NULL.
        entity.setPkgID(cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // setHint parses the string only when the entity has no hints yet, so re-reading into an
        // existing entity keeps its earlier map.
        entity.setHint(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAddTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Internal query to resolve the "datas" to-many relationship of ExpressionPkgInfo.
     */
    public List<ExpressionItem> _queryExpressionPkgInfo_Datas(String pkgID) {
        // Synchronized so that two threads cannot both build the shared query.
        synchronized (this) {
            if (expressionPkgInfo_DatasQuery == null) {
                QueryBuilder<ExpressionItem> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; its value is set on each call below.
                queryBuilder.where(Properties.PkgID.eq(null));
                expressionPkgInfo_DatasQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // does not race with other threads using the shared template.
        Query<ExpressionItem> query = expressionPkgInfo_DatasQuery.forCurrentThread();
        query.setParameter(0, pkgID);
        return query.list();
    }

}
