/*
 * Opens the SQLite database that caches ads. On first use it creates a single adinfos table whose
 * text columns mirror the fields of AdInfo.
 */
package nativesdk.ad.adsdkcore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class AvDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "com_av_adsdk.db";
    private static final int VERSION = 1;

    AvDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the only key, so this schema does not force campaign ids to be unique.
        String sql_create = "CREATE TABLE IF NOT EXISTS adinfos ( _id INTEGER PRIMARY KEY, campaign_id TEXT ,pay_out TEXT ,pkg_name TEXT " +
                ",title TEXT ,description TEXT ,clk_url TEXT ,icon TEXT ," +
                "category TEXT ,rating TEXT ,reviewnums TEXT ,installs TEXT " +
                ");";
        db.execSQL(sql_create);
    }

    /**
     * Empty at version 1, so raising VERSION alone leaves an existing table's schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reports whether external storage is mounted; nothing in this class calls it.
     */
    public static boolean isAvailable() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }
}
