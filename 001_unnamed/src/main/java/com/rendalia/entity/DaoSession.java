/*
 * Binds one ExpressionItemDao and one ExpressionPkgInfoDao to a single database session. The
 * constructor clones each DAO's config from the map DaoMaster registered and gives the clone an
 * identity scope of the requested type, so each session caches its entities separately. It then
 * registers each DAO under its entity class.
 */
package com.rendalia.entity;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final ExpressionItemDao expressionItemDao;
    private final ExpressionPkgInfoDao expressionPkgInfoDao;

    private final DaoConfig expressionItemDaoConfig;
    private final DaoConfig expressionPkgInfoDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        expressionItemDaoConfig = daoConfigMap.get(ExpressionItemDao.class).clone();
        expressionItemDaoConfig.initIdentityScope(type);

        expressionPkgInfoDaoConfig = daoConfigMap.get(ExpressionPkgInfoDao.class).clone();
        expressionPkgInfoDaoConfig.initIdentityScope(type);

        // The DAOs receive the cloned configs, so their entity caches are exactly the scopes that
        // clear() empties.
        expressionItemDao = new ExpressionItemDao(expressionItemDaoConfig, this);
        expressionPkgInfoDao = new ExpressionPkgInfoDao(expressionPkgInfoDaoConfig, this);

        registerDao(ExpressionItem.class, expressionItemDao);
        registerDao(ExpressionPkgInfo.class, expressionPkgInfoDao);
    }

    /**
     * Drops cached entity instances from both scopes, so later loads build fresh objects from the
     * database; the rows themselves are untouched.
     */
    public void clear() {
        expressionItemDaoConfig.getIdentityScope().clear();
        expressionPkgInfoDaoConfig.getIdentityScope().clear();
    }

    public ExpressionItemDao getExpressionItemDao() {
        return expressionItemDao;
    }

    public ExpressionPkgInfoDao getExpressionPkgInfoDao() {
        return expressionPkgInfoDao;
    }

}
