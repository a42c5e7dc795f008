/*
 * Defines schema version 3 for the two expression tables and builds the DAO sessions that read and
 * write them. OpenHelper creates both tables when the database file is new. DevOpenHelper handles
 * any version change by dropping and recreating them. The DaoMaster constructor registers both DAO
 * classes, and each newSession call passes that registration map to a DaoSession, which looks the
 * classes up again.
 */
package com.rendalia.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rendalia.ime.MainApp;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import unnamed.ExpressionPrefs;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on existing databases,
	 * which in DevOpenHelper wipes every stored row.
	 */
	public static final int SCHEMA_VERSION = 3;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		ExpressionItemDao.createTable(db, ifNotExists);
		ExpressionPkgInfoDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		ExpressionItemDao.dropTable(db, ifExists);
		ExpressionPkgInfoDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// ifNotExists is false because onCreate only runs for a database that has no schema
			// yet.
			createAllTables(db, false);
		}
	}

	/** Drops all tables on upgrade. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// The stored init-done flag is reset to false before the drop, because the tables come
			// back empty.
			ExpressionPrefs.setInitDone(MainApp.getInstance(), false);
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Both registrations are needed: DaoSession calls clone() on the map entry for each of
		// these classes and would fail on a missing one.
		registerDaoClass(ExpressionItemDao.class);
		registerDaoClass(ExpressionPkgInfoDao.class);
	}

	@Override
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
