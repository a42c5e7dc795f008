/*
 * greenDAO data access for package rows keyed by their text id. Properties gives each column's
 * ordinal and name, createTable and dropTable manage the table, bindValues writes an entity into
 * an insert or update statement, and the two readEntity forms rebuild one from a cursor row.
 * Statement bind indexes are the column ordinals plus one, and cursor reads use the ordinal plus
 * the caller's offset, so column order, Properties, bindValues and readEntity must change
 * together. Entities attached by the base class get this DAO's session.
 */
package com.rendalia.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ExpressionPkgInfoDao extends AbstractDao<ExpressionPkgInfo, String> {

    /**
     * createTable and dropTable spell the table name out in their own SQL strings, so renaming the
     * table means changing this constant and both of those literals.
     */
    public static final String TABLENAME = "express_pkg";

    /**
     * Properties of entity ExpressionPkgInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        // Ordinals follow the 13-argument constructor of ExpressionPkgInfo; the package id is the key.
        public final static Property PkgID = new Property(0, String.class, "pkgID", true, "PKG_ID");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Savepath = new Property(3, String.class, "savepath", false, "SAVEPATH");
        public final static Property Addtime = new Property(4, Long.class, "addtime", false, "ADDTIME");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property IsDelete = new Property(6, Integer.class, "isDelete", false, "IS_DELETE");
        public final static Property Size = new Property(7, Integer.class, "size", false, "SIZE");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property ExpOrder = new Property(9, Integer.class, "expOrder", false, "EXP_ORDER");
        public final static Property Language = new Property(10, String.class, "language", false, "LANGUAGE");
        public final static Property Line = new Property(11, Integer.class, "line", false, "LINE");
        public final static Property Row = new Property(12, Integer.class, "row", false, "ROW");
    }

    /**
     * Kept only so attachEntity can hand the same session to every entity it attaches.
     */
    private DaoSession daoSession;

    public ExpressionPkgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS 'express_pkg' ("
        // and an existing table is left alone; with false the string is empty and SQLite raises an
        // error if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns appear in Properties ordinal order, which bindValues (ordinal + 1) and
        // readEntity (offset + ordinal) both depend on; only PKG_ID is NOT NULL, so every other
        // column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'express_pkg' (" + //
                "'PKG_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: pkgID
                "'KEY' TEXT," + // 1: key
                "'NAME' TEXT," + // 2: name
                "'SAVEPATH' TEXT," + // 3: savepath
                "'ADDTIME' INTEGER," + // 4: addtime
                "'ICON' TEXT," + // 5: icon
                "'IS_DELETE' INTEGER," + // 6: isDelete
                "'SIZE' INTEGER," + // 7: size
                "'TYPE' INTEGER," + // 8: type
                "'EXP_ORDER' INTEGER," + // 9: expOrder
                "'LANGUAGE' TEXT," + // 10: language
                "'LINE' INTEGER," + // 11: line
                "'ROW' INTEGER);"); // 12: row
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'express_pkg'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ExpressionPkgInfo entity) {
        // The statement is reused across entities, and the helpers below skip null values instead
        // of binding NULL, so without clearing, a field that is null now would keep the previous
        // entity's value; a cleared slot is written as NULL.
        stmt.clearBindings();
        // The key is NOT NULL: bindString rejects a null pkgID.
        stmt.bindString(1, entity.getPkgID());
        bindString(stmt, 2, entity.getKey());
        bindString(stmt, 3, entity.getName());
        bindString(stmt, 4, entity.getSavepath());
        // Unboxed only when present; a null addtime leaves slot 5 cleared, so the column gets
        // NULL.
        Long addtime = entity.getAddtime();
        if (addtime != null) {
            stmt.bindLong(5, addtime);
        }
        bindString(stmt, 6, entity.getIcon());
        bindInt(stmt, 7, entity.getIsDelete());
        bindInt(stmt, 8, entity.getSize());
        bindInt(stmt, 9, entity.getType());
        bindInt(stmt, 10, entity.getExpOrder());
        bindString(stmt, 11, entity.getLanguage());
        bindInt(stmt, 12, entity.getLine());
        bindInt(stmt, 13, entity.getRow());
    }

    /**
     * Skips null so the slot keeps the NULL left by clearBindings; binding a null through
     * SQLiteStatement.bindString would throw.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Integer values are widened to long, since SQLite stores every integer column as a 64-bit
     * value; null is skipped as in bindString.
     */
    private static void bindInt(SQLiteStatement stmt, int index, Integer value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    @Override
    protected void attachEntity(ExpressionPkgInfo entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it also gets the session so it can reach
        // related DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected String updateKeyAfterInsert(ExpressionPkgInfo entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowid returned by the insert is
        // ignored.
        return entity.getPkgID();
    }

    @Override
    public String getKey(ExpressionPkgInfo entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getPkgID() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class treat loaded entities as updateable.
        return true;
    }

    @Override
    public ExpressionPkgInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the 13-argument constructor in ordinal order; pkgID is read without a
        // null check because the column is NOT NULL, and every other column maps SQL NULL to a
        // Java null, not to 0 or an empty string.
        return new ExpressionPkgInfo( //
                cursor.getString(offset + 0), // pkgID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // savepath
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // addtime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isDelete
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // size
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // expOrder
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // language
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // line
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // row
        );
    }

    @Override
    public void readEntity(Cursor cursor, ExpressionPkgInfo entity, int offset) {
        // Overwrites every field of an existing entity in the same ordinal order, so a NULL column
        // resets that field to null instead of leaving its old value.
        entity.setPkgID(cursor.getString(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSavepath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddtime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsDelete(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExpOrder(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLanguage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLine(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setRow(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null for a NULL first column, even though the table definition never stores one.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

}
