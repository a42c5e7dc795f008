/*
 * Reads and writes the cached ad table, using campaign id as the lookup key for every change. Each
 * method opens the database through a new AvDatabaseHelper, runs its query or change, and closes
 * it before returning. All methods are static synchronized, so calls from different threads run
 * one at a time. Ads come in through an insert-or-update keyed on campaign id. They go out as a
 * list filtered by category, with installed packages removed and the rest sorted by payout.
 */
package nativesdk.ad.adsdkcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.common.utils.Utils;

public class AvDatabaseUtils {

    /**
     * sort picks the rows: "sortall" takes every row, "sortgame" takes rows whose category
     * contains a hyphen, and any other value takes the rest. By SQL rules a NULL category matches
     * neither LIKE nor NOT LIKE, so such rows appear only under "sortall". sort must not be null.
     * num caps the number of ads returned, and -1 means no cap.
     */
    public static synchronized List<AdInfo> getCacheAdData(Context context, int num,String sort) {
        AvDatabaseHelper adh = new AvDatabaseHelper(context.getApplicationContext());
        SQLiteDatabase db = adh.getWritableDatabase();
        Cursor cursor = null;
        if(sort.equals("sortall")){
            cursor = db.query("adinfos", new String[]{"*"},
                    null, null, null, null, null, null);
        }else if(sort.equals("sortgame")){
            String sql_sel_game = "SELECT  * FROM adinfos where category like '%-%'";
            cursor = db.rawQuery(sql_sel_game, null);
        }else{
            String sql_sel_app = "SELECT  * FROM adinfos where category not like '%-%'";
            cursor = db.rawQuery(sql_sel_app, null);
        }

        if (cursor != null) {
            L.d("getCacheAdData CursorCount: " + cursor.getCount());

            List<AdInfo> ret = new ArrayList<>();

            // Ads whose package is already installed are skipped and do not count toward num.
            HashSet<String> installedApps = Utils.getAllInstalledApps(context);

            cursor.moveToFirst();
            int i = 0;
            int max = num;
            while (!cursor.isAfterLast()) {
                String pkgname = cursor.getString(cursor.getColumnIndex("pkg_name"));
                boolean contains = installedApps.contains(pkgname);
                if (contains) {
                    cursor.moveToNext();
                    continue;
                }

                AdInfo info = new AdInfo();
                info.campaignid        = cursor.getString(cursor.getColumnIndex("campaign_id"));
                info.clkurl            = cursor.getString(cursor.getColumnIndex("clk_url"));
                info.description       = cursor.getString(cursor.getColumnIndex("description"));
                info.payout            = cursor.getString(cursor.getColumnIndex("pay_out"));
                info.pkgname           = pkgname;
                info.title             = cursor.getString(cursor.getColumnIndex("title"));
                info.icon                  = cursor.getString(cursor.getColumnIndex("icon"));
                info.appcategory                  = cursor.getString(cursor.getColumnIndex("category"));
                info.appinstalls           = cursor.getString(cursor.getColumnIndex("installs"));
                info.apprating                  = cursor.getString(cursor.getColumnIndex("rating"));
                info.appreviewnum                  = cursor.getString(cursor.getColumnIndex("reviewnums"));
                ret.add(info);
                cursor.moveToNext();
                // i counts only ads that were added, and it is incremented before the comparison.
                // With num 3 the loop stops right after the third ad is added. With num 0, i is
                // already 1 at the first check, so it never matches and 0 acts like no cap.
                if (max!=-1 && max == ++i) {
                    break;
                }
            }

            db.close();
            cursor.close();

            // Sorting uses AdInfo.compareTo, highest payout first. An exception from a payout that
            // does not parse is swallowed, and the list is still returned.
            try{
                Collections.sort(ret);
            }catch (Exception e){
                // nothing.
            }
            L.d("the data is:", ret);
            return ret;

        } else {
            return null;
        }
    }


    /**
     * Returns true only when a row with this campaign id exists and its stored click URL equals
     * the ad's. When several rows share the id, only the first is checked.
     */
    public static synchronized boolean isAdExists(Context mContext,AdInfo adInfo){
        boolean isExists = false;
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query("adinfos", new String[]{"*"}, "campaign_id=?", new String[]{adInfo.campaignid}, null, null, null);

        if(c!=null && c.getCount()>0) {
            L.d("length: " + c.getCount());
            c.moveToFirst();
            String u1 = c.getString(c.getColumnIndex("clk_url"));
            L.d("u1: " + u1);
            L.d("u2: " + adInfo.clkurl);
            if (u1.equals(adInfo.clkurl)) {
                isExists = true;
            }else{
                isExists = false;
            }
        }
        c.close();
        db.close();

        return isExists;
    }


    /**
     * Looks up the campaign id before writing, so the choice between update and insert reflects
     * the current table. Every row with that id is overwritten; when there is none, one row is
     * inserted. All eleven fields are written each time, null values included.
     */
    public static synchronized void updateAdToDatabase(Context mContext, AdInfo adInfo) {
        L.d("updateAdToDatabase");
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = db.query("adinfos", new String[]{"*"}, "campaign_id=?", new String[]{adInfo.campaignid}, null, null, null);

        boolean isExist = false;
        if(c!=null && c.getCount()>0){
            isExist =true;
        }

        c.close();
        ContentValues cv = new ContentValues();
        cv.put("campaign_id", adInfo.campaignid);
        cv.put("clk_url", adInfo.clkurl);
        cv.put("description", adInfo.description);
        cv.put("pay_out", adInfo.payout);
        String pkgName = adInfo.pkgname;
        L.i("pkgName: " + pkgName);
        cv.put("pkg_name", pkgName);
        cv.put("title", adInfo.title);
        cv.put("icon",adInfo.icon);
        cv.put("category", adInfo.appcategory);
        cv.put("rating", adInfo.apprating);
        cv.put("reviewnums", adInfo.appreviewnum);
        cv.put("installs", adInfo.appinstalls);


        if (isExist) {
            db.update("adinfos", cv, "campaign_id =? ", new String[]{adInfo.campaignid});
        } else {
            db.insert("adinfos", null, cv);
            L.d("insert ad database");
        }

        db.close();
    }


    /**
     * Deletes every row with the ad's campaign id; the number deleted is only logged.
     */
    public static synchronized void removeData(Context mContext, AdInfo info){
        AvDatabaseHelper dbHelper = new AvDatabaseHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int number = db.delete("adinfos", "campaign_id=?", new String[]{info.campaignid});
        L.i("rowNumber: " + number);
        db.close();
    }

}
