/*
 * Keeps the catalogue of downloadable dictionary packages and their categories, opens the
 * downloaded ones for the current language, and answers word suggestions and word checks from them
 * and from the user's history. The catalogue is read from the local database and refreshed from
 * the server every six hours, after which rebuildIndex groups packages by category. Downloads go
 * through PackageDownloadManager: post-processing unzips and records the local path, and success
 * opens the dictionary on a serial worker. Opened dictionaries sit in loadedDictionaries with
 * their md5, and updateListeners mirrors them into dictionaryHandles, which the suggestion methods
 * read without the manager's lock. init must run first, since context is set there.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.ProximityInfo;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictionaryManager implements InputExtension {

    /**
     * Type code under which the download listener is registered and every dictionary download is
     * started, so PackageDownloadManager routes these downloads to this class's listener.
     */
    public static final int DOWNLOAD_TYPE_DICTIONARY = 3;
    
    static final Logger LOG = LoggerFactory.getLogger("DictionaryMgr");
    /**
     * Each action string is prefixed with the app's package name, so the broadcasts below are told
     * apart from those of other apps using the same suffix.
     */
    public static final String ACTION_DICTIONARY_UPDATE = AppUtils.getPackageName(MainApp.getInstance()) + ".DICTIONARY_UPDATE";
    public static final String ACTION_DICTIONARY_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".DICTIONARY_CHANGED";
    public static final String ACTION_DICTIONARY_REMOVED = AppUtils.getPackageName(MainApp.getInstance()) + ".DICTIONARY_REMOVED";
    public static final String ACTION_DICTIONARY_STATE_CHANGED = AppUtils.getPackageName(MainApp.getInstance()) + ".DICTIONARY_STATE_CHANGED";
    public static final String ACTION_DICTIONARY_DOWNLOAD_START = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_DICTIONARY_DOWNLOAD_START";
    public static final String ACTION_DICTIONARY_DOWNLOAD_PROGRESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_DICTIONARY_DOWNLOAD_PROGRESS";
    public static final String ACTION_DICTIONARY_DOWNLOAD_SUCCESS = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_DICTIONARY_DOWNLOAD_SUCCESS";
    public static final String ACTION_DICTIONARY_DOWNLOAD_FAILED = AppUtils.getPackageName(MainApp.getInstance()) + ".ACTION_DICTIONARY_DOWNLOAD_FAILED";


    Context context;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Category id (parsed to an integer) mapped to the packages of that category; replaced as a
     * whole by rebuildIndex rather than edited in place.
     */
    @SuppressLint("UseSparseArrays") Map<Integer, List<DictionaryPackageRecord>> categoryDictionaries = new HashMap<>();
    /**
     * Packages whose extra field carries DictionaryExtras.SPECIAL_FLAG, also rebuilt as a new list
     * by rebuildIndex.
     */
    List<DictionaryPackageRecord> specialDictionaries = new ArrayList<>();

    /**
     * Keyed by toDictionaryKey(id), each value pairs the package md5 it was opened from with the
     * open handle; a matching md5 is how loadDictionary and loadLocalDictionaries skip reopening
     * an unchanged package.
     */
    final ConcurrentHashMap<String, Pair<String, LoadedDictionary>> loadedDictionaries = new ConcurrentHashMap<>();
    /**
     * Copy-on-write list of the open handles, refilled by updateListeners, so wordLists can
     * iterate it without holding the manager's lock.
     */
    private final CopyOnWriteArrayList<LoadedDictionary> dictionaryHandles = new CopyOnWriteArrayList<>();

    /**
     * Single serial worker for loadDictionary, so dictionary files are opened one at a time off
     * the caller's thread.
     */
    final SerialExecutor worker = new SerialExecutor("DictionaryMgr", 1);

    final BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A null intent gives an empty action, which matches neither branch and does nothing.
            String action = intent != null ? intent.getAction() : "";

            if (LanguageManager.ACTION_LANGUAGE_INITED.equals(action)) {
                // The first load runs on the app executor rather than on the thread delivering the
                // broadcast, because it opens dictionary files.
                MainApp.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalDictionaries();
                    }
                });


            }

            // A language change closes everything and reopens, since openDictionary picks the file
            // inside a package by the current locale.
            if (LanguageManager.ACTION_LANGUAGE_CHANGED.equals(action)) {
                MainApp.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        reloadDictionaries();
                    }
                });
            }
        }
    };
    List<DictionaryCategoryRecord> categories = new ArrayList<>();
    List<DictionaryPackageRecord> dictionaries = new ArrayList<>();

    /**
     * Returns the size PackageDownloadManager has recorded as downloaded for this dictionary's key.
     */
    public static long getDictionaryVersion(String categoryId) {
        return PackageDownloadManager.getInstance().getDownloadedSize(toDictionaryKey(categoryId));
    }

    /**
     * Shared key for PackageDownloadManager and loadedDictionaries; id "12" becomes
     * "dictionary_12".
     */
    public static String toDictionaryKey(String categoryId) {
        return "dictionary_" + categoryId;
    }

    /**
     * Splits on at most three underscore parts: "en_US" gives Locale("en", "US"), and "de_DE_a_b"
     * gives language "de", country "DE", variant "a_b". Null or empty input returns null, which
     * getCurrentLocale replaces with the default locale.
     */
    private static Locale parseLocale(String value) {
        final Locale myLocale;

        if (!TextUtils.isEmpty(value)) {
            final String[] localeParams = value.split("_", 3);

            if (localeParams.length == 1) {
                myLocale = new Locale(localeParams[0]);
            } else if (localeParams.length == 2) {
                myLocale = new Locale(localeParams[0], localeParams[1]);
            } else if (localeParams.length == 3) {
                myLocale = new Locale(localeParams[0], localeParams[1], localeParams[2]);
            } else {
                myLocale = null;
            }
        } else {
            myLocale = null;
        }

        return myLocale;
    }

    /**
     * A plain file is used as it is; a zip is expected to have been unpacked beside it into
     * "<path>.dir". A valid unpacked folder is used whole, otherwise the folder is searched for,
     * in order, "<locale>.dict", "<language>.dict", "<locale>" and "<language>" (for en_US:
     * "en_US.dict", "en.dict", "en_US", "en"), taking the first file found. The locale must be
     * non-null on the zip path.
     */
    public static DictionaryData openDictionary(String filePath, Locale locale) {
        DictionaryData dictionaryData = null;

        File dictionaryFile = new File(filePath);


        /// non zip input
        if (!FileUtils.isZipFile(dictionaryFile)) {
            dictionaryData = new DictionaryData(dictionaryFile.getAbsolutePath(), 0, dictionaryFile.length(), false, locale, "cell");
        } else {
            /// unpacked dictionary folder
            File dir = new File(filePath + ".dir");
            if (isValidDictionaryDir(dir)) {
                dictionaryData = new DictionaryData(dir.getAbsolutePath(), 0, dir.length(), false, locale, "cell");
            } else {
                /// try locale strict
                File[] dictFiles = FileUtils.findFiles(dir, locale.toString() + ".dict");
                if (dictFiles != null && dictFiles.length > 0) {
                    dictionaryData = new DictionaryData(dictFiles[0].getAbsolutePath(), 0, dictFiles[0].length(), false, locale, "cell");
                } else {
                    /// try language only
                    dictFiles = FileUtils.findFiles(dir, locale.getLanguage() + ".dict");
                    if (dictFiles != null && dictFiles.length > 0) {
                        dictionaryData = new DictionaryData(dictFiles[0].getAbsolutePath(), 0, dictFiles[0].length(), false, locale, "cell");
                    } else {
                        /// try anyway
                        dictFiles = FileUtils.findFiles(dir, "" + locale.toString());
                        if (dictFiles != null && dictFiles.length > 0) {
                            dictionaryData = new DictionaryData(dictFiles[0].getAbsolutePath(), 0, dictFiles[0].length(), false, locale, "cell");
                        } else {
                            /// try anyway !
                            dictFiles = FileUtils.findFiles(dir, locale.getLanguage());
                            if (dictFiles != null && dictFiles.length > 0) {
                                dictionaryData = new DictionaryData(dictFiles[0].getAbsolutePath(), 0, dictFiles[0].length(), false, locale, "cell");
                            }
                        }
                    }
                }
            }
        }

        /// drop invalid data
        if (dictionaryData != null) {
            if (!dictionaryData.isValid()) {
                IoUtils.closeQuietly(dictionaryData);
                dictionaryData = null;
            }
        }

        return dictionaryData;
    }

    public static DictionaryManager getInstance() {
        return MainApp.getInstance().getComponent(DictionaryManager.class);
    }

    /**
     * A null list leaves the previous categories in place, so a failed database read does not
     * empty the catalogue.
     */
    private synchronized void setCategories(List<DictionaryCategoryRecord> categories) {
        if (categories != null) {
            this.categories = categories;
        }
    }

    /**
     * A folder counts as an unpacked dictionary when it has at least two entries and one of them
     * ends in ".header"; "main.header" alone is rejected, while "main.header" plus "main.body" is
     * accepted.
     */
    public static boolean isValidDictionaryDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }

        File[] children = dir.listFiles();
        if (children == null || children.length < 2) {
            return false;
        }

        boolean hasHeader = false;

        for (File child : children) {
            if (child == null || child.getName() == null) {
                continue;
            }

            if (child.getName().endsWith(".header")) {
                hasHeader = true;
                break;
            }
        }

        return hasHeader;
    }

    /**
     * Any download state other than STATE_NOT_EXIST counts as having the dictionary.
     */
    public static boolean hasDictionary(String categoryId) {
        return PackageDownloadManager.getInstance().getState(toDictionaryKey(categoryId)) != PackageDownloadManager.STATE_NOT_EXIST;
    }

    /**
     * As with setCategories, null keeps the current list; the list is replaced, never edited, so
     * copies handed out earlier are unaffected.
     */
    private synchronized void setDictionaries(List<DictionaryPackageRecord> dictionaries) {
        if (dictionaries != null) {
            this.dictionaries = dictionaries;
        }
    }

    public synchronized List<DictionaryCategoryRecord> getCategories() {
        return ListUtils.copyOf(categories);
    }

    /**
     * Falls back to the default locale both when the subtype's locale string is empty and when
     * reading the current subtype throws.
     */
    Locale getCurrentLocale() {
        Locale myLocale = null;

        try {
            String locale = LanguageManager.getInstance().getCurrentSubtype().getLocale();
            myLocale = parseLocale(locale);

            if (myLocale == null) {
                myLocale = Locale.getDefault();
            }
        } catch (Exception e) {
            myLocale = Locale.getDefault();
        }

        return myLocale;
    }

    public synchronized Map<Integer, List<DictionaryPackageRecord>> getCategoryDictionaries() {
        return categoryDictionaries;
    }

    public CopyOnWriteArrayList<LoadedDictionary> getDictionaryHandles() {
        return dictionaryHandles;
    }

    /**
     * Writes the contacts-dictionary default only when the key is absent, so a choice the user
     * already made is kept; commit writes synchronously.
     */
    void applyDefaultPreferences() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
            if (!prefs.contains("pref_key_use_contacts_dict")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pref_key_use_contacts_dict", true);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        applyDefaultPreferences();
        
        AppUtils.registerReceiver(this.context, languageReceiver,
                AppUtils.createIntentFilter(null, LanguageManager.ACTION_LANGUAGE_INITED, LanguageManager.ACTION_LANGUAGE_CHANGED));

        // Starts at once and repeats every 6 * 3600 * 1000 = 21,600,000 ms, that is every six
        // hours, on the app executor.
        MainApp.getInstance().getExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateFromServer();
            }
        }, 0L, 6 * 3600 * 1000L);

        PackageDownloadManager.getInstance().addListener(DOWNLOAD_TYPE_DICTIONARY, new PackageDownloadManager.DownloadListener() {

            @Override
            public void onStart(PackageDownloadManager.DownloadItem req) {
                // The tag is the DictionaryPackageRecord passed to startDownloadFromRequest; the
                // instanceof checks leave other tags as null or an empty id.
                DictionaryPackageRecord dict = req.tag instanceof DictionaryPackageRecord ? (DictionaryPackageRecord) req.tag : null;
                
                BroadcastUtils.sendBroadcast(context,
                        mainHandler,
                        DownloadableItem.withItemId(null, req.tag),
                        ACTION_DICTIONARY_DOWNLOAD_START);
                
                StatsTracker.featureEvents.logDictDownloadStart(req.tag instanceof DictionaryPackageRecord ? ((DictionaryPackageRecord) req.tag).getId() : "");
            }

            @Override
            public void onProgress(PackageDownloadManager.DownloadItem req, long progress) {
                // Progress broadcasts carry the bytes done and req.length so receivers can show a
                // fraction.
                BroadcastUtils.sendBroadcast(
                        context,
                        mainHandler,
                        DownloadableItem.withProgress(null, req.tag, progress, req.length),
                        ACTION_DICTIONARY_DOWNLOAD_PROGRESS);
            }

            @Override
            public void onFinished(PackageDownloadManager.DownloadItem req, boolean cancelled, String error) {
                // Every finish, cancelled or with an error, is broadcast under
                // ACTION_DICTIONARY_DOWNLOAD_FAILED with the cancelled flag and error text
                // attached.
                BroadcastUtils.sendBroadcast(context,
                        mainHandler,
                        DownloadableItem.withResult(null, req.tag, cancelled, error),
                        ACTION_DICTIONARY_DOWNLOAD_FAILED);
                
                StatsTracker.featureEvents.logDictDownloadFail(req.tag instanceof DictionaryPackageRecord ? ((DictionaryPackageRecord) req.tag).getId() : "", cancelled);
            }
            @Override
            public boolean onPostProcess(PackageDownloadManager.DownloadItem item) {
                // A zipped download is unpacked to "<localPath>.dir", the folder openDictionary
                // searches. A failed unzip returns false before the local path is saved.
                StatsTracker.featureEvents.logDictDownloadOk(item.tag instanceof DictionaryPackageRecord ? ((DictionaryPackageRecord) item.tag).getId() : "");
                
                File downloadedTo = new File(item.localPath);
                if (FileUtils.isZipFile(downloadedTo)) {
                    if (!FileUtils.unzip(downloadedTo, new File(item.localPath + ".dir"))) {
                        return false;
                    }
                }

                saveLocalPath(item);

                return true;
            }

            @Override
            public void onSuccess(PackageDownloadManager.DownloadItem req) {
                try {
                    final DictionaryPackageRecord dictionary = req.tag instanceof DictionaryPackageRecord ? (DictionaryPackageRecord) req.tag : null;

                    if (dictionary != null) {
                        // propagateToSiblings reads the dictionaries list, which setDictionaries
                        // replaces under the manager's lock, so the same lock is taken here.
                        synchronized (DictionaryManager.this) {
                            dictionary.propagateToSiblings(dictionaries);
                        }

                        loadDictionary(dictionary);
                        
                        ImeServiceClient.getInstance().sendStat(ResourceKeys.DICTIONARY_DOWNLOAD, dictionary.getId());
                        
                        BroadcastUtils.sendBroadcast(context,
                                mainHandler,
                                DownloadableItem.withItemId(null, req.tag),
                                ACTION_DICTIONARY_DOWNLOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Persists the downloaded path in the database; a failure is only printed, and
            // onPostProcess still returns true.
            void saveLocalPath(PackageDownloadManager.DownloadItem item) {
                try {
                    if (item.tag instanceof DictionaryPackageRecord) {
                        ((DictionaryPackageRecord) item.tag).updateLocalPath(DatabaseHolder.getInstance().getDbUtils(), item.localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once when the package is not downloaded or is already open with the same md5;
     * otherwise the file is opened on the worker and only the map swap and updateListeners run
     * under the lock. A replaced handle for the same key is closed after the new one is stored.
     */
    synchronized void loadDictionary(final DictionaryPackageRecord dictionary) {
        if (dictionary == null || !dictionary.isDownloaded()) {
            return;
        }

        final String key = toDictionaryKey(dictionary.getId());

        final Pair<String, LoadedDictionary> pair = loadedDictionaries.get(key);

        if (pair != null && StringUtils.isEqual(pair.first, dictionary.getMd5())) {
            return;
        }

        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryData dictionaryData = openDictionary(dictionary.getLocalPath(), getCurrentLocale());

                    if (dictionaryData != null) {
                        synchronized (DictionaryManager.this) {
                            Pair<String, LoadedDictionary> old = loadedDictionaries.put(key, new Pair<>(dictionary.getMd5(), dictionaryData));
                            if (old != null) {
                                IoUtils.closeQuietly(old.second);
                            }

                            updateListeners();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks the package up by id in the current catalogue; it needs a deserialized header, whose
     * file name sets the target path, e.g. "en.zip" under the private "dictionaries" folder.
     * Returns false when the package or header is missing.
     */
    public synchronized boolean startDownload(String categoryId, PackageDownloadManager.DownloadListener listener) {
        final DictionaryPackageRecord dictionary = ListUtils.findByKey(dictionaries, categoryId, new ListUtils.KeyExtractor<DictionaryPackageRecord, String>() {
            @Override
            public String getKey(DictionaryPackageRecord object) {
                return object != null ? object.getId() : null;
            }
        });

        if (dictionary != null && dictionary.getDeserialized() != null) {
            DictionaryHeader header = dictionary.getDeserialized().getHeader();
            if (header == null) {
                return false;
            }

            PackageDownloadManager.getInstance().startDownloadFromRequest(
                toDictionaryKey(categoryId),
                DOWNLOAD_TYPE_DICTIONARY,
                getDictionaryPath(header.getFileName()),
                header, dictionary, listener);
            return true;
        }
        return false;
    }

    /**
     * context.getDir creates the private folder if needed; Android names it with an "app_" prefix
     * on disk.
     */
    public String getDictionaryPath(String fileName) {
        File dir = context.getDir("dictionaries", Context.MODE_PRIVATE);
        return dir.getAbsolutePath() + "/" + fileName;
    }

    public synchronized List<DictionaryPackageRecord> getDictionaries() {
        return ListUtils.copyOf(dictionaries);
    }

    /**
     * With empty in-memory lists the database copy is loaded first, so the catalogue is usable
     * before the network answers. A non-success status returns early, yet the finally block still
     * reloads from the database, rebuilds the index and broadcasts ACTION_DICTIONARY_UPDATE, so
     * listeners hear of every attempt.
     */
    public void updateFromServer() {
        final DbUtils db = DatabaseHolder.getInstance().getDbUtils();

        if (ListUtils.size(categories) <= 0) {
            setCategories(DownloadableItem.loadAll(db, DictionaryCategoryRecord.class));
        }

        if (ListUtils.size(dictionaries) <= 0) {
            setDictionaries(DownloadableItem.loadAll(db, DictionaryPackageRecord.class));
            rebuildIndex();
        }

        try {
            DictionaryPackageInfos result = ImeServiceClient.getInstance().loadDictionaryPackageInfos(
                new DictionaryPackageRequest(ImeApiUtils.buildCommonParams(), null));
            int code = ImeApiUtils.getStatusCode(result);

            if (code != ConfigStatus.SUCCESS.getValue()) {
                return;
            }
            
            StatsTracker.syncFlags.markDictSynced();

            if (result.getCategories() != null) {
                // Server categories are merged with the stored records and saved; the in-memory
                // list picks them up in the finally block below.
                DownloadableItem.mergeAndSave(db,
                        result.getCategories(),
                        DownloadableItem.loadAll(db, DictionaryCategoryRecord.class),
                        CategoryRecord.class,
                        DictionaryCategoryRecord.class);
            }

            if (result.getDictionaryInfos() != null) {
                DownloadableItem.mergeAndSave(db,
                        result.getDictionaryInfos(),
                        DownloadableItem.loadAll(db, DictionaryPackageRecord.class),
                        DictionaryPackageInfo.class,
                        DictionaryPackageRecord.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setCategories(DownloadableItem.loadAll(db, DictionaryCategoryRecord.class));
            setDictionaries(DownloadableItem.loadAll(db, DictionaryPackageRecord.class));
            rebuildIndex();

            BroadcastUtils.sendBroadcast(

                context, mainHandler, null, ACTION_DICTIONARY_UPDATE);
        }
    }

    /**
     * Needs a non-null dictionary; the handle is closed after it leaves the map, and
     * updateListeners then drops it from dictionaryHandles.
     */
    synchronized void unloadDictionary(final DictionaryPackageRecord dictionary) {
        final String key = toDictionaryKey(dictionary.getId());
        final Pair<String, LoadedDictionary> pair = loadedDictionaries.get(key);

        if (pair != null) {
            loadedDictionaries.remove(key);
            IoUtils.closeQuietly(pair.second);
            updateListeners();
        }
    }

    public synchronized boolean downloadDictionary(String id) {
        return startDownload(id, null);
    }

    /**
     * Builds new collections and assigns them at the end, so anyone holding the map from
     * getCategoryDictionaries keeps a consistent old view. Category ids must parse as integers. A
     * package whose category id is not among the categories is left out of the map but can still
     * be in the special list; either list being empty yields an empty index.
     */
    @SuppressLint("UseSparseArrays")
    synchronized void rebuildIndex() {
        Map<Integer, List<DictionaryPackageRecord>> categoryDictionaries = new HashMap<>();
        List<DictionaryPackageRecord> specialDictionaries = new ArrayList<>();

        if (ListUtils.size(categories) > 0 && ListUtils.size(dictionaries) > 0) {

            for (DictionaryCategoryRecord category : categories) {
                if (category != null) {
                    categoryDictionaries.put(Integer.parseInt(category.getId()), new ArrayList<DictionaryPackageRecord>());
                }
            }

            for (DictionaryPackageRecord pakage : dictionaries) {
                if (pakage != null) {
                    if (ImeApiUtils.hasFlag(pakage.getExtra(), DictionaryExtras.SPECIAL_FLAG)) {
                        specialDictionaries.add(pakage);
                    }

                    List<DictionaryPackageRecord> dictionaries = categoryDictionaries.get(pakage.getCategoryId());
                    if (dictionaries != null) {
                        dictionaries.add(pakage);
                    }
                }
            }
        }

        this.categoryDictionaries = categoryDictionaries;
        this.specialDictionaries = specialDictionaries;
    }

    public synchronized boolean cancelDownload(String categoryId) {
        return PackageDownloadManager.getInstance().cancel(toDictionaryKey(categoryId));
    }

    /**
     * Rebuilds the handle list from the map's current values; callers hold the manager's lock or
     * run on one thread when calling it.
     */
    void updateListeners() {
        dictionaryHandles.clear();
        dictionaryHandles.addAll(ListUtils.convert(loadedDictionaries.values(), new ListUtils.ItemConverter<Pair<String, LoadedDictionary>, LoadedDictionary>() {
            @Override
            public LoadedDictionary convert(Pair<String, LoadedDictionary> value) {
                return value.second;
            }
        }));
    }

    /**
     * Only packages with a local path are deleted: files, then the database download record, then
     * the open handle. The removal broadcast is sent and true returned even when one of those
     * steps throws.
     */
    public synchronized boolean deleteDictionary(String categoryId) {
        final DictionaryPackageRecord dictionary = ListUtils.findByKey(dictionaries, categoryId, new ListUtils.KeyExtractor<DictionaryPackageRecord, String>() {
            @Override
            public String getKey(DictionaryPackageRecord object) {
                return object != null ? object.getId() : null;
            }
        });

        if (dictionary != null && !StringUtils.isEmpty(dictionary.getLocalPath())) {
            try {
                dictionary.clearLocalFiles();
                dictionary.clearDownload(DatabaseHolder.getInstance().getDbUtils());
                unloadDictionary(dictionary);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BroadcastUtils.sendBroadcast(context,
                    mainHandler,
                    DownloadableItem.withItemId(null, dictionary),
                    ACTION_DICTIONARY_REMOVED);
            return true;
        }
        return false;
    }

    /**
     * Works on a copy of the catalogue and opens files on the calling thread; only the map swap is
     * locked. Packages that fail to open are skipped without stopping the loop, and handles are
     * refreshed once at the end, only when the catalogue is non-empty.
     */
    void loadLocalDictionaries() {
        List<DictionaryPackageRecord> all = getDictionaries();
        if (ListUtils.size(all) > 0) {
            for (DictionaryPackageRecord dictionary : all) {
                try {
                    if (dictionary != null && dictionary.isDownloaded()) {
                        final String key = toDictionaryKey(dictionary.getId());
                        final Pair<String, LoadedDictionary> pair = loadedDictionaries.get(key);

                        if (pair == null || !StringUtils.isEqual(pair.first, dictionary.getMd5())) {
                            DictionaryData dictionaryData = openDictionary(dictionary.getLocalPath(), getCurrentLocale());

                            if (dictionaryData != null) {
                                synchronized (this) {
                                    Pair<String, LoadedDictionary> old = loadedDictionaries.put(key, new Pair<>(dictionary.getMd5(), dictionaryData));
                                    if (old != null) {
                                        IoUtils.closeQuietly(old.second);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            updateListeners();
        }
    }

    void reloadDictionaries() {
        // Closing and clearing happen under one lock so no reader of the map sees a closed handle
        // still listed; reopening then follows outside the lock.
        synchronized (this) {
            for (Pair<String, LoadedDictionary> pair : loadedDictionaries.values()) {
                if (pair != null && pair.second != null) {
                    IoUtils.closeQuietly(pair.second);
                }
            }

            loadedDictionaries.clear();
            updateListeners();
        }

        loadLocalDictionaries();
    }


    // The dictionary facade the suggestion engine asks: the current language's dictionary, the
    // downloaded dictionaries and the user history.
    private LoadedDictionary mainDictionary;
    /**
     * Locale mainDictionary was opened for; a different current locale forces a reopen.
     */
    private Locale mainLocale;
    private UserHistoryDictionary userHistory;

    public Locale getLocale() {
        return getCurrentLocale();
    }

    /** Opened again when the language changes, and tried again until its package is downloaded. */
    private synchronized LoadedDictionary getMainDictionary() {
        Locale locale = getCurrentLocale();
        if (mainDictionary == null || !locale.equals(mainLocale)) {
            IoUtils.closeQuietly(mainDictionary);
            mainDictionary = LanguageManager.getInstance().getDictionary(locale);
            mainLocale = locale;
        }
        return mainDictionary;
    }

    /**
     * Same pattern as getMainDictionary: the history for the previous locale is closed before the
     * new one is fetched. Callers lock on the returned object while reading its words and bigrams
     * maps.
     */
    synchronized UserHistoryDictionary getUserHistory() {
        Locale locale = getCurrentLocale();
        if (userHistory == null || !locale.equals(userHistory.locale)) {
            if (userHistory != null) {
                userHistory.close();
            }
            userHistory = UserHistoryDictionary.getDictionary(MainApp.getInstance(), locale, null, null);
        }
        return userHistory;
    }

    public boolean isMainDictionaryReady() {
        return getMainDictionary() != null;
    }

    /**
     * Main dictionary first, then each downloaded handle; only DictionaryData handles contribute
     * their word-to-score maps.
     */
    private List<Map<String, Integer>> wordLists() {
        List<Map<String, Integer>> lists = new ArrayList<>();
        LoadedDictionary main = getMainDictionary();
        if (main instanceof DictionaryData) {
            lists.add(((DictionaryData) main).getWords());
        }
        for (LoadedDictionary dictionary : dictionaryHandles) {
            if (dictionary instanceof DictionaryData) {
                lists.add(((DictionaryData) dictionary).getWords());
            }
        }
        return lists;
    }

    /** A learnt word scores 150 and 20 more for each use, up to 255. */
    private static int historyScore(int count) {
        // One use gives 170, three give 210, and six would give 270, capped to 255.
        return Math.min(255, 150 + 20 * count);
    }

    /**
     * The words starting with the typed word (case ignored) from every dictionary, or with nothing
     * typed the words learnt after the previous word.
     */
    public SuggestionResultSet getSuggestionResults(WordComposer composer, NgramContext ngramContext,
            ProximityInfo proximityInfo, SuggestionSettings settings, int sessionId) {
        Locale locale = getCurrentLocale();
        // Only the nearest previous word is used; a null word marks the start of input and is
        // passed on to the result set.
        CharSequence previous = ngramContext.words[0].word;
        SuggestionResultSet results = new SuggestionResultSet(locale, previous == null);
        String prefix = composer.getTypedWord().toLowerCase(locale);
        UserHistoryDictionary history = getUserHistory();
        synchronized (history) {
            // With nothing typed, only the words learnt to follow the previous word are offered,
            // and the dictionaries are not searched.
            if (prefix.isEmpty()) {
                Map<String, Integer> next = previous == null ? null : history.bigrams.get(previous.toString());
                if (next != null) {
                    for (Map.Entry<String, Integer> e : next.entrySet()) {
                        results.add(new SuggestedWords.Suggestion(e.getKey(), historyScore(e.getValue()), 8, history.type, -1, -1));
                    }
                }
                return results;
            }
            // Both sides are lowercased in the current locale, so "Hel" matches "hello" and
            // "HELP"; learnt words score via historyScore, dictionary words keep their stored
            // score.
            for (Map.Entry<String, Integer> e : history.words.entrySet()) {
                if (e.getKey().toLowerCase(locale).startsWith(prefix)) {
                    results.add(new SuggestedWords.Suggestion(e.getKey(), historyScore(e.getValue()), 2, history.type, -1, -1));
                }
            }
        }
        // Dictionary maps are scanned outside the history lock; a word present in both history and
        // a dictionary is added once from each.
        for (Map<String, Integer> words : wordLists()) {
            for (Map.Entry<String, Integer> e : words.entrySet()) {
                if (e.getKey().toLowerCase(locale).startsWith(prefix)) {
                    results.add(new SuggestedWords.Suggestion(e.getKey(), e.getValue(), 2, "main", -1, -1));
                }
            }
        }
        return results;
    }

    /**
     * Empty or null words are never valid. The history map is copied under its lock so the scan
     * below runs without holding it; an exact match is tried first, then, if asked, a
     * case-insensitive scan of every key.
     */
    public boolean isValidWord(String word, boolean ignoreCase) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        Locale locale = getCurrentLocale();
        List<Map<String, Integer>> lists = wordLists();
        UserHistoryDictionary history = getUserHistory();
        synchronized (history) {
            lists.add(new HashMap<>(history.words));
        }
        for (Map<String, Integer> words : lists) {
            if (words.containsKey(word)) {
                return true;
            }
            if (ignoreCase) {
                for (String known : words.keySet()) {
                    if (known.equalsIgnoreCase(word)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Learns word (and the pair with the previous word); the offensive-word filter is not kept. */
    public void addToUserHistory(NgramContext ngramContext, String word, boolean isValid,
            int timeStampInSeconds, boolean blockPotentiallyOffensive) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // isValid and the timestamp are passed through to the history dictionary together with the
        // ngram context that links word to the previous word.
        UserHistoryDictionary.addSuggestion(getUserHistory(), ngramContext, word, isValid, timeStampInSeconds, null);
    }

}
