/*
 * Opens the package-record database lazily, once per holder instance, which the app supplies.
 */
package unnamed;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.MainApp;

/**
 * Holds the app's package-record database, opened on first use.
 */
public class DatabaseHolder {

    static final String DB_NAME = "packages.db";

    private DbUtils dbUtils;

    public static DatabaseHolder getInstance() {
        return MainApp.getInstance().getComponent(DatabaseHolder.class);
    }

    /**
     * Synchronized so concurrent first calls create only one DbUtils.
     */
    public synchronized DbUtils getDbUtils() {
        if (dbUtils == null) {
            dbUtils = DbUtils.create(MainApp.getInstance(), DB_NAME);
        }
        return dbUtils;
    }
}
