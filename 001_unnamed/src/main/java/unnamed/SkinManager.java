/*
 * Manages keyboard skins and keeps the current one. Built-in skins come from spec strings,
 * downloadable skin records come from the database and a remote service, and the selected and
 * current skins are saved as JSON in preferences. Downloads run through PackageDownloadManager,
 * and changes are announced by broadcasts. init must be called first: it stores the context that
 * broadcasts and getSkinFilePath use, schedules a repeating task that restores saved state on its
 * first run and then refreshes the records, and registers the download listener whose success path
 * applies the new skin. Instance state (currentSkin, skinResources, selectedCustomSkins) is mostly
 * read and written under the instance lock, while the static skin lists are caches filled lazily
 * on first use.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.rendalia.ime.MainApp;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Manages skins
 * Provides downloading
 * Provides selection of skin
 * Provides skin changed and removed events
 * 
 * refresh: every 6 hours
 */
public class SkinManager implements AnalyticsTracker2 {
  /**
   * Passed as the type to both addListener and startDownloadFromRequest, so skin downloads reach
   * the listener registered in init. It is a separate value from SKIN_TYPE_DOWN even though both
   * equal 2.
   */
  public static final int DOWNLOAD_TYPE_SKIN = 2;
  static final Logger LOG = LoggerFactory.getLogger("SkinMgr");
  /**
   * Each action is prefixed with the app's package name. These constants are evaluated when the
   * class loads, so MainApp.getInstance() must already return a usable instance by then.
   */
  public static final String ACTION_SKIN_UPDATE = AppUtils.getPackageName(MainApp.getInstance()) + ".SKIN_UPDATE";
  public static final String ACTION_SKIN_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".SKIN_CHANGED";
  public static final String ACTION_SKIN_REMOVED = AppUtils.getPackageName(MainApp.getInstance()) + ".SKIN_REMOVED";
  public static final String ACTION_SKIN_STATE_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".SKIN_STATE_CHANGED";
  public static final String ACTION_SKIN_DOWNLOAD_START = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_SKIN_DOWNLOAD_START";
  public static final String ACTION_SKIN_DOWNLOAD_PROGRESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_SKIN_DOWNLOAD_PROGRESS";
  public static final String ACTION_SKIN_DOWNLOAD_SUCCESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_SKIN_DOWNLOAD_SUCCESS";
  public static final String ACTION_SKIN_DOWNLOAD_FAILED = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_SKIN_DOWNLOAD_FAILED";
  static final String PREF = "skin";
  static final String KEY_CURRENT_SKIN = "current_skin";
  /**
   * Despite its name, this key stores the JSON array of selectedCustomSkins, written by
   * saveSelectedCustomSkins and read by loadSelectedCustomSkins and getPureSkins.
   */
  static final String KEY_PURE_SKINS = "pure_skins";

  /**
   * Values stored in SkinPackage.type; getSkinPosition and isSkinApplied branch on them.
   */
  public static final int SKIN_TYPE_PURE = 0;
  public static final int SKIN_TYPE_CUST = 1;
  public static final int SKIN_TYPE_DOWN = 2;
  /**
   * Lazily filled by getSkinIndexes and rebuilt whenever it has fewer entries than the custom skin
   * list.
   */
  private List<Integer> skinIndexes;
  
  
  


  /**
   * Each spec is one comma-separated string, starting with a name and a logo key and followed by
   * colour values. It is handed whole to the SkinPackage constructor, with its array index as the
   * id.
   */
  public static final String[] PURE_SKIN_SPECS = new String[] {
    "黑,logo_1,#19ffffff,#ffffff,#25292d,#ffffff,#ff2c4f,#1e2324,#ffffff,#282c30,#ffffff,#25292d,#ffffff,#282c30,#282c30,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#E6000000",
    "白,logo_7,#19000000,#606d75,#e3e7ea,#606d75,#ff2c4f,#e1e2e6,#606d75,#5f6c72,#abb2bc,#e3e7ea,#8c9197,#ffffff,#ffffff,#606d75,#00000000,#00000000,#00000000,#00000000,#ffffff,#F336474f"
  };

  /**
   * getPureSkins also uses the first two entries as default pure skins, so reordering this array
   * changes those defaults.
   */
  public static final String[] CUSTOM_SKIN_SPECS = new String[] {
      "红-推荐,logo_1,#19ffffff,#ffffff,#f0587e,#ffffff,#ffffff,#e8466b,#ffffff,#f9708a,#ffffff,#f0587e,#ffffff,#f9708a,#f9708a,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "红-粉红,logo_6,#19c84652,#c84652,#fda9b6,#c84652,#ff2c4f,#f999a5,#c84652,#fdc0c7,#f96980,#fda9b6,#c84652,#fdc0c7,#fdc0c7,#c84652,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "红-正红,logo_1,#19ffffff,#ffffff,#f5444c,#ffffff,#ffffff,#ef3a43,#ffffff,#fe646c,#ffffff,#f5444c,#ffffff,#fe646c,#fe646c,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "红-橘红,logo_1,#19ffffff,#ffffff,#f14b35,#ffffff,#ffffff,#eb4630,#ffffff,#fc5f4e,#ffffff,#f14b35,#ffffff,#fc5f4e,#fc5f4e,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "黄-橘黄,logo_1,#19ffffff,#ffffff,#f38e22,#ffffff,#ff2c4f,#eb8519,#ffffff,#f6993a,#ffffff,#f38e22,#ffffff,#f6993a,#f6993a,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "黄-土黄,logo_1,#19000000,#ffffff,#cb800b,#ffffff,#ff2c4f,#bd7507,#ffffff,#d88d18,#ffffff,#cb800b,#ffffff,#d88d18,#d88d18,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "黄-中黄,logo_1,#19ffffff,#ffffff,#faab10,#ffffff,#ff2c4f,#eaa009,#ffffff,#fcb839,#ffffff,#faab10,#ffffff,#fcb839,#fcb839,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "黄-淡黄,logo_5,#19e19829,#e19829,#fce478,#e19829,#ff2c4f,#f4db67,#e19829,#df9822,#f1d452,#fce478,#e19829,#fcea98,#fcea98,#e19829,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "黄-浅土黄,logo_1,#19000000,#ffffff,#eeb62b,#ffffff,#ff2c4f,#dfa617,#ffffff,#f3c653,#ffffff,#eeb62b,#ffffff,#f3c653,#f3c653,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "黄-芥黄,logo_1,#19ffffff,#ffffff,#bdb143,#ffffff,#ff2c4f,#b7ac39,#ffffff,#cec254,#ffffff,#bdb143,#ffffff,#cec254,#cec254,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "绿-浅绿,logo_2,#19000000,#79a93c,#c8ef9e,#79a93c,#ff2c4f,#b9e38d,#78a93c,#74a933,#c3eb95,#c8f29c,#78a93c,#d9f5bb,#d9f5bb,#78a93c,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "绿-草绿,logo_1,#19000000,#ffffff,#79b62b,#ffffff,#ff2c4f,#6ea722,#ffffff,#95ca58,#ffffff,#79b62b,#ffffff,#95ca58,#95ca58,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "绿-中绿,logo_1,#19000000,#ffffff,#5faf66,#ffffff,#ff2c4f,#56a65f,#ffffff,#71c17a,#ffffff,#5faf66,#ffffff,#71c17a,#71c17a,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "绿-推荐,logo_1,#19000000,#ffffff,#00b38a,#ffffff,#ff2c4f,#01a882,#ffffff,#00c19c,#ffffff,#00b38a,#ffffff,#00c19c,#00c19c,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "绿-粉绿,logo_3,#19000000,#468d87,#90dbc6,#468d87,#ff2c4f,#84d3c0,#468d87,#90dbc6,#7cceb8,#90dbc6,#468d87,#a9e7d8,#a9e7d8,#468d87,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "绿-蓝绿,logo_1,#19000000,#ffffff,#49bfb3,#ffffff,#ff2c4f,#3dbbaf,#ffffff,#61cfc6,#ffffff,#49bfb3,#ffffff,#61cfc6,#61cfc6,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "绿-橄榄绿,logo_1,#19ffffff,#ffffff,#4a6f4d,#ffffff,#ff2c4f,#406543,#ffffff,#56805a,#ffffff,#4a6f4d,#ffffff,#56805a,#56805a,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "绿-墨绿,logo_1,#19ffffff,#ffffff,#10736e,#ffffff,#ff2c4f,#0b6b67,#ffffff,#1b8d85,#ffffff,#0e716c,#ffffff,#1e8b86,#1b8d85,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "蓝-青蓝,logo_1,#19000000,#ffffff,#1aa7bb,#ffffff,#ff2c4f,#159cb0,#ffffff,#2fbdd1,#ffffff,#1aa7bb,#ffffff,#2fbdd1,#2fbdd1,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "蓝-湖蓝,logo_1,#19000000,#ffffff,#183a6a,#ffffff,#ff2c4f,#123462,#ffffff,#264774,#ffffff,#183a6a,#ffffff,#264774,#264774,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "蓝-推荐,logo_1,#19000000,#ffffff,#3193ea,#ffffff,#ff2c4f,#2186e0,#ffffff,#46abf3,#ffffff,#3193ea,#ffffff,#46abf3,#46abf3,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "蓝-淡蓝,logo_4,#19000000,#499dbf,#97d6f5,#499dbf,#ff2c4f,#87c8e8,#499dbf,#2688af,#96d7f3,#97d6f5,#499dbf,#b6e3fa,#b6e3fa,#499dbf,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "蓝-群青,logo_1,#19000000,#ffffff,#1a76cd,#ffffff,#ff2c4f,#116abe,#ffffff,#2e83d3,#ffffff,#1a76cd,#ffffff,#2e83d3,#2e83d3,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "蓝-普兰,logo_1,#19000000,#ffffff,#1eaed3,#ffffff,#ff2c4f,#1aa8ce,#ffffff,#34c2e8,#ffffff,#1eaed3,#ffffff,#34c2e8,#34c2e8,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "蓝-紫罗兰,logo_1,#19000000,#ffffff,#655ed0,#ffffff,#ff2c4f,#5a51c4,#ffffff,#736bd2,#ffffff,#655ed0,#ffffff,#736bd2,#736bd2,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "蓝-紫,logo_1,#19000000,#ffffff,#562696,#ffffff,#ff2c4f,#4c2383,#ffffff,#63369b,#ffffff,#562696,#ffffff,#63369b,#63369b,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
      "红-熟褐,logo_1,#19ffffff,#ffffff,#662335,#ffffff,#ff2c4f,#5b1e2e,#ffffff,#83384d,#ffffff,#662335,#ffffff,#83384d,#83384d,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "红-酒红,logo_1,#19ffffff,#ffffff,#b10b3d,#ffffff,#ffffff,#a3103c,#ffffff,#bd355d,#ffffff,#b10b3d,#ffffff,#bd355d,#bd355d,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000,#000000",
      "红-玫红,logo_1,#19ffffff,#ffffff,#e0338c,#ffffff,#ffffff,#dd2a86,#ffffff,#eb68aa,#ffffff,#e0338c,#ffffff,#eb68aa,#eb68aa,#ffffff,#00000000,#00000000,#00000000,#00000000,#ffffff,#000000",
     
  };
  public static final String[] SPECIAL_SKIN_SPECS = new String[]{
      "粉红的梦,logo_8,#19000000,#ec609c,#33ffffff,#ec609c,#ff2c4f,#e7478a,#ec609c,#00000000,#ffffff,#33ffffff,#ec609b,#00000000,#00000000,#ec609c,#00000000,#00000000,#00000000,#00000000,#ffffff",
      "蔚蓝的海,logo_1,#19ffffff,#ffffff,#33000000,#ffffff,#ff2c4f,#3f77ca,#ffffff,#00000000,#ffffff,#33000000,#ffffff,#00000000,#00000000,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000",
      "蔓延的雾,logo_1,#19ffffff,#ffffff,#33000000,#ffffff,#ff2c4f,#5a3e41,#ffffff,#00000000,#ffffff,#33000000,#ffffff,#00000000,#00000000,#ffffff,#00000000,#00000000,#00000000,#00000000,#000000",
      "秋天的风,logo_9,#19000000,#78554f,#33ffffff,#78554f,#ff2c4f,#835e4c,#78554f,#00000000,#735048,#33ffffff,#78554f,#00000000,#00000000,#78554f,#00000000,#00000000,#00000000,#00000000,#ffffff"
  };
  
  /**
   * Null until init runs; getSkinFilePath dereferences it, so it needs init to have been called.
   */
  Context context;
  
  /**
   * Filled in place rather than replaced. When it is non-empty, getPureSkins and
   * getSelectedCustomSkins hand out this same list, so callers see later changes.
   */
  private List<SkinPackage> selectedCustomSkins = new ArrayList<SkinPackage>();

  /**
   * Static caches shared by every instance. Each is filled once, on first use, from its spec
   * array.
   */
  static final List<SkinPackage> pureSkins = new ArrayList<SkinPackage>();
  static final List<SkinPackage> customSkins = new ArrayList<SkinPackage>();

  static final List<SkinPackage> loadedSkins = new ArrayList<SkinPackage>();

  /**
   * Passed with every broadcast so BroadcastUtils can post through the main looper.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Replaced as a whole through setSkinResources; getSkinResources hands out a copy.
   */
  List<SkinPackageRecord> skinResources = new ArrayList<SkinPackageRecord>();
  /**
   * Initialised through getPureSkins during construction. selectedCustomSkins is declared above
   * and is still empty at that point, so this is the first built-in default. That call may also
   * write the defaults to preferences before init runs.
   */
  SkinPackage currentSkin = getDefaultSkin();

  public static boolean hasDownloadTask(String skinId) {
    // The id is turned into a string with + "", so a null id becomes the key "skin_null".
    return PackageDownloadManager.getInstance().getState(toSkinTaskKey(skinId + "")) != PackageDownloadManager.STATE_NOT_EXIST;
  }

  public static long getDownloadedBytes(String skinId) {
    return PackageDownloadManager.getInstance().getDownloadedSize(toSkinTaskKey(skinId + ""));
  }
  /**
   * Creates a filter when given null, so callers can pass null or an existing filter and register
   * the returned one.
   */
  public static IntentFilter addSkinChangedAction(IntentFilter filter) {
    if (filter == null) filter = new IntentFilter();
    filter.addAction(ACTION_SKIN_CHANGED);
    return filter;
  }

  public static String toSkinTaskKey(String skinId) {
    // Worked example: id "15" gives the key "skin_15". downloadSkin, cancelDownload and the two
    // static lookups above all build their keys here, so they match.
    return "skin_" + skinId;
  }

  public static SkinManager getInstance() {
    return MainApp.getInstance().getComponent(SkinManager.class);
  }

  /**
   * A null list is ignored, so a failed database load keeps the previous records.
   */
  private synchronized void setSkinResources(List<SkinPackageRecord> skins) {
    if(skins != null){
      this.skinResources = skins;
    }
  }

  /**
   * Returns false for a null list or for any failure while serialising or storing. Otherwise it
   * returns whatever PreferenceUtils.putString reports.
   */
  private boolean saveSelectedCustomSkins(List<SkinPackage> skins) {
    boolean b;
    if (skins == null) return false;
    try {
      JSONArray jsons = new JSONArray();
      for (SkinPackage s : skins) {
        jsons.put(s.toJson());
      }
      b = PreferenceUtils.putString(PREF, KEY_PURE_SKINS, jsons.toString());
    } catch (Exception e) {
      LOG.warn("saveSelectedCustomSkin:", e);
      b = false;
    }
    return b;
  }

  private boolean saveCurrentSkin(SkinPackage skin) {
    boolean b;
    try {
      // A null skin throws here, and the catch turns it into false.
      b = PreferenceUtils.putString(PREF, KEY_CURRENT_SKIN, skin.toJson().toString());
    } catch (Exception e) {
      LOG.warn("saveCurrentSkin:", e);
      b = false;
    }
    return b;
  }

  /**
   * Returns null when nothing is stored, when the stored string is empty, or when parsing fails.
   */
  private SkinPackage loadCurrentSkin() {
    SkinPackage r = null;
    try {
      String jsonStr = PreferenceUtils.getString(PREF, KEY_CURRENT_SKIN, null);
      if (!StringUtils.isEmpty(jsonStr)) {
        JSONObject jo = new JSONObject(jsonStr);
        r = new SkinPackage(jo);
      }
    } catch (Exception e) {
      LOG.warn("loadCurrentSkin:", e);
    }
    return r;
  }

  /**
   * Builds the shared static list once, with ids "0", "1", … by position; for example, the third
   * spec gets id "2". It returns that list itself, not a copy.
   */
  public static List<SkinPackage> getCustomSkins() {
    List<SkinPackage> rs;
    if (customSkins.size() > 0) {
      rs = customSkins;
    } else {
      int i = 0;
      for (String spec : CUSTOM_SKIN_SPECS) {
        SkinPackage sp = new SkinPackage(SkinManager.SKIN_TYPE_CUST, Integer.toString(i), spec);
        customSkins.add(sp);
        i++;
      }
      rs = customSkins;
    }
    return rs;
  }

  /**
   * Returns null when the key is absent, which getPureSkins also tests for. An empty stored array
   * gives an empty list. If parsing fails part-way, the entries built so far are returned.
   */
  private List<SkinPackage> loadSelectedCustomSkins() {
    List<SkinPackage> rs = null;
    try {
      String jsonStr = PreferenceUtils.getString(PREF, KEY_PURE_SKINS, null);
      if (jsonStr != null) {
        JSONArray ja = new JSONArray(jsonStr);
        rs = new ArrayList<SkinPackage>(ja.length());
        for (int i = 0; i < ja.length(); i++) {
          JSONObject jo = ja.getJSONObject(i);
          rs.add(new SkinPackage(jo));
        }
      }
    } catch (Exception e) {
      LOG.warn("loadSelectedCustomSkin:", e);
    }
    return rs;
  }

  /// returns -1 if the current skin is not of the given type
  public int getSkinPosition(int type) {
    int ret = -1;
    if (currentSkin != null) {
      // The pure-type index is taken from getPureSkins, which returns the selected list once one
      // exists, not only the two built-in pure specs.
      if (currentSkin.type == type && currentSkin.type == SkinManager.SKIN_TYPE_PURE) {
        ret = SkinPackage.indexOf(getPureSkins(), currentSkin);
      } else if (currentSkin.type == type && currentSkin.type == SkinManager.SKIN_TYPE_CUST) {
        ret = SkinPackage.indexOf(getCustomSkins(), currentSkin);
      } else if (currentSkin.type == type && currentSkin.type == SkinManager.SKIN_TYPE_DOWN && skinResources!=null) {
        ret = -1;
        for (int i = 0; i < skinResources.size(); i++) {
          SkinPackageRecord skin = skinResources.get(i);
          if (skin != null) {
            if(StringUtils.isEqual(currentSkin.id, StringUtils.valueOf(skin.getId()))){
              ret = i;
              break;
            }
          }
        }  
      }
    }
    return ret;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<SkinPackage> getSelectedCustomSkins() {
    return selectedCustomSkins;
  }

  public SkinPackage getDefaultSkin() {
    // After a selection has been saved, this is the first selected skin rather than the first
    // built-in one.
    return getPureSkins().get(0);
  }

  public void refreshSkins() {
    DbUtils db = DatabaseHolder.getInstance().getDbUtils();

    // Records are loaded from the database first, so callers have a list even if the network
    // request fails.
    if(ListUtils.size(this.skinResources)<=0){
      setSkinResources(DownloadableItem.loadAll(db, SkinPackageRecord.class));
    }
    
    try {
      SkinPackageRequest req = new SkinPackageRequest(ImeApiUtils.buildCommonParams(), null);
      SkinPackageInfos res = ImeServiceClient.getInstance().loadSkinPackageInfos(req);
      // The return still runs the finally block, so the list is reloaded and ACTION_SKIN_UPDATE is
      // sent even on failure.
      if (ImeApiUtils.getStatusCode(res) != ConfigStatus.SUCCESS.getValue() || res.getItems()==null) {
        return;
      }
      // Sync is marked only after a successful status with items present.
      StatsTracker.syncFlags.markSkinSynced();
      Vector<SkinBanner> items = res.getItems();

      // Merges the remote items into the records freshly loaded from the database and saves the
      // result.
      DownloadableItem.mergeAndSave(db, items, DownloadableItem.loadAll(db, SkinPackageRecord.class),
          SkinBanner.class, SkinPackageRecord.class);

      // preload images with low count
      for(int i= 0; i<items.size() && i<4;i++){
        // Null items and items without an image URL are skipped. The null listener only warms the
        // image loader's cache.
        SkinBanner item = items.get(i);
        if(item!=null && item.getImageUrl()!=null){
          ImageLoader.getInstance().loadImage(item.getImageUrl(), null);
        }
      }
      
      
    } catch (Exception e) {
      // Failures are only printed, and the finally block below still runs.
      e.printStackTrace();
    }finally{
      // Reloads from the database so the in-memory list reflects the merge that was just saved.
      setSkinResources(DownloadableItem.loadAll(db, SkinPackageRecord.class));
      BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
    }

    
  }
  
  
  @Override
  public void init(Context context) {    
   
    // Stored before scheduling, because the task and the listener both broadcast through this
    // context.
    this.context = context;
    // runs now, then every 6 hours
    MainApp.getInstance().getExecutor().scheduleAtFixedRate(new Runnable() {
      // Makes the restore of saved state happen only on the task's first run. The period passed
      // below is 6 * 3600 * 1000 = 21,600,000.
      boolean started = false;

      @Override
      public void run() {
        // Set to 1 only on the first run and only when the saved skin is of the downloaded type,
        // so later runs skip the reload from disk.
        int mode = 0;

        synchronized (SkinManager.this) {
          if (!started) {
            SkinPackage sp = loadCurrentSkin();
            // A missing or unreadable saved skin leaves the default skin in place.
            if (sp != null) currentSkin = sp;
            List<SkinPackage> ss = loadSelectedCustomSkins();
            // filled in place: the pure grid's adapter holds this list
            if (ss != null) {
              selectedCustomSkins.clear();
              selectedCustomSkins.addAll(ss);
            }
            started = true;
            // The file load below happens outside the lock; only the final assignment takes the
            // lock again.
            if (sp != null && sp.type == SkinManager.SKIN_TYPE_DOWN)
              mode = 1;
          }
        }

        // load skins from db
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        // findByKey below searches skinResources, so the records must be loaded first.
        if(ListUtils.size(skinResources)<=0){
          setSkinResources(DownloadableItem.loadAll(db, SkinPackageRecord.class));
        }
           
        if (mode == 1) {
          try {
            SkinPackageRecord res =  ListUtils.findByKey(skinResources, currentSkin.id, new ListUtils.KeyExtractor<SkinPackageRecord, String>() {
              @Override
              public String getKey(SkinPackageRecord item) {
                return item.getId();
              }
            });
            // If the record is not found, currentSkin keeps the version restored from JSON.
            if (res != null) {
              SkinPackage loaded =
                  SkinPackage.load(SKIN_TYPE_DOWN, StringUtils.valueOf(res.getId()), new File(res.getLocalPath()));
              synchronized (SkinManager.this) {
                currentSkin = loaded;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
       
        // Runs on every tick of the schedule, not only the first one.
        refreshSkins();
      }
    }, 0, 6 * 3600 * 1000);

    // setup download manager
    PackageDownloadManager.getInstance().addListener(DOWNLOAD_TYPE_SKIN, new PackageDownloadManager.DownloadListener(){
      @Override
      public void onStart(PackageDownloadManager.DownloadItem task) {
        // Receivers get the task tag's item id; the stats call gets the record id, or "" when the
        // tag is not a skin record.
        BroadcastUtils.sendBroadcast(context, mainHandler,
            DownloadableItem.withItemId(null, task.tag), ACTION_SKIN_DOWNLOAD_START);
        StatsTracker.featureEvents.logSkinDownloadStart(2, task.tag instanceof SkinPackageRecord ? ((SkinPackageRecord)task.tag).getId() : "");
      }

      @Override
      public void onProgress(PackageDownloadManager.DownloadItem task, long bytesRead) {
        // Carries the bytes read so far together with task.length, so receivers can compute
        // progress.
        BroadcastUtils.sendBroadcast(context, mainHandler,
            DownloadableItem.withProgress(null, task.tag, bytesRead, task.length), ACTION_SKIN_DOWNLOAD_PROGRESS);
      }

      @Override
      public void onFinished(PackageDownloadManager.DownloadItem task, boolean cancelled, String message) {
        // This action is sent on every finish, successful or not. The cancelled flag and message
        // travel in the attached data.
        BroadcastUtils.sendBroadcast(context, mainHandler,
            DownloadableItem.withResult(null, task.tag, cancelled, message), 
            ACTION_SKIN_DOWNLOAD_FAILED);
        // Logs the failure along with the cancelled flag.
        StatsTracker.featureEvents.logSkinDownloadFail(2, task.tag instanceof SkinPackageRecord ? ((SkinPackageRecord)task.tag).getId() : "", cancelled);
      }

      @Override
      public boolean onPostProcess(PackageDownloadManager.DownloadItem task) {      
        // Logs the completed download, then stores the file path on the record.
        // applyDownloadedSkin relies on that path through getLocalPath.
        StatsTracker.featureEvents.logSkinDownloadOk(2, task.tag instanceof SkinPackageRecord ? ((SkinPackageRecord)task.tag).getId() : "");
        
        persistLocalPath(task);
        return true;
      }

      @Override
      public void onSuccess(PackageDownloadManager.DownloadItem task) {
        try {
         
          // Tags that are not skin records fall through, so nothing is applied and no success
          // broadcast is sent.
          if (task.tag instanceof SkinPackageRecord) {
            final SkinPackageRecord res = ((SkinPackageRecord) task.tag);

            synchronized (SkinManager.this) {
              // Runs under the instance lock because skinResources is shared with the scheduled
              // task and other callers.
              res.propagateToSiblings(skinResources);
            }
            // Loads the skin from disk and makes it current, which saves it and sends
            // ACTION_SKIN_CHANGED before the success broadcast below.
            SkinManager.getInstance().applyDownloadedSkin(res);  
            
            // report download
            ImeServiceClient.getInstance().sendStat(ResourceKeys.SKIN, res.getId());

            // Sent only after the skin has been applied, and any exception above skips it.
            BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, task.tag),
                ACTION_SKIN_DOWNLOAD_SUCCESS);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Stores the finished file's local path in the database for skin-record tags and only prints
      // any failure.
      void persistLocalPath(PackageDownloadManager.DownloadItem task) {
        try {
          if (task.tag instanceof SkinPackageRecord) {
            ((SkinPackageRecord) task.tag).updateLocalPath(DatabaseHolder.getInstance().getDbUtils(), task.localPath);
        }} catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
  
  public synchronized void setCurrentSkin(SkinPackage currentSkin) {
    // Null is ignored, so the stored skin and broadcast state stay unchanged.
    if (currentSkin == null) return;
    this.currentSkin = currentSkin;
    // Persists before broadcasting, so receivers that read preferences see the new skin.
    saveCurrentSkin(currentSkin);
    BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_CHANGED);
  }
  
  public boolean isDownloadSkinApplied(){
    // Reads and parses the stored preference each time it is called, rather than looking at the
    // in-memory currentSkin.
    if(loadCurrentSkin()!=null && loadCurrentSkin().type == SkinManager.SKIN_TYPE_DOWN ){
      return true;
    }else{
      return false;
    }
  }
  
  /**
   * Returns false when no record has this id, when it has no deserialised data or header, or when
   * the header's file name is rejected by getSkinFilePath. The listener may be null, as
   * startDownload passes. The task key comes from toSkinTaskKey, so hasDownloadTask and
   * cancelDownload can find it.
   */
  public synchronized boolean downloadSkin(String id, PackageDownloadManager.DownloadListener listener) {

    SkinPackageRecord res = ListUtils.findByKey(this.skinResources, id, new ListUtils.KeyExtractor<SkinPackageRecord, String>() {
      public String getKey(SkinPackageRecord item) {
        return item != null ? item.getId() : null;
      }
    });

    if (res == null || res.getDeserialized()==null)
      return false;
    DictionaryHeader dh = res.getDeserialized().getHeader();
    if(dh==null)return false;

    String skinFilePath = getSkinFilePath(dh.getFileName());
    if (skinFilePath == null) return false;

    PackageDownloadManager.getInstance().startDownloadFromRequest(toSkinTaskKey(id), DOWNLOAD_TYPE_SKIN, skinFilePath, dh, res, listener);
    return true;
  }
  

  /**
   * Applies the skin only when the record is downloaded and SkinPackage.load returns a package.
   * Otherwise it returns false and the current skin is left unchanged.
   */
  public boolean applyDownloadedSkin(SkinPackageRecord skinPackage) {
    if (skinPackage == null)
      return false;

    if (skinPackage.isDownloaded()) {
      SkinPackage as =
          SkinPackage.load(SKIN_TYPE_DOWN, StringUtils.valueOf(skinPackage.getId()), new File(skinPackage.getLocalPath()));
      if (as != null) {
        setCurrentSkin(as);
        return true;
      }
    }
    return false;
  }

  /**
   * context.getDir returns the app's private "skins" directory before the null check runs.
   */
  public String getSkinFilePath(String filename) {
    File skinDir = context.getDir("skins", Context.MODE_PRIVATE);
    if (filename == null) return null;
    try {
      String base = skinDir.getCanonicalPath();
      String target = new File(skinDir, filename).getCanonicalPath();
      // Worked example: "a.zip" resolves to base/a.zip and is accepted, while "../a.zip" resolves
      // outside base and is rejected. Names such as "" or "." resolve to base itself, which lacks
      // the trailing separator, so they are rejected too.
      if (!target.startsWith(base + File.separator)) {
        LOG.warn("getSkinFilePath: rejected file name " + filename);
        return null;
      }
    } catch (IOException e) {
      LOG.warn("getSkinFilePath:", e);
      return null;
    }
    // The path is built from the absolute path, not the canonical one checked above.
    return skinDir.getAbsolutePath() + "/" + filename;
  }
  
  public synchronized List<SkinPackageRecord> getSkinResources() {
    // The copy is taken under the lock, so callers can iterate it while the scheduled task
    // replaces the list.
    return ListUtils.copyOf(this.skinResources);
  }

  public synchronized SkinPackage getCurrentSkin() {
    return currentSkin;
  }

  public synchronized void addSelectedCustomSkin(SkinPackage as) {
    // Only skins found in the custom list can be selected; anything else is ignored without a
    // broadcast.
    if (SkinPackage.indexOf(getCustomSkins(), as) < 0)
      return;
    // An already selected skin is not moved, but the update broadcast is still sent.
    if (selectedCustomSkins.contains(as)) {
      BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
      return;
    }
    ;
    // Trims to at most three entries before the insert, so the list holds at most four afterwards.
    // Worked example: [A,B,C,D] becomes [A,B,C] and then [A,B,X,C]. The insert at index 2 needs at
    // least two entries already in the list, or it throws.
    while (selectedCustomSkins.size() >= 4) {
      selectedCustomSkins.remove(3);
    }
    // insert after the first two entries
    selectedCustomSkins.add(2, as);
    saveSelectedCustomSkins(selectedCustomSkins);
    BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_SKIN_UPDATE);
  }

  public synchronized boolean startDownload(String id) {
    // The same as downloadSkin with no per-call listener; only the listener registered in init
    // receives events.
    return downloadSkin(id, null);
  }

  public boolean isSkinApplied(SkinPackageRecord res) {
    // Because && binds tighter than ?:, the ids are compared only when res is non-null and the
    // current skin is a downloaded one; otherwise the result is false.
    return res != null && currentSkin.type == SKIN_TYPE_DOWN ? StringUtils.isEqual(currentSkin.id, StringUtils.valueOf(res.getId())) : false;
  }

  public List<Integer> getSkinIndexes() {
    // Rebuilt whenever it has fewer entries than the custom list, which includes the first call.
    if (ListUtils.size(skinIndexes) < getCustomSkins().size()) {
      skinIndexes = SkinPackage.toColors(getCustomSkins());
    }
    return skinIndexes;
  }
  

  public synchronized boolean cancelDownload(String id) {
    LOG.debug("skinMgr cancel");
    // Uses the same key format as downloadSkin, so it cancels that task.
    return PackageDownloadManager.getInstance().cancel(toSkinTaskKey(id));
  }
  
  // returns the selected skins, or the defaults: the two pure skins followed by the first two custom skins
  public List<SkinPackage> getPureSkins() {
    List<SkinPackage> ps;
    // Once a selection exists, that list is returned and the built-in defaults are not used.
    if (getSelectedCustomSkins().size() > 0) {
      ps = getSelectedCustomSkins();
    } else {
      if (pureSkins.isEmpty()) {
        int i = 0;
        for (String spec : SkinManager.PURE_SKIN_SPECS) {
          // Worked example: the two pure specs get ids "0" and "1", and the loop below continues
          // with "2" and "3".
          SkinPackage sp = new SkinPackage(SkinManager.SKIN_TYPE_PURE, Integer.toString(i), spec);
          pureSkins.add(sp);
          i++;
        }
        for(int j=0; j<2; j++){
      	  // The first two custom specs are added with the pure type, so getSkinPosition looks them
      	  // up in this list, not in the custom list.
      	  SkinPackage sp = new SkinPackage(SkinManager.SKIN_TYPE_PURE, Integer.toString(i), CUSTOM_SKIN_SPECS[j]);
            pureSkins.add(sp);
            i++;
        }
      }
      // On a first start, with nothing stored yet, these defaults are written under KEY_PURE_SKINS,
      // so they come back as the selected list.
      if (PreferenceUtils.getString(PREF, KEY_PURE_SKINS, null) == null) {
        saveSelectedCustomSkins(pureSkins);
      }
      ps = pureSkins;
    }
    return ps;
  }

  public synchronized boolean removeSkin(String id) {
    SkinPackageRecord res = ListUtils.findByKey(skinResources, id, new ListUtils.KeyExtractor<SkinPackageRecord, String>() {
      public String getKey(SkinPackageRecord item) {
        return item != null ? item.getId() : null;
      }
    });
    // Only records with a stored local path count as removable.
    if (res == null || StringUtils.isEmpty(res.getLocalPath()))
      return false;

    try {
      // Files are deleted before the database record is cleared. A failure in either step returns
      // false and sends no broadcast.
      res.clearLocalFiles();
      res.clearDownload(DatabaseHolder.getInstance().getDbUtils());
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    // broadcast
    BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, res), ACTION_SKIN_REMOVED);
    // The current skin is not changed here, even if it was the one removed.
    return true;
  }
    
}
