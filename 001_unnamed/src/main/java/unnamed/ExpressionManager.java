/*
 * Coordinates the keyboard's expression content: built-in emoji, emotion and collect packages in
 * the local database, downloadable package records for emotions and custom emotions, and user
 * images and composed animations on disk. init stores the context and starts an InitTask on a new
 * thread that seeds the database once. It also schedules a repeating job that rescans the image
 * folders, syncs package records with the server and queues parsing for downloaded packages not
 * yet stored. Parse and delete work runs as BackgroundTask objects on taskQueue, all sharing one
 * fair static lock. Parse tasks submitted before initialization wait in pendingPkgs until
 * onSuccess or onError flushes them.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionPkgInfo;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpressionManager implements InitCallback, AnalyticsTracker2 {
    /**
     * Receives the outcome of a ParsePkgTask from its onPostExecute. Success carries the parsed
     * package along with the download item that named the file.
     */
    public static interface ParseCallback {
        void onParseSuccess(ExpressionPkgInfo pkg, PackageDownloadManager.DownloadItem parseExpItem);

        void onParseError(PackageDownloadManager.DownloadItem parseExpItem);
    }

    /**
     * Told by DeletePkgTask whether the rows for a download key were removed. The key is the
     * prefixed one, for example emotion_ followed by the ID.
     */
    public static interface DeleteCallback {
        void onDeleteSuccess(String pkgKey);

        void onDeleteError(String pkgKey);
    }

    public static interface CollectCallback {

    }

    /**
     * Preference file name under which the selected custom-emotion mask is kept.
     */
    static final String PREF = "expression";


    /**
     * Set in init. Every directory helper reads it, so those helpers need init to have run first.
     */
    Context context;

    /**
     * Notified after a parsed package is stored or a package delete succeeds, so views can reload
     * from the database.
     */
    public static interface PkgChangeListener {
        void onDataChanged();
    }

    /**
     * Created lazily by addChangeListener and null until then, which is why every notifier checks
     * it for null.
     */
    private List<PkgChangeListener> listeners;

    /**
     * Volatile because InitTask, the init callbacks and addPkgTask read and write it from
     * different threads.
     */
    private volatile boolean initialized = false;
    /**
     * addPkgTask swaps in a new dispatcher whenever it gets a non-null listener. Tasks already
     * queued keep the dispatcher, and so the listener, they were built with.
     */
    private ParseCallbackDispatcher parseCallback = new ParseCallbackDispatcher();
    /**
     * Guards flushing pendingPkgs against the pending check in submitDeletePkg. It is a different
     * object from the static lock inside InitTask.
     */
    private final Object initLock = new Object();
    /**
     * Static and fair. Every ParsePkgTask and DeletePkgTask takes it, so package parse and delete
     * work on the database runs one task at a time, in arrival order.
     */
    private static Lock lock = new ReentrantLock(true);
    /**
     * Parse tasks keyed by download key, held while initialization is incomplete. When a key is
     * already present, the first task is kept and later requests are dropped.
     */
    private ConcurrentHashMap<String, BackgroundTask> pendingPkgs = new ConcurrentHashMap<String, BackgroundTask>();
    /**
     * Shared by every DeletePkgTask. A successful delete tells each change listener to reload.
     */
    private DeleteCallback deleteCallback = new DeleteCallback() {

        @Override
        public void onDeleteSuccess(String pkgKey) {
            logger.debug("onDelSucc:" + pkgKey);
            if (listeners != null) {
                for (PkgChangeListener listener : listeners) {
                    listener.onDataChanged();
                }
            }

        }

        @Override
        public void onDeleteError(String pkgKey) {
            logger.debug("onDelError:" + pkgKey);
        }
    };


    /**
     * Always bound to the main looper, whatever thread builds the manager. It is handed to each
     * broadcast call.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Server-backed package records. setExpPkgs replaces the list as a whole under the instance
     * monitor, and readers get copies taken under the same monitor.
     */
    List<EmotionPackageRecord> expPkgs = new ArrayList<EmotionPackageRecord>();
    List<CustomEmotionPackageRecord> customPkgs = new ArrayList<CustomEmotionPackageRecord>();
    /**
     * Built from the bundled assets by initLocalCustomPkgs and sorted by numeric ID, descending.
     */
    List<CustomEmotionPackageRecord> localCustomPkgs = new ArrayList<CustomEmotionPackageRecord>();

    /**
     * Saved PNG images, newest first. Access is guarded by synchronizing on the list itself.
     */
    final List<File> emojiImages = new ArrayList<File>();
    /**
     * Orders by last-modified time, descending. Example: times 200 and 100 put the 200 file first.
     * A null file counts as time 0, so it sorts after any file with a positive time.
     */
    final Comparator<File> newestFirstComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            long time1 = lhs != null ? lhs.lastModified() : 0;
            long time2 = rhs != null ? rhs.lastModified() : 0;
            return time1 == time2 ? 0 : (time1 > time2 ? -1 : 1);
        }
    };
    /**
     * Composed animation files, newest first, guarded by their own monitor and ordered by the same
     * rule as emojiImages.
     */
    final List<File> composedFiles = new ArrayList<File>();
    final Comparator<File> composedNewestFirst = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            long time1 = lhs != null ? lhs.lastModified() : 0;
            long time2 = rhs != null ? rhs.lastModified() : 0;
            return time1 == time2 ? 0 : (time1 > time2 ? -1 : 1);
        }
    };

    /**
     * Maps an extension to an item type: .gif gives 3, .mp4 gives 7, and anything else, including
     * .png, gives 0. The match is case-sensitive, so a name ending in .GIF gets 0.
     */
    private int typeForFileName(String fileName) {
        int type = 0;
        if (fileName.endsWith(".gif")) {
            type = 3;
        } else if (fileName.endsWith(".mp4")) {
            type = 7;
        }
        return type;
    }

    /**
     * Builds the collect package with the fixed ID "2" and type 5 and inserts it with no items.
     * addCollect later files items under the same ID "2". On any exception it clears initialized
     * and returns null.
     */
    private ExpressionPkgInfo createCollectPkg(Context context, ExpressionDatabase em) {
        ExpressionPkgInfo pkgInfo = null;
        try {
            pkgInfo = new ExpressionPkgInfo();
            pkgInfo.setPkgID("2");
            pkgInfo.setName("collect");
            pkgInfo.setIsDelete(0);
            pkgInfo.setType(5);
            pkgInfo.setExpOrder(1);
            pkgInfo.setRow(7);
            pkgInfo.setLine(3);
            pkgInfo.setIcon("drawable://my_sticker_add_default");
            em.insertPkg(pkgInfo);
        } catch (Exception e) {
            logger.debug("initCollectData:init error " + e.toString());
            initialized = false;
            return null;
        }
        return pkgInfo;
    }

    /**
     * Produces log text only. It gives Gson output, the literal "null" for null, and toString when
     * Gson throws.
     */
    static String toJson(Object o) {
        String result;
        try {
            result = (o == null) ? "null" : new Gson().toJson(o);
        } catch (Throwable e) {
            result = o.toString();
        }
        return result;
    }

    /**
     * Builds download keys for emotion packages, for example 12 becomes emotion_12. Parsed
     * packages are stored under this key, so hasPkgLocally and submitDeletePkg must use the same
     * prefix.
     */
    public static String prefixEmotionId(String id) {
        return "emotion_" + id;
    }

    /**
     * Loads type 5 packages through ExpressionPkgLoader and copies the first package's items, so
     * the caller can change the list without touching the package. Returns null when no package
     * exists. A package holding only the placeholder yields an empty list.
     */
    public synchronized static List<ExpressionItem> getEmotionItems() {
        List<ExpressionItem> datas = null;
        List<ExpressionPkgInfo> emotionPkgList = ExpressionPkgLoader.load(MainApp.getInstance(), 5).data.getItems();
        if (emotionPkgList != null && emotionPkgList.size() > 0) {
            ExpressionPkgInfo emotionPkg = emotionPkgList.get(0);
            datas = new ArrayList<>(emotionPkg.getDatas());
        }

        if (datas != null && datas.size() > 0) {
            //delete empty place holder
            datas.remove(0);
        }
        return datas;

    }

    /**
     * Download type codes used both to register the two listeners in init and to label download
     * items, so each listener sees only its own kind.
     */
    public static final int DOWNLOAD_TYPE_EMOTION = 4;
    public static final int DOWNLOAD_TYPE_CUSTOM_EMOTION = 6;
    /**
     * Each action is prefixed with the app's package name and computed when the class loads, so
     * MainApp.getInstance must already return the application by then.
     */
    public static final String ACTION_EMOTION_UPDATE = AppUtils.getPackageName(MainApp.getInstance()) + ".EMOTION_UPDATE";

    public static final String ACTION_EMOTION_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".EMOTION_CHANGED";
    public static final String ACTION_EMOTION_REMOVED = AppUtils.getPackageName(MainApp.getInstance()) + ".EMOTION_REMOVED";
    public static final String ACTION_EMOTION_STATE_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".EMOTION_STATE_CHANGED";
    public static final String ACTION_EMOTION_DOWNLOAD_START = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_EMOTION_DOWNLOAD_START";
    public static final String ACTION_EMOTION_DOWNLOAD_PROGRESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_EMOTION_DOWNLOAD_PROGRESS";
    public static final String ACTION_EMOTION_DOWNLOAD_SUCCESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_EMOTION_DOWNLOAD_SUCCESS";
    public static final String ACTION_EMOTION_DOWNLOAD_FAILED = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_EMOTION_DOWNLOAD_FAILED";

    /**
     * The same string as ACTION_EMOTION_UPDATE, so a receiver for one also receives the other.
     */
    public static final String ACTION_CUSTOM_EMOTION_UPDATE = ACTION_EMOTION_UPDATE;

    public static final String ACTION_CUSTOM_EMOTION_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".CUSTOM_EMOTION_CHANGED";
    public static final String ACTION_CUSTOM_EMOTION_REMOVED = AppUtils.getPackageName(MainApp.getInstance()) + ".CUSTOM_EMOTION_REMOVED";
    public static final String ACTION_CUSTOM_EMOTION_STATE_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".CUSTOM_EMOTION_STATE_CHANGED";
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_START = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_CUSTOM_EMOTION_DOWNLOAD_START";
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS";
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS";
    public static final String ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED";

    /**
     * Runs parse, delete and send tasks. Each task does its work in doInBackground and reports
     * through onPostExecute.
     */
    private BackgroundExecutor taskQueue = new BackgroundExecutor();


    /**
     * Searches a copy of the record list by the bare record ID, without the emotion_ prefix.
     * Returns null for an empty ID or when nothing matches.
     */
    public EmotionPackageRecord findExpressionPkg(String id) {
        List<EmotionPackageRecord> pkgs = getExpPkgs();
        if (pkgs != null && !TextUtils.isEmpty(id)) {
            return ListUtils.findByKey(pkgs, id, new ListUtils.KeyExtractor<EmotionPackageRecord, String>() {
                @Override
                public String getKey(EmotionPackageRecord emotionPackageRecord) {
                    return emotionPackageRecord.getId();
                }
            });
        }
        return null;
    }

    /**
     * Wraps the absolute path in the image loader's file scheme and passes the item to the send
     * helper for the current editor. The item type comes from the unwrapped path's extension.
     */
    private void sendFile(EditorInfo ed, ShareCallback textCommitter, File file) {
        if (ed == null || textCommitter == null || file == null) {
            logger.debug("param error");
            return;
        }
        ExpressionItem item = new ExpressionItem();
        String path = file.getAbsolutePath();
        item.setPath(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()));
        item.setType(typeForFileName(path));
        imeHelper.sendExpression(appContext, item, ed, textCommitter);
    }

    /**
     * Turns each asset under custom_emotions named name--id or name--id--nameId into a local
     * package record. When DownloadableItem.create succeeds, the record gets ID "-" plus the id
     * and joins the new local list. When create returns null, the asset is instead copied into the
     * custom emotion folder if needed and merged into the database records.
     */
    private void initLocalCustomPkgs(DbUtils db) throws DbException, IOException {
        AssetManager assets = context.getResources().getAssets();
        List<CustomEmotionPackageRecord> dbItems = null;
        final ListUtils.KeyExtractor<CustomEmotionPackageRecord, String> keyExtr
                = new ListUtils.KeyExtractor<CustomEmotionPackageRecord, String>() {

            @Override
            public String getKey(CustomEmotionPackageRecord o) {
                return null != o ? o.getId() : null;
            }
        };
        List<CustomEmotionPackageRecord> newLocalItems = new ArrayList<CustomEmotionPackageRecord>();
        // assets.list returns only the direct children of the folder.
        for (String fileName : assets.list("custom_emotions")) {
            if (StringUtils.isEmpty(fileName)) {
                continue;
            }
            // Example: "Cats--12--cats_title" gives the name cats, the id 12 and the local name ID
            // cats_title. A name without "--" yields one part and is skipped.
            String[] parts = fileName.split("--");
            if (parts == null || parts.length < 2) {
                continue;
            }

            String name = parts[0].toLowerCase(Locale.US);
            String id = parts[1].toUpperCase(Locale.US);
            String i18nNameId = parts.length >= 3 ? parts[2] : "";
            String assetPath = "custom_emotions/" + fileName;
            String url = "assets://" + assetPath;
            DictionaryHeader dictionaryHeader = new DictionaryHeader("0", url, name, 100L, System.currentTimeMillis(), 0);

            // parseInt throws on a non-numeric id. The exception leaves this method,
            // syncEmotionData logs it, no later asset is processed and localCustomPkgs keeps its
            // old value.
            EmotionPackageInfo items = new EmotionPackageInfo(Integer.parseInt(id), null, "emotion1", null, 0.0, ClientTypes.DEFAULT.getValue(), 0, 0, dictionaryHeader, null);
            CustomEmotionPackageRecord localPkg = DownloadableItem.create(items, CustomEmotionPackageRecord.class);
            if (null != localPkg) {
                // The stored ID is "-" plus the id, for example -12. The sort below parses it back
                // as the number -12.
                localPkg.setId("-" + id);
                localPkg.setLocalNameId(i18nNameId);
                localPkg.setLocalPath(dictionaryHeader.getLocalPath());
                newLocalItems.add(localPkg);
            }


            // Reached only when create returned null. The database record for this id is checked,
            // and the asset is installed when the record is missing or has no local files.
            if (null == localPkg) {
                if (null == dbItems) {
                    dbItems = DownloadableItem.loadAll(db, CustomEmotionPackageRecord.class);
                }
                // dbItems is loaded on first need and reloaded after each merge, so later assets
                // see the records that earlier ones added.
                CustomEmotionPackageRecord dbItem = ListUtils.findByKey(dbItems, id, keyExtr);
                if (null == dbItem || !dbItem.existsLocally()) {
                    long length = 0;
                    String localPath = getCustomEmotionDir(name);
                    File dstFile = new File(localPath);
                    // Copies into a .tmp sibling and renames it, so the destination name appears
                    // only after a full copy. The finally block removes the temp file whether or
                    // not the rename happened.
                    File tmpFile = new File(dstFile.getPath() + ".tmp");
                    if (!dstFile.exists()) {
                        InputStream in = null;
                        FileOutputStream out = null;
                        try {
                            in = assets.open(assetPath);
                            out = new FileOutputStream(tmpFile);
                            length = IoUtils.copy(in, out, 32768);
                            tmpFile.renameTo(dstFile);
                            logger.info("initLocalCustomEmotionPackages copy file:" + assetPath);
                        } finally {
                            IoUtils.closeQuietly(in);
                            IoUtils.closeQuietly(out);
                            FileUtils.deleteFile(tmpFile);
                        }
                    }

                    // length stays 0 when the destination already existed, because no copy was
                    // made.
                    dictionaryHeader.setLength(length);
                    List<EmotionPackageInfo> newInfos = new Vector<EmotionPackageInfo>(1);
                    newInfos.add(items);
                    DownloadableItem.mergeAndSave(db, newInfos, dbItems, EmotionPackageInfo.class,
                            CustomEmotionPackageRecord.class);
                    logger.info("initLocalCustomEmotionPackages updateRecordList:" + toJson(items));
                    dbItems = DownloadableItem.loadAll(db, CustomEmotionPackageRecord.class);
                    dbItem = ListUtils.findByKey(dbItems, id, keyExtr);
                    if (null != dbItem) {
                        // Points the stored record at a folder named by its MD5 inside the custom
                        // emotion directory.
                        dbItem.updateLocalPath(db, getCustomEmotionDir(dbItem.getMd5()));
                        logger.info("initLocalCustomEmotionPackages onPackageDownloadSuccess:" + toJson(dbItem));
                    }
                }
            }
        }


        // Sorts by numeric ID, descending: -3 comes before -12 because -3 is larger. The swap
        // happens under the instance monitor, the same one getLocalCustomPkgs copies under.
        synchronized (this) {
            Collections.sort(newLocalItems, new Comparator<CustomEmotionPackageRecord>() {
                public int compareIds(CustomEmotionPackageRecord lhs, CustomEmotionPackageRecord rhs) {
                    int lid = Integer.parseInt(lhs.getId());
                    int rid = Integer.parseInt(rhs.getId());
                    return lid == rid ? 0 : (lid > rid ? -1 : 1);
                }

                @Override
                public int compare(CustomEmotionPackageRecord object1,
                                   CustomEmotionPackageRecord object2) {
                    return compareIds(object1, object2);
                }
            });
            localCustomPkgs = newLocalItems;
        }
    }

    /**
     * Seeds package "06" with one text item per entry of EmojiTable.emoticons, with both the
     * package and its items of type 2, which sendItem commits as plain text. Add times step by
     * 1000 per item: now, now + 1000, now + 2000, and so on. An exception clears initialized.
     */
    private void initEmotionsData(ExpressionDatabase em) {
        try {
            String[] emotions = EmojiTable.emoticons;
            int count = emotions.length;
            if (count > 0) {
                ExpressionPkgInfo emotionPkg = new ExpressionPkgInfo();
                emotionPkg.setPkgID("06");
                emotionPkg.setName("Emotion");
                emotionPkg.setIsDelete(0);
                emotionPkg.setType(2);
                emotionPkg.setExpOrder(8);
                emotionPkg.setRow(6);
                emotionPkg.setLine(3);
                emotionPkg.setIcon("drawable://icon_emoji");

                List<ExpressionItem> items = new ArrayList<ExpressionItem>();
                for (int i = 0; i < count; i++) {
                    ExpressionItem item = new ExpressionItem();
                    item.setAddTime(System.currentTimeMillis() + i * 1000);
                    item.setPkgID("06");
                    item.setType(2);
                    item.setText(emotions[i]);
                    items.add(item);
                }
                emotionPkg.setDatas(items);
                em.insertPkg(emotionPkg);
            }
        } catch (Exception e) {
            logger.debug("initEmotionsData:init error " + e.toString());
            initialized = false;
        }
    }

    private void setInitialized(ExpressionDatabase em, Context context) {
        initialized = true;
    }

    /**
     * A null argument is ignored, so a failed load keeps the previous records.
     */
    private synchronized void setExpPkgs(List<EmotionPackageRecord> expPkgs) {
        if (expPkgs != null) {
            this.expPkgs = expPkgs;
        }
    }

    private synchronized void setCustomPkgs(List<CustomEmotionPackageRecord> customPkgs) {
        if (customPkgs != null) {
            this.customPkgs = customPkgs;
        }
    }

    /**
     * Items with no key are dropped. After initialization the parse is queued at once. Before it,
     * the task waits in pendingPkgs, and a second request for a key already waiting is ignored.
     */
    private synchronized void addPkgTask(PackageDownloadManager.DownloadItem item, ParseCallback listener) {
        if (item == null || TextUtils.isEmpty(item.key)) {
            return;
        }
        if (listener != null) {
            parseCallback = new ExpressionManager.ParseCallbackDispatcher();
        }
        logger.debug("addEmotionPkg:" + initialized);
        if (initialized) {
            ParsePkgTask task = new ParsePkgTask(item, parseCallback.setCallback(listener), lock);
            taskQueue.execute(task);
        } else {
            // queued until initialization finishes
            logger.debug("isInit=false:addEmotionPkg");
            BackgroundTask task = pendingPkgs.get(item.key);
            if (task == null) {
                task = new ParsePkgTask(item, parseCallback.setCallback(listener), lock);
                pendingPkgs.put(item.key, task);
            }
        }

    }

    /**
     * Recognizes a composed media file by a name made only of digits, which is how
     * composeFromBitmaps names them. Example: /dir/12345 passes, /dir/12345.gif does not. Only the
     * part after the last slash is tested.
     */
    public static boolean isMediaFile(String file) {
        if (file == null) return false;
        int slashPos = file.lastIndexOf("/");
        if (slashPos >= 0) {
            file = file.substring(slashPos + 1, file.length());
        }
        return StringUtils.isNumeric(file);
    }

    /**
     * For each record DownloadableItem.getAvailable returns, checks whether the database holds a
     * package under its emotion_ key. If not, it builds a download item from the record's stored
     * local path, URL, MD5 and length and queues it for parsing.
     */
    private void addExpPkgsToDownload() {
        List<EmotionPackageRecord> pkgs = DownloadableItem.getAvailable(getInstance().getExpPkgs());
        if (!ListUtils.isEmpty(pkgs)) {
            for (EmotionPackageRecord item : pkgs) {
                if (!hasPkgLocally(prefixEmotionId(item.getId()))) {
                    PackageDownloadManager.DownloadItem dlItem = new PackageDownloadManager.DownloadItem(prefixEmotionId(item.getId()), DOWNLOAD_TYPE_EMOTION,
                            item.getLocalPath(), item.getUrl(), item.getMd5(), item.getLength(), null);
                    getInstance().addPkgTask(dlItem, null);
                }

            }
        }
    }


    /**
     * Same as addExpPkgsToDownload, but for custom records, using the custom_emotion_ prefix and
     * download type 6.
     */
    private void addCustomPkgsToDownload() {
        List<CustomEmotionPackageRecord> pkgs = DownloadableItem.getAvailable(getInstance().getCustomPkgs());
        if (!ListUtils.isEmpty(pkgs)) {
            for (CustomEmotionPackageRecord item : pkgs) {
                if (!hasPkgLocally(prefixCustomEmotionId(item.getId()))) {
                    PackageDownloadManager.DownloadItem dlItem = new PackageDownloadManager.DownloadItem(prefixCustomEmotionId(item.getId()), DOWNLOAD_TYPE_CUSTOM_EMOTION,
                            item.getLocalPath(), item.getUrl(), item.getMd5(), item.getLength(), null);
                    getInstance().addPkgTask(dlItem, null);
                }

            }
        }
    }

    /**
     * Example: 7 becomes custom_emotion_7. It must match the key used by hasPkgLocally and
     * submitDeletePkg for custom packages.
     */
    public static String prefixCustomEmotionId(String id) {
        return "custom_emotion_" + id;
    }

    /**
     * Seeds the emoji, collect and emotion packages in that order, then stores the done flag in
     * preferences so later InitTask runs skip seeding. The flag written is isInitialized(), which
     * is true here because it was just set.
     */
    private void initInnerPkgs(Context context) {
        long begin = System.currentTimeMillis();
        logger.debug("start parse iner pkg");
        ExpressionDatabase em = ExpressionDatabase.getInstance(context);
        initEmojiData(em);
        createCollectPkg(context, em);
        initEmotionsData(em);
        setInitialized(em, context);

        initialized = true;
        // set flag -- init finished
        ExpressionPrefs.setInitDone(context, isInitialized());
        logger.debug("end parse iner pkg total time=" + (System.currentTimeMillis() - begin) + "ms init " + isInitialized());
    }

    /**
     * Walks EMOJI_SUB_TYPES in order and creates one type 0 package for each sub type that has
     * data, using the sub type as its ID. The order counts only created packages, so sub types A,
     * B and C with B missing get orders 0 and 1 for A and C. An exception stops the loop and
     * clears initialized.
     */
    private void initEmojiData(ExpressionDatabase em) {
        try {
            HashMap<String, Integer[]> emojiData = ExpressionPkgInfo.EMOJI_DEFAULT_SUB_DATA;
            String[] subTypes = ExpressionPkgInfo.EMOJI_SUB_TYPES;
            int order = 0;
            for (String subType : subTypes) {
                if (emojiData.containsKey(subType)) {
                    Integer[] datas = emojiData.get(subType);

                    ExpressionPkgInfo pkg = new ExpressionPkgInfo();
                    pkg.setPkgID(subType);
                    pkg.setName("emoji" + subType);
                    pkg.setIsDelete(0);
                    pkg.setType(0);
                    pkg.setExpOrder(order);
                    pkg.setRow(7);
                    pkg.setLine(3);
                    pkg.setIcon("drawable://icon_emoji");

                    List<ExpressionItem> items = new ArrayList<ExpressionItem>();
                    for (Integer data : datas) {
                        items.add(new ExpressionItem(data.intValue(), 1, pkg.getPkgID()));
                    }
                    pkg.setDatas(items);
                    em.insertPkg(pkg);
                    order++;
                }
            }
        } catch (Exception e) {
            logger.debug("ininEmojiData:init error " + e.toString());
            initialized = false;
        }

    }


    /**
     * Context.getDir creates the private folder when it is missing, so callers can write into the
     * returned path directly.
     */
    public String getImageDir() {
        return context.getDir("custom_emotion_images", 0).getAbsolutePath();
    }

    public String getComposedDir() {
        return context.getDir("custom_composed_emotions", 0).getAbsolutePath();
    }

    /**
     * Names the PNG after the current time in milliseconds, writes it to a .tmp file and renames
     * it. It then puts the file at the front of emojiImages to keep newest-first order. Any
     * failure returns null, and the finally block removes the temp file in every case.
     */
    public File saveBitmap(Bitmap bitmap) {
        String path = getImageDir() + "/" + System.currentTimeMillis() + ".png";
        File dstFile = new File(path);
        File tmpFile = new File(path + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    fos);
            fos.close();
            tmpFile.renameTo(dstFile);
            synchronized (emojiImages) {
                emojiImages.add(0, dstFile);
            }
            return dstFile;
        } catch (Throwable t) {
            // ignored
        } finally {
            IoUtils.closeQuietly(fos);
            FileUtils.deleteFile(tmpFile);
        }
        return null;
    }

    /**
     * The output name is the current time in milliseconds with no extension, which is the form
     * isMediaFile and refreshComposedList look for. Returns null when composer is null or
     * saveAsZip fails or throws.
     */
    public File composeFromBitmaps(AnimationPackage composer, Bitmap... bitmaps) {
        if (composer == null) {
            return null;
        }
        String path = getComposedDir() + "/" + System.currentTimeMillis();
        File dstFile = new File(path);
        try {
            if (composer.saveAsZip(path, bitmaps)) {
                synchronized (composedFiles) {
                    composedFiles.add(0, dstFile);
                }
                return dstFile;
            }
        } catch (Throwable t) {
            // ignored
        }

        return null;
    }

    /**
     * Accepts only digit-named composed files. An existing .mp4 beside the source is returned as
     * is. Otherwise the given composer is reused only if it was loaded from this same path; any
     * other composer is replaced by loading the file afresh.
     */
    public File toMp4File(File videoFile, AnimationPackage composer) {
        if (videoFile == null || !isMediaFile(videoFile.getAbsolutePath())) {
            return null;
        }

        File dstFile = new File(videoFile.getAbsolutePath() + ".mp4");
        if (dstFile.exists() && dstFile.isFile()) {
            return dstFile;
        }

        File composerFile = null;
        if (composer != null) {
            composerFile = composer.getFile();
        }

        AnimationPackage localComposer = composer;
        if (composerFile == null ||
                !TextUtils.equals(composerFile.getAbsolutePath(), videoFile.getAbsolutePath())) {
            localComposer = AnimationPackage.loadPackage(1, "0",
                    videoFile, "");
        }

        if (localComposer.saveAsMp4(dstFile.getAbsolutePath())) {
            return dstFile;
        }

        return null;
    }

    /**
     * Same flow as toMp4File, producing a .gif beside the source.
     */
    public File toGifFile(File videoFile, AnimationPackage composer) {
        if (videoFile == null || !isMediaFile(videoFile.getAbsolutePath())) {
            return null;
        }

        File dstFile = new File(videoFile.getAbsolutePath() + ".gif");
        if (dstFile.exists() && dstFile.isFile()) {
            return dstFile;
        }

        File composerFile = null;
        if (composer != null) {
            composerFile = composer.getFile();
        }

        AnimationPackage localComposer = composer;
        if (composerFile == null ||
                !TextUtils.equals(composerFile.getAbsolutePath(), videoFile.getAbsolutePath())) {
            localComposer = AnimationPackage.loadPackage(1, "0",
                    videoFile, "");
        }

        if (localComposer.saveAsGif(dstFile.getAbsolutePath())) {
            return dstFile;
        }

        return null;
    }

    /**
     * Deletes only regular files directly inside the image folder; a path elsewhere is ignored.
     * The list entry is matched by absolute path, and all errors are swallowed.
     */
    public void deleteImageFile(File file) {
        try {
            if (file == null || !file.exists() || !file.isFile() || !getImageDir().equals(file.getParent())) {
                return;
            }

            file.delete();

            synchronized (emojiImages) {
                for (File f : emojiImages) {
                    if (f != null && TextUtils.equals(f.getAbsolutePath(), file.getAbsolutePath())) {
                        emojiImages.remove(f);
                        break;
                    }
                }
            }
        } catch (Throwable tr) {
            // ignored
        }
    }

    /**
     * Also removes the .mp4 and .gif that toMp4File and toGifFile may have made beside the same
     * file.
     */
    public void deleteComposedFile(File file) {
        try {
            if (file == null || !file.exists() || !file.isFile() || !getComposedDir().equals(file.getParent())) {
                return;
            }

            FileUtils.deleteFile(file);
            FileUtils.deleteFile(new File(file.getAbsolutePath() + ".mp4"));
            FileUtils.deleteFile(new File(file.getAbsolutePath() + ".gif"));
            synchronized (composedFiles) {
                for (File f : composedFiles) {
                    if (f != null && TextUtils.equals(f.getAbsolutePath(), file.getAbsolutePath())) {
                        composedFiles.remove(f);
                        break;
                    }
                }
            }
        } catch (Throwable tr) {
            // ignored
        }
    }

    /**
     * Set from the same context as context in init. Before that it is null, and an InitTask built
     * with a null context returns without calling its callback.
     */
    private Context appContext;

    /**
     * Looked up through the app's component registry on each call instead of being held in a
     * static field.
     */
    public static ExpressionManager getInstance() {
        return MainApp.getInstance().getComponent(ExpressionManager.class);
    }

    /**
     * Queues every waiting parse task and empties the map under initLock, the same lock
     * submitDeletePkg takes before it checks the map.
     */
    private void flushPendingTasks() {
        synchronized (initLock) {

            if (pendingPkgs != null && !pendingPkgs.isEmpty()) {
                Set<String> keys = pendingPkgs.keySet();
                for (String key : keys) {
                    taskQueue.execute(pendingPkgs.get(key));
                }
                pendingPkgs.clear();
            }
        }
    }

    public void deleteEmotionFile(String file) {
        deleteImageFile(new File(file));
    }

    /**
     * Must run before the directory, send and collect helpers, which use the contexts set here. It
     * starts initialization through addInitCallback with the manager as the callback, schedules
     * the refresh-and-sync job starting at once, and registers one download listener per download
     * type.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        this.appContext = context;
        this.imeHelper = new ThirdExpSendHelper();
        imeHelper.init(appContext);
        addInitCallback(this);

        // The order inside the job matters: syncEmotionData reloads the record lists that the two
        // download steps then read.
        MainApp.getInstance().getExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                refreshImageList();
                refreshComposedList();
                syncEmotionData();
                addExpPkgsToDownload();
                addCustomPkgsToDownload();
            }
        }, 0L, 21600000L);

        // For emotion downloads, start, progress and finish events each become a broadcast plus a
        // statistics event. onPostProcess stores the download path on the record. onSuccess then
        // copies the state to matching records, broadcasts success and queues a parse of the file.
        PackageDownloadManager.getInstance().addListener(ExpressionManager.DOWNLOAD_TYPE_EMOTION, new PackageDownloadManager.DownloadListener() {
            @Override
            public void onStart(PackageDownloadManager.DownloadItem item) {
                EmotionPackageRecord record = (item.tag instanceof EmotionPackageRecord) ? (EmotionPackageRecord) item.tag : null;

                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, item.tag), ACTION_EMOTION_DOWNLOAD_START);
                StatsTracker.featureEvents.logEmojiDownloadStart(
                        item.tag instanceof EmotionPackageRecord ? ((EmotionPackageRecord) item.tag).getId() : "");
            }

            @Override
            public void onProgress(PackageDownloadManager.DownloadItem item, long bytes) {
                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withProgress(null, item.tag, bytes, item.length), ACTION_EMOTION_DOWNLOAD_PROGRESS);
            }

            @Override
            public void onFinished(PackageDownloadManager.DownloadItem item, boolean cancelled, String error) {
                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, item.tag), ACTION_EMOTION_DOWNLOAD_FAILED);
                StatsTracker.featureEvents.logEmojiDownloadFail(
                        item.tag instanceof EmotionPackageRecord ? ((EmotionPackageRecord) item.tag).getId() : "",
                        cancelled);
            }

            @Override
            public boolean onPostProcess(PackageDownloadManager.DownloadItem item) {
                StatsTracker.featureEvents.logEmojiDownloadOk(
                        item.tag instanceof EmotionPackageRecord ? ((EmotionPackageRecord) item.tag).getId() : "");
                updateEmotionLocalPath(item);
                return true;
            }

            // Exceptions from the database update are printed and swallowed, so onPostProcess
            // still returns true.
            void updateEmotionLocalPath(PackageDownloadManager.DownloadItem item) {
                try {
                    if (item.tag instanceof EmotionPackageRecord) {
                        ((EmotionPackageRecord) item.tag).updateLocalPath(DatabaseHolder.getInstance().getDbUtils(), item.localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(PackageDownloadManager.DownloadItem item) {
                try {
                    if (item.tag instanceof EmotionPackageRecord) {
                        EmotionPackageRecord record = (EmotionPackageRecord) item.tag;
                        // Synchronized on the manager because setExpPkgs swaps expPkgs under the
                        // same monitor.
                        synchronized (ExpressionManager.this) {
                            record.propagateToSiblings(expPkgs);
                        }
                        ImeServiceClient.getInstance().sendStat(ResourceKeys.EMOTION_DOWNLOAD, record.getId());
                        BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, item.tag), ACTION_EMOTION_DOWNLOAD_SUCCESS);
                        // The download item carries the emotion_ key, so the parsed package is
                        // stored under that key and hasPkgLocally finds it afterwards.
                        getInstance().addPkgTask(item, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same handling for custom-emotion downloads, with their own actions, statistics calls and
        // the customPkgs list.
        PackageDownloadManager.getInstance().addListener(ExpressionManager.DOWNLOAD_TYPE_CUSTOM_EMOTION, new PackageDownloadManager.DownloadListener() {
            @Override
            public void onStart(PackageDownloadManager.DownloadItem item) {
                CustomEmotionPackageRecord record = (item.tag instanceof CustomEmotionPackageRecord) ?
                        (CustomEmotionPackageRecord) item.tag : null;

                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, item.tag), ACTION_CUSTOM_EMOTION_DOWNLOAD_START);
                StatsTracker.featureEvents.logEmojiCustomDownloadStart(
                        item.tag instanceof CustomEmotionPackageRecord ? ((CustomEmotionPackageRecord) item.tag).getId() : "");
            }

            @Override
            public void onProgress(PackageDownloadManager.DownloadItem item, long bytes) {
                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withProgress(null, item.tag, bytes, item.length), ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS);
            }

            @Override
            public void onFinished(PackageDownloadManager.DownloadItem item, boolean cancelled, String error) {
                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, item.tag), ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED);
                StatsTracker.featureEvents.logEmojiCustomDownloadFail(
                        item.tag instanceof CustomEmotionPackageRecord ? ((CustomEmotionPackageRecord) item.tag).getId() : "",
                        cancelled);
            }

            @Override
            public boolean onPostProcess(PackageDownloadManager.DownloadItem item) {
                StatsTracker.featureEvents.logEmojiCustomDownloadOk(
                        item.tag instanceof CustomEmotionPackageRecord ? ((CustomEmotionPackageRecord) item.tag).getId() : ""
                );
                updateCustomLocalPath(item);
                return true;
            }

            void updateCustomLocalPath(PackageDownloadManager.DownloadItem item) {
                try {
                    if (item.tag instanceof CustomEmotionPackageRecord) {
                        ((CustomEmotionPackageRecord) item.tag).updateLocalPath(DatabaseHolder.getInstance().getDbUtils(), item.localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(PackageDownloadManager.DownloadItem item) {
                try {
                    if (item.tag instanceof CustomEmotionPackageRecord) {
                        CustomEmotionPackageRecord record = (CustomEmotionPackageRecord) item.tag;
                        synchronized (ExpressionManager.this) {
                            record.propagateToSiblings(customPkgs);
                        }

                        ImeServiceClient.getInstance().sendStat(ResourceKeys.CUSTOM_EMOTION_DOWNLOAD, record.getId());
                        BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, item.tag), ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS);
                        getInstance().addPkgTask(item, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The flag is set before flushing, so addPkgTask calls made in the meantime go straight to the
     * queue instead of the map.
     */
    @Override
    public void onSuccess() {
        logger.debug("init exp pkg success:");
        initialized = true;

        //add tasks
        flushPendingTasks();

    }

    /**
     * Waiting tasks are queued even though initialization failed, so they do not stay in the map.
     * The flag stays false.
     */
    @Override
    public void onError() {
        this.initialized = false;

        //add tasks
        flushPendingTasks();

        logger.debug("init exp pkg error:");
    }

    static final Logger logger = LoggerFactory.getLogger("ExpressionMgr");
    static final boolean DEBUG_EXP = false;

    /**
     * Only TYPE_CUSTOM requests are handled; a TYPE_NORMAL request returns without doing anything.
     * File work runs in the background and sending happens in onPostExecute.
     */
    public void sendFileAsync(EditorInfo ed, ShareCallback textCommitter, ComposeRequest request, SendCallback sendCallback) {
        if (ed == null || textCommitter == null || request == null) {
            logger.debug("param error");
            return;
        }

        if (request.type == ComposeRequest.TYPE_CUSTOM) {
            taskQueue.execute(new SendFileTask(ed, textCommitter, request, sendCallback));
        }
    }

    // Stores the selected mask when it lies within the supported range.
    public boolean isMaskValid(int mask) {
        // Accepts 0 to 3 inclusive and returns what the preference write reports. Any other value
        // returns false without writing.
        if (mask >= 0 && mask <= 3) {
            return PreferenceUtils.putInt(PREF, CUSTOM_EMOTION_MASK_SELECTED, mask);
        }

        return false;
    }

    /**
     * Clamps whatever is stored into 0 to 3, so 5 reads as 3 and -1 as 0. Returns 0 when nothing
     * is stored.
     */
    public int getSelectedMask() {
        int mask = PreferenceUtils.getInt(PREF, CUSTOM_EMOTION_MASK_SELECTED, 0);
        if (mask < 0) {
            mask = 0;
        }

        if (mask > 3) {
            mask = 3;
        }

        return mask;
    }

    static final String CUSTOM_EMOTION_MASK_SELECTED = "custom_emotion_mask_selected";

    /**
     * Created on first use in sendItem and reused after that.
     */
    private ClipboardCompat clipboardHelper;

    /**
     * Type 2 items are committed as their text. Other items are committed as their show text in
     * every editor except one specific package name. For that editor the item's code is looked up
     * in EmojiTable.carrierCodes. A non-zero code point is put on the clipboard, pasted through
     * the context-menu action and also committed; a zero result commits "...".
     */
    public void sendItem(LatinIME latinIME, ShareCallback textCommitter, ExpressionItem item) {
        if (item == null || latinIME == null || textCommitter == null) {
            logger.debug("param error");
            return;
        }
        if (item.getType().intValue() == 2) {
            textCommitter.commitText(item.getText());
        } else {
            if (!"com.tencent.mm".equals(latinIME.getCurrentInputEditorInfo().packageName)) {
                String showText = item.getShowText();
                textCommitter.commitText(showText);
                SendLogger.logSend(showText);
                return;
            }
            int codePoint = EmojiTable.carrierCodes.get(item.getCode().intValue());
            if (codePoint != 0) {
                if (null == clipboardHelper) {
                    clipboardHelper = new ClipboardCompat(appContext);
                }
                // Character.toChars yields a surrogate pair for a supplementary code point, so the
                // string may be two chars long.
                String s = new String(Character.toChars(codePoint));
                clipboardHelper.setText(s.trim());
                latinIME.performContextMenuAction(android.R.id.paste);
                SendLogger.logSend(s);
                textCommitter.commitText(s);
            } else {
                textCommitter.commitText("...");
                SendLogger.logSend(item.getShowText());
            }
        }
    }

    /**
     * Unlike sendItem, this hands every item to the send helper along with the current editor
     * info.
     */
    public void sendItemCopy(LatinIME latinIME, ShareCallback textCommitter, ExpressionItem item) {
        final EditorInfo ed = latinIME.getCurrentInputEditorInfo();
        imeHelper.sendExpression(appContext, item, ed, textCommitter);
    }

    public synchronized void addCollect(List<String> paths, CollectCallback callback) {
        logger.debug("start add collect...");
        if (paths != null && paths.size() != 0) {
            try {
                ExpressionDatabase em = ExpressionDatabase.getInstance(appContext);
                List<ExpressionPkgInfo> collectPkgs = em.queryPkgsByType(5);
                if (collectPkgs == null || collectPkgs.size() == 0) {
                    ExpressionPkgInfo collectPkg = createCollectPkg(appContext, em);
                    new ArrayList<ExpressionPkgInfo>().add(collectPkg);
                }
                List<ExpressionItem> newItems = new ArrayList<ExpressionItem>();
                for (String path : paths) {
                    ExpressionItem item;
                    if (path.endsWith(".gif")) {
                        item = new ExpressionItem("2", "file://" + path, null, null, null, Integer.valueOf(3),
                                Long.valueOf(System.currentTimeMillis()));
                    } else {
                        item = new ExpressionItem("2", "file://" + path, null, null, null, Integer.valueOf(0),
                                Long.valueOf(System.currentTimeMillis()));
                    }
                    if (em.queryItemByPath(item.getPath()) == null) {
                        newItems.add(item);
                    }
                }
                em.insertItems(newItems);
            } catch (Exception e) {
                logger.debug(" add collect error:" + e.toString());
            }
            logger.debug("end add collect...");
        }
    }

    /**
     * Deletes the rows, then removes the same objects from the item list of the first type 5
     * package. Returns true whenever the input list was non-empty.
     */
    public boolean removeCollectItems(List<ExpressionItem> items) {
        boolean removed = false;
        if (items != null && items.size() > 0) {
            ExpressionDatabase em = ExpressionDatabase.getInstance(appContext);
            em.deleteItems(items);
            em.queryPkgsByType(5).get(0).getDatas().removeAll(items);
            removed = true;
        }
        return removed;
    }

    /**
     * Describes one file to send. type defaults to TYPE_CUSTOM, the only type sendFileAsync acts
     * on.
     */
    public static class ComposeRequest {
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_CUSTOM = 2;
        public int type = TYPE_CUSTOM;

        public File file;
        public AnimationPackage composer;

        public ComposeRequest(File file, AnimationPackage composer) {
            this.file = file;
            this.composer = composer;
        }
    }

    /**
     * isCancelled is checked before composing and again before sending. onSendStart runs just
     * before the file goes to the editor.
     */
    public interface SendCallback {
        void onSendStart();

        boolean isCancelled();
    }

    /**
     * Converts the request's file into a shareable copy in the background and sends it from
     * onPostExecute.
     */
    public static class SendFileTask implements BackgroundTask {
        private EditorInfo ed;
        private ShareCallback textCommitter;
        private ComposeRequest request;
        private SendCallback sendCallback;

        public SendFileTask(EditorInfo ed, ShareCallback textCommitter, ComposeRequest request, SendCallback sendCallback) {
            this.request = request;
            this.sendCallback = sendCallback;
            this.ed = ed;
            this.textCommitter = textCommitter;
        }

        /**
         * Picks GIF when ThirdExpSendHelper.isOtherPackage accepts the editor's package and MP4
         * otherwise. It then copies the result to the temp folder under a name built from the
         * composed file's hash code; a hash of 12345 gives exp12345.gif. An existing copy is
         * returned without copying again. Returns null for cancellation, missing input, failed
         * conversion or failed copy.
         */
        public File composeFile() {
            if (ed == null || request == null || request.file == null) {
                return null;
            }

            if (sendCallback != null && sendCallback.isCancelled()) {
                return null;
            }


            File composedFile;
            File convertedFile;
            boolean supportGif = ThirdExpSendHelper.isOtherPackage(ed.packageName);
            if (supportGif) {
                logger.debug("support gif send");
                composedFile = ExpressionManager.getInstance().toGifFile(request.file, request.composer);
                convertedFile = composedFile == null ? null
                        : new File(TempFiles.getDir() + File.separator + "exp" + composedFile.hashCode() + ".gif");
            } else {
                composedFile = ExpressionManager.getInstance().toMp4File(request.file, request.composer);
                convertedFile = composedFile == null ? null
                        : new File(TempFiles.getDir() + File.separator + "exp" + composedFile.hashCode() + ".mp4");
            }
            if (convertedFile != null && convertedFile.isFile() && convertedFile.exists()) {
                // already cached
                return convertedFile;
            }

            if (composedFile == null) {
                logger.debug("file is empty");
                return null;
            }
            if (!TempFiles.copy(composedFile.getAbsolutePath(), convertedFile.getAbsolutePath())) {
                return null;
            }

            return convertedFile;
        }

        @Override
        public Object doInBackground() {
            return composeFile();
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * A null file shows the send error. That check comes before the cancel check, so a request
         * cancelled before composing also shows the error.
         */
        public void onFileReady(File convertedFile) {
            if (null == convertedFile) {
                ThirdExpSendHelper.showSendError(MainApp.getInstance());
                return;
            }

            if (sendCallback != null && sendCallback.isCancelled()) {
                return;
            }

            if (sendCallback != null) {
                sendCallback.onSendStart();
            }


            ExpressionManager.getInstance().sendFile(ed, textCommitter, convertedFile);
        }

        @Override
        public void onPostExecute(Object result) {
            onFileReady((File) result);
        }
    }

    /**
     * Parses one downloaded file and stores the result under the download key while holding the
     * shared lock.
     */
    static class ParsePkgTask implements BackgroundTask {
        private PackageDownloadManager.DownloadItem item;
        private ParseCallback callback;

        private final Lock parseLock;


        public ParsePkgTask(PackageDownloadManager.DownloadItem item, ParseCallback callback, Lock lock) {
            this.item = item;
            this.callback = callback;
            parseLock = lock;
        }

        /**
         * Returns null when parsing throws or validation fails, and the lock is released in
         * finally either way. When parseFile returns null, nothing is stored and null goes to
         * onParseError.
         */
        public ExpressionPkgInfo parsePkg() {
            ExpressionPkgInfo parsedPkg = null;
            logger.debug("start parse exp pkg..." + item);
            try {
                parseLock.lock();
                parsedPkg = ExpressionPkgParser.parseFile(item.localPath);
                if (parsedPkg != null) {
                    parsedPkg.setKey(item.key);
                    // A result of 0 means invalid; any other value lets the package be stored.
                    int result = ExpressionPkgParser.validate(parsedPkg);
                    logger.debug("end parse exp pkg..." + item);
                    if (result == 0) {
                        logger.debug("parse exp pkg error..." + item);
                        return null;
                    }
                    // stored under the download key, in place of what an earlier download left;
                    // a package with sub-packages is stored as those
                    ExpressionDatabase em = ExpressionDatabase.getInstance(MainApp.getInstance());
                    List<ExpressionPkgInfo> old = em.queryPkgsByKey(item.key);
                    for (ExpressionPkgInfo p : ListUtils.nullToEmpty(old)) {
                        em.deletePkg(p.getPkgID());
                    }
                    // Example: a package with three sub packages stores three rows under the key.
                    // The value returned, and passed to listeners, is still the parent package.
                    List<ExpressionPkgInfo> parts = ListUtils.isEmpty(parsedPkg.getSubData())
                            ? Collections.singletonList(parsedPkg) : parsedPkg.getSubData();
                    for (ExpressionPkgInfo part : parts) {
                        part.setKey(item.key);
                        em.insertPkg(part);
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                parseLock.unlock();
            }
            return parsedPkg;
        }

        /**
         * Runs from onPostExecute. Null means the parse failed or was rejected.
         */
        public void notifyParsed(ExpressionPkgInfo info) {
            if (callback != null) {
                if (info != null) {
                    callback.onParseSuccess(info, item);
                } else {
                    callback.onParseError(item);
                }
            }
        }

        @Override
        public Object doInBackground() {
            return parsePkg();
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(Object result) {
            notifyParsed((ExpressionPkgInfo) result);
        }
    }

    /**
     * Deletes every package stored under a download key, holding the shared lock so the delete
     * cannot interleave with a parse.
     */
    public static class DeletePkgTask implements BackgroundTask {
        private String pkgId;
        private DeleteCallback callback;
        private Lock lock;

        public DeletePkgTask(String pkgId, DeleteCallback callback, Lock lock) {
            this.pkgId = pkgId;
            this.callback = callback;
            this.lock = lock;
        }

        /**
         * Returns true even when no package matched the key. It returns false only when an
         * exception was raised.
         */
        public Boolean deletePkgDb() {
            boolean result = false;
            logger.debug("start delete pkg db..." + pkgId);
            try {
                lock.lock();
                ExpressionDatabase em = ExpressionDatabase.getInstance(MainApp.getInstance());
                List<ExpressionPkgInfo> pkgs = em.queryPkgsByKey(pkgId);
                if (pkgs != null) {
                    for (ExpressionPkgInfo item : pkgs) {
                        em.deletePkg(item.getPkgID());
                    }
                }
                result = true;
                logger.debug("end delete pkg db..." + pkgId);
            } catch (Exception e) {
                return false;
            } finally {
                lock.unlock();
            }
            return result;
        }


        @Override
        public Object doInBackground() {
            return deletePkgDb();
        }

        @Override
        public void onPreExecute() {

        }

        /**
         * deletePkgDb always returns a boxed boolean, so unboxing here never meets null.
         */
        public void notifyDeleted(Boolean result) {
            if (result) {
                if (callback != null) {
                    callback.onDeleteSuccess(pkgId);
                }
            } else {
                if (callback != null) {
                    callback.onDeleteError(pkgId);
                }
            }
        }

        @Override
        public void onPostExecute(Object result) {
            notifyDeleted((Boolean) result);
        }
    }


    /**
     * An inner class so it can reach the manager's listeners. Success forwards to the wrapped
     * callback and then tells every change listener to reload; an error only forwards.
     */
    class ParseCallbackDispatcher implements ParseCallback {
        private ParseCallback callback;

        private ParseCallbackDispatcher() {
        }

        public ParseCallback setCallback(ParseCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public void onParseSuccess(ExpressionPkgInfo pkg, PackageDownloadManager.DownloadItem parseExpItem) {
            logger.debug("onParseExpPkgSucc:" + parseExpItem);
            if (callback != null) {
                callback.onParseSuccess(pkg, parseExpItem);
            }
            if (listeners != null) {
                for (PkgChangeListener listener : listeners) {
                    listener.onDataChanged();
                }
            }
        }

        @Override
        public void onParseError(PackageDownloadManager.DownloadItem parseExpItem) {
            logger.debug("onParseExpPkgError:parse exp pkg error");
            if (callback != null) {
                callback.onParseError(parseExpItem);
            }
        }
    }

    /**
     * Holds the context weakly, so if the context is collected before the thread runs, the task
     * ends without calling either callback method.
     */
    public static class InitTask implements Runnable {
        private WeakReference<Context> contextRef;
        private InitCallback initCallback;
        /**
         * Static, so the runs of every InitTask object take turns, and anything waiting on this
         * lock is woken by notifyAll when a run ends.
         */
        private static final Object initLock = new Object();

        public InitTask(Context context, InitCallback initCallback) {
            if (context != null) {
                contextRef = new WeakReference<Context>(context);
            }
            this.initCallback = initCallback;
        }

        /**
         * When the expansion folder is missing, the init-done flag is cleared so the built-in
         * packages are seeded again. The database instance is opened either way.
         */
        private void ensureDatabase(Context context) {
            File pkgDir = ExpansionDirs.getExpansionDir(MainApp.getInstance());
            if (pkgDir == null || !pkgDir.isDirectory() || !pkgDir.exists()) {
                logger.debug("data delete :restore init db");
                ExpressionPrefs.setInitDone(MainApp.getInstance(), false);
            }
            ExpressionDatabase.getInstance(context);
        }

        @Override
        public void run() {
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            Context context = contextRef.get();
            synchronized (initLock) {
                try {
                    ensureDatabase(context);
                    if (!ExpressionPrefs.isInitDone(context)) {
                        getInstance().initInnerPkgs(context);
                    } else {
                        getInstance().markInitialized();
                    }
                } catch (Throwable e) {
                    logger.debug("e:" + e.toString());
                } finally {
                    initLock.notifyAll();
                }
                if (getInstance().isInitialized()) {
                    if (initCallback != null) {
                        initCallback.onSuccess();
                    }
                } else {
                    if (initCallback != null) {
                        initCallback.onError();
                    }
                }
            }
        }
    }


    /**
     * Returns a copy taken under the list's monitor, so callers can iterate while a refresh runs.
     */
    public List<File> getEmojiImages() {
        synchronized (emojiImages) {
            return ListUtils.copyOf(emojiImages);
        }
    }

    public List<File> getComposedFiles() {
        synchronized (composedFiles) {
            return ListUtils.copyOf(composedFiles);
        }
    }

    /**
     * Rescans the image folder for .png files and replaces the list under its monitor. Listing and
     * sorting happen outside the lock.
     */
    void refreshImageList() {
        List<File> files = Arrays.asList(new File(getImageDir()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getPath().endsWith(".png") ? true : false;
            }
        }));
        Collections.sort(files, newestFirstComparator);
        synchronized (emojiImages) {
            emojiImages.clear();
            emojiImages.addAll(files);
        }
    }

    /**
     * Same as refreshImageList for the composed folder, keeping only regular files whose names are
     * all digits.
     */
    void refreshComposedList() {
        List<File> files = Arrays.asList(new File(getComposedDir()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && isMediaFile(file.getPath()) ? true : false;
            }
        }));
        Collections.sort(files, composedNewestFirst);
        synchronized (composedFiles) {
            composedFiles.clear();
            composedFiles.addAll(files);
        }
    }

    /**
     * Creates the list on the first add. The same listener added twice is notified twice.
     */
    public void addChangeListener(PkgChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<PkgChangeListener>();
        }
        listeners.add(listener);
    }

    public void removeChangeListener(PkgChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * When already initialized, onSuccess is called on a new thread, not the caller's. Otherwise a
     * new InitTask starts, which runs initialization again under InitTask's lock and then reports
     * to this callback.
     */
    public void addInitCallback(final InitCallback callback) {
        if (initialized) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            }).start();
        } else {
            InitTask task = new InitTask(appContext, callback);
            new Thread(task).start();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns a path inside the app's custom_emotions folder; nothing is created for subPath
     * itself.
     */
    public String getCustomEmotionDir(String subPath) {
        return context.getDir("custom_emotions", 0).getAbsolutePath() + "/" + subPath;
    }

    public String getEmotionDir(String subPath) {
        return context.getDir("emotions", 0).getAbsolutePath() + "/" + subPath;
    }

    public synchronized List<EmotionPackageRecord> getExpPkgs() {
        return ListUtils.copyOf(expPkgs);
    }

    public boolean isExpPkgsReady() {
        return false;
    }

    /**
     * True when the database holds at least one package under this prefixed key. Any exception
     * counts as false.
     */
    public boolean hasPkgLocally(String key) {
        boolean hasPkg = false;
        try {
            ExpressionDatabase em = ExpressionDatabase.getInstance(MainApp.getInstance());
            List<ExpressionPkgInfo> pkgs = em.queryPkgsByKey(key);
            if (!ListUtils.isEmpty(pkgs)) {
                hasPkg = true;
            }
        } catch (Exception e) {
            hasPkg = false;
        }
        return hasPkg;
    }

    public void markInitialized() {
        initialized = true;
    }

    /**
     * Finds the record by its bare ID and starts a download only when the record has a
     * deserialized detail with a header. The target is the emotion folder plus the header's file
     * name, the key gets the emotion_ prefix, and the record is passed along with the listener.
     */
    public synchronized boolean downloadExpPkg(String pkgId, PackageDownloadManager.DownloadListener listener) {
        boolean result = false;
        EmotionPackageRecord pkg = ListUtils.findByKey(expPkgs, pkgId, new ListUtils.KeyExtractor<EmotionPackageRecord, String>() {

            @Override
            public String getKey(EmotionPackageRecord record) {
                return (record != null) ? record.getId() : null;
            }
        });
        if (pkg != null) {
            EmotionPackageDetail d = pkg.getDeserialized();
            if (d != null) {
                DictionaryHeader info = d.getHeader();
                if (null != info) {
                    result = true;
                    PackageDownloadManager.getInstance().startDownloadFromRequest(prefixEmotionId(pkgId), DOWNLOAD_TYPE_EMOTION,
                            getEmotionDir(info.getFileName()),
                            info, pkg, listener);
                }
            }
        }
        return result;
    }

    public synchronized boolean downloadExpPkgById(String pkgId) {
        return downloadExpPkg(pkgId, null);
    }

    public synchronized List<CustomEmotionPackageRecord> getCustomPkgs() {
        return ListUtils.copyOf(customPkgs);
    }

    public synchronized List<CustomEmotionPackageRecord> getLocalCustomPkgs() {
        return ListUtils.copyOf(localCustomPkgs);
    }

    /**
     * Same as downloadExpPkg for custom records, using the custom folder, the custom_emotion_ key
     * and download type 6.
     */
    public synchronized boolean downloadCustomPkg(String pkgId, PackageDownloadManager.DownloadListener listener) {
        boolean result = false;
        CustomEmotionPackageRecord pkg = ListUtils.findByKey(customPkgs, pkgId, new ListUtils.KeyExtractor<CustomEmotionPackageRecord, String>() {

            @Override
            public String getKey(CustomEmotionPackageRecord record) {
                return (record != null) ? record.getId() : null;
            }

        });
        if (pkg != null) {
            EmotionPackageInfo d = pkg.getDeserialized();
            if (d != null) {
                DictionaryHeader info = d.getHeader();
                if (null != info) {
                    result = true;
                    PackageDownloadManager.getInstance().startDownloadFromRequest(prefixCustomEmotionId(pkgId), DOWNLOAD_TYPE_CUSTOM_EMOTION,
                            getCustomEmotionDir(info.getFileName()),
                            info, pkg, listener);
                }
            }
        }
        return result;
    }

    public synchronized boolean downloadCustomPkgById(String pkgId) {
        return downloadCustomPkg(pkgId, null);
    }

    /**
     * Acts only when the record has a local path, and returns false for unknown IDs or records
     * with no path. Local files and the download state are cleared, with errors printed. Then a
     * removal broadcast goes out and the rows under emotion_ plus the ID are deleted in the
     * background.
     */
    public synchronized boolean removeExpPkg(String pkgId) {
        boolean result = false;
        EmotionPackageRecord pkg =
                ListUtils.findByKey(expPkgs, pkgId, new ListUtils.KeyExtractor<EmotionPackageRecord, String>() {
                    @Override
                    public String getKey(EmotionPackageRecord record) {
                        return (record != null) ? record.getId() : null;
                    }
                });
        if (pkg != null) {
            if (!StringUtils.isEmpty(pkg.getLocalPath())) {
                result = true;

                try {
                    pkg.clearLocalFiles();
                    pkg.clearDownload(DatabaseHolder.getInstance().getDbUtils());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, pkg),
                        ACTION_EMOTION_REMOVED);

                submitDeletePkg(prefixEmotionId(pkgId));
            }
        }
        return result;
    }

    /**
     * Same as removeExpPkg for custom records, with the custom removal action and the
     * custom_emotion_ key.
     */
    public synchronized boolean removeCustomPkg(String pkgId) {
        boolean result = false;
        CustomEmotionPackageRecord pkg =
                ListUtils.findByKey(customPkgs, pkgId, new ListUtils.KeyExtractor<CustomEmotionPackageRecord, String>() {
                    @Override
                    public String getKey(CustomEmotionPackageRecord record) {
                        return (record != null) ? record.getId() : null;
                    }
                });
        if (pkg != null) {
            if (!StringUtils.isEmpty(pkg.getLocalPath())) {
                result = true;
                try {
                    pkg.clearLocalFiles();
                    pkg.clearDownload(DatabaseHolder.getInstance().getDbUtils());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BroadcastUtils.sendBroadcast(context, mainHandler, DownloadableItem.withItemId(null, pkg),
                        ACTION_CUSTOM_EMOTION_REMOVED);

                submitDeletePkg(prefixCustomEmotionId(pkgId));
            }
        }
        return result;
    }

    /**
     * Installs bundled custom packages, fills empty record lists from the database, then fetches
     * package details from the server and merges them into the stored records. The finally block
     * reloads both lists and broadcasts the update even after a failed request or a non-success
     * status, because the early return still runs it.
     */
    public void syncEmotionData() {
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();

        try {
            ExpressionManager.this.initLocalCustomPkgs(db);
        } catch (Exception e) {
            logger.warn("initLocalCustomEmotionPackages: ", e);
        }

        // Filled before the network call, so readers see the stored records while the request is
        // pending.
        if (ListUtils.size(expPkgs) <= 0) {
            ExpressionManager.this.setExpPkgs(DownloadableItem.loadAll(db, EmotionPackageRecord.class));
        }
        if (ListUtils.size(customPkgs) <= 0) {
            ExpressionManager.this.setCustomPkgs(DownloadableItem.loadAll(db, CustomEmotionPackageRecord.class));
        }
        try {
            EmotionPackageRequest req = new EmotionPackageRequest(ImeApiUtils.buildCommonParams(), null);
            EmotionPackageInfos details = ImeServiceClient.getInstance().loadEmotionPackageInfos(req);
            if (ImeApiUtils.getStatusCode(details) != ConfigStatus.SUCCESS.getValue()) {
                return;
            }
            // Both sync flags are marked only after a success status and before the merges run.
            StatsTracker.syncFlags.markEmojiSynced();
            StatsTracker.syncFlags.markCustomEmojiSynced();


            if (details.getDetails() != null) {
                List<EmotionPackageRecord> newItems = DownloadableItem.loadAll(db, EmotionPackageRecord.class);
                DownloadableItem.mergeAndSave(db, details.getDetails(), newItems, EmotionPackageDetail.class, EmotionPackageRecord.class);
            }

            if (details.getInfos() != null) {
                List<CustomEmotionPackageRecord> newItems = DownloadableItem.loadAll(db, CustomEmotionPackageRecord.class);
                DownloadableItem.mergeAndSave(db, details.getInfos(), newItems, EmotionPackageInfo.class, CustomEmotionPackageRecord.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ExpressionManager.this.setExpPkgs(DownloadableItem.loadAll(db, EmotionPackageRecord.class));
            ExpressionManager.this.setCustomPkgs(DownloadableItem.loadAll(db, CustomEmotionPackageRecord.class));
            BroadcastUtils.sendBroadcast(context, mainHandler, null, ACTION_EMOTION_UPDATE);
        }
    }

    /**
     * Before initialization, a waiting parse for the same key is removed and no delete is queued.
     * In every other case a DeletePkgTask is queued with the shared delete callback and lock.
     */
    private void submitDeletePkg(String pkgId) {
        if (!TextUtils.isEmpty(pkgId)) {
            synchronized (initLock) {
                if (!initialized) {
                    BackgroundTask task = pendingPkgs.get(pkgId);
                    if (task != null) {
                        pendingPkgs.remove(pkgId);
                        return;
                    }
                }
            }
            DeletePkgTask task = new DeletePkgTask(pkgId, deleteCallback, lock);
            taskQueue.execute(task);
        }
    }

    /**
     * Created and initialized in init. It is used by sendFile and sendItemCopy.
     */
    private ThirdExpSendHelper imeHelper;

}
