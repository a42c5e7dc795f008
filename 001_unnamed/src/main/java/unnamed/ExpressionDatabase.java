/*
 * Wraps a greenDAO session over the database named "expression" and offers lookups, inserts and
 * deletes for expression packages (ExpressionPkgInfo) and their items (ExpressionItem).
 * getInstance builds the single instance once. It opens the master and session lazily through the
 * static getters and stores both DAOs on the instance, so every other method assumes getInstance
 * has already run. Packages and items are linked only by a package ID string, so inserts and
 * deletes work on both tables in turn. Package queries call getMItems on each returned package
 * before handing it back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.rendalia.entity.DaoMaster;
import com.rendalia.entity.DaoSession;
import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionItemDao;
import com.rendalia.entity.ExpressionPkgInfo;
import com.rendalia.entity.ExpressionPkgInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ExpressionDatabase {

	/**
	 * Static, like the master and session, so one database connection and session serve the whole
	 * process whatever instance or context asks.
	 */
	private static Context appContext;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	/**
	 * Set once by getInstance and never cleared; its two DAO fields are assigned there and nowhere
	 * else.
	 */
	private static ExpressionDatabase instance;
	private ExpressionPkgInfoDao pkgInfoDao;
	private ExpressionItemDao itemDao;

	private ExpressionDatabase() {
	}

	/**
	 * Opens the writable database only on the first call. Later calls return the cached master
	 * even when given a different context.
	 */
	private static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
					"expression", null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	/**
	 * Creates the master and the session at most once each; nothing in this class resets them. It
	 * is reached from getInstance under that method's lock.
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * Keeps the application context rather than the caller's context, so the static field never
	 * holds a short-lived context passed in.
	 */
	public static synchronized ExpressionDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ExpressionDatabase();

			if (appContext == null) {
				appContext = context.getApplicationContext();
			}

			DaoSession session = getDaoSession(appContext);

			instance.pkgInfoDao = session.getExpressionPkgInfoDao();
			instance.itemDao = session.getExpressionItemDao();
		}
		return instance;
	}
	
	/**
	 * Returns the first row when several items share the path. Returns null for a null or empty
	 * path and when nothing matches.
	 */
	public ExpressionItem queryItemByPath(String path) {
		ExpressionItem item = null;
		if (!TextUtils.isEmpty(path)) {
			QueryBuilder<ExpressionItem> qb = itemDao.queryBuilder();
			qb.where(ExpressionItemDao.Properties.Path.eq(path));
			List<ExpressionItem> data = qb.list();
			if (data != null && data.size() > 0) {
				item = data.get(0);
			}
		}
		return item;
	}

	/**
	 * Returns the first matching package. getMItems is called on every match, not only the one
	 * returned.
	 */
	public ExpressionPkgInfo queryPkgByPkgId(String pkgId) {
		ExpressionPkgInfo pkg = null;
		if (!TextUtils.isEmpty(pkgId)) {
			QueryBuilder<ExpressionPkgInfo> qb = pkgInfoDao.queryBuilder();
			qb.where(ExpressionPkgInfoDao.Properties.PkgID.eq(pkgId));
			List<ExpressionPkgInfo> data = qb.list();
			if (data != null && data.size() > 0) {
				for (ExpressionPkgInfo t : data) {
					t.getMItems();
				}
				pkg = data.get(0);
			}
		}
		return pkg;
	}

	public List<ExpressionPkgInfo> queryAllPkgs() {
		QueryBuilder<ExpressionPkgInfo> qb = pkgInfoDao.queryBuilder();
		List<ExpressionPkgInfo> pkgs = qb.list();

		if (pkgs != null) {
			for (ExpressionPkgInfo t : pkgs) {
				t.getMItems();
			}
		}

		return pkgs;
	}

	/**
	 * Matches on the type column. Example: 5 selects the collect package that ExpressionManager
	 * creates.
	 */
	public List<ExpressionPkgInfo> queryPkgsByType(int type) {
		QueryBuilder<ExpressionPkgInfo> qb = pkgInfoDao.queryBuilder();
		qb.where(ExpressionPkgInfoDao.Properties.Type.eq(type));
		List<ExpressionPkgInfo> pkgs = qb.list();
		for (ExpressionPkgInfo t : pkgs) {
			t.getMItems();
		}

		return pkgs;
	}

	/**
	 * Returns null, not an empty list, both for an empty key and when nothing matches.
	 * hasPkgLocally treats both cases as absent.
	 */
	public List<ExpressionPkgInfo> queryPkgsByKey(String key) {
		List<ExpressionPkgInfo> pkgs = null;
		if (!TextUtils.isEmpty(key)) {
			QueryBuilder<ExpressionPkgInfo> qb = pkgInfoDao.queryBuilder();
			qb.where(ExpressionPkgInfoDao.Properties.Key.eq(key));
			List<ExpressionPkgInfo> data = qb.list();
			if (data != null && data.size() > 0) {
				for (ExpressionPkgInfo t : data) {
					t.getMItems();
				}
				pkgs = data;
			}
		}
		return pkgs;
	}

	/**
	 * Does nothing when pkg is null or the DAOs were never set. Items go in first, in their own
	 * transaction, so if the later package insert fails the items stay stored.
	 */
	public void insertPkg(ExpressionPkgInfo pkg) {
		if (pkg != null && pkgInfoDao != null) {
			List<ExpressionItem> items = pkg.getDatas();
			if (items != null) {
				itemDao.insertInTx(items);
			}
			pkgInfoDao.insert(pkg);
		}
	}

	/**
	 * Deletes in SQL without detaching entities, so item objects already held by the session stay
	 * in memory.
	 */
	public void deleteItemsByPkgId(String pkgId) {
		if (!TextUtils.isEmpty(pkgId)) {
			itemDao.queryBuilder()
					.where(ExpressionItemDao.Properties.PkgID.eq(pkgId)).buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 * Assumes every item belongs to the package of the first item. After the insert, that
	 * package's in-memory list gets the whole batch appended.
	 */
	public void insertItems(List<ExpressionItem> items) {
		if (items == null || items.size() == 0 || itemDao == null) {
			return;
		}
		itemDao.insertInTx(items);
		ExpressionPkgInfo pkg = queryPkgByPkgId(items.get(0).getPkgID());
		if (pkg != null) {
			pkg.addDatas(items);
		}
	}

	/**
	 * Removes the package rows first and then their items, both matched on the same package ID.
	 */
	public synchronized void deletePkg(String pkgId) {
		if (!TextUtils.isEmpty(pkgId)) {
			pkgInfoDao.queryBuilder()
					.where(ExpressionPkgInfoDao.Properties.PkgID.eq(pkgId)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			deleteItemsByPkgId(pkgId);
		}
	}

	/**
	 * Mirrors insertItems. Rows are removed in one transaction, then the same objects are dropped
	 * from the first item's package list when that list is non-empty.
	 */
	public void deleteItems(List<ExpressionItem> items) {
		if (items == null || items.size() == 0 || itemDao == null) {
			return;
		}
		itemDao.deleteInTx(items);
		ExpressionPkgInfo pkg = queryPkgByPkgId(items.get(0).getPkgID());
		if (pkg != null && !pkg.isEmpty()) {
			pkg.getDatas().removeAll(items);
		}
	}

}
