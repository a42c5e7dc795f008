/*
 * Keeps an update configuration fetched from a server and acts on update results. init restores
 * the last config saved in shared preferences and then starts periodic syncs on the app executor.
 * Each successful sync is saved back to preferences, replaces the in-memory config and notifies
 * the callbacks list. checkUpdate runs the same sync once on demand and also reports success or
 * failure to its single callback. checkAndDownload either opens the store listing or downloads an
 * APK into the download directory and asks the system to install it when the download completes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.mgr.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateManager implements InputExtension {
    static final Logger LOG = LoggerFactory.getLogger("UpdateMgr");

    public static UpdateManager getInstance() {
        return MainApp.getInstance().getComponent(UpdateManager.class);
    }

    Context context;

    /**
     * Notified with the check result after every successful sync, whether scheduled or started by
     * checkUpdate.
     */
    private List<UpdateCallback> callbacks = new ArrayList<UpdateCallback>();

    /**
     * Read and written only through the synchronized getConfig and setConfig. It stays null until
     * a config is loaded from preferences or synced.
     */
    UpdateConfig config;

    /**
     * The preference file named by PREF stores the serialized config as a single string under this
     * key.
     */
    static final String PREF_KEY = "config";
    static final String PREF = "update";

    /**
     * A handler bound to the main looper, passed to the executor with each ConfigTask.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Subclasses must implement onCheckComplete; onFail does nothing unless overridden.
     */
    public abstract static class UpdateCallback {
        public abstract void onCheckComplete(UpdateCheckResult result);

        public void onFail() {
        }
    }

    private UpdateConfig loadConfigFromPref() {

        UpdateConfig config = null;
        try {
            SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (pref == null) return null;
            String data = pref.getString(PREF_KEY, null);
            // A missing or empty saved value yields null, so init starts with no config.
            if (StringUtils.isEmpty(data)) return null;

            // The config is stored as a UTF-8 string, so it is turned back into bytes for
            // JsonUtils. A parse error is logged and gives null.
            config = JsonUtils.deserialize(data.getBytes("utf-8"), UpdateConfig.class);

        } catch (Throwable e) {
            LOG.warn("loadFromPref:", e);
        }

        return config;

    }

    /**
     * Shares the object monitor with getConfig, so a read never overlaps a replacement.
     */
    private synchronized void setConfig(UpdateConfig config) {
        this.config = config;
    }

    private UpdateConfig syncConfig() {
        UpdateConfig config = null;

        try {
            // The request carries the common API parameters from ImeApiUtils.
            ConfigRequest requestParams = new ConfigRequest(ImeApiUtils.buildCommonParams());

            config = ImeServiceClient.getInstance().loadConfig(requestParams);
            // A non-success status or a missing wrapper gives null, and the previously saved
            // config is left in place.
            if (ImeApiUtils.isResultCode(config, ConfigStatus.SUCCESS) == false
                    || config.getWrapper() == null)
                return null;

            // This is the only place saveConfigToPref is called, so only configs that passed the
            // check above are stored.
            saveConfigToPref(config);
        } catch (Throwable e) {
            // Network or parse errors are logged and become null, which both task handlers treat
            // as a failed sync.
            LOG.warn("syncConfig:", e);
            config = null;
        }

        return config;
    }

    /**
     * Checks that file lies under dir after both paths are resolved to canonical form. For
     * example, dir /d with file /d/../x.apk resolves to /x.apk, which fails the prefix test.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended to the base so that /d2/x does not pass as being inside
            // /d.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that can't be resolved is treated as lying outside.
            return false;
        }
    }

    private static void installApk(Context context, String localPath) {
        try {
            File apkfile = new File(localPath);
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // The APK is exposed as a content URI from the app's provider, and the read-permission
            // flag lets the installer open it.
            i.setDataAndType(ExpContentProvider.buildContentUri(apkfile.getPath()),
                    "application/vnd.android.package-archive");
            // NEW_TASK is required because context may not be an Activity.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            LOG.warn("installApp:", e);
        }
    }

    public static void checkAndDownload(Context context, UpdateCheckResult result) {
        // Returns without doing anything when the context, result or detail is missing. Result
        // types other than market and APK are also ignored.
        if (context == null || result == null || result.getDetail() == null)
            return;
        if (result.getType() == UpdateType.MARKET.getValue()) {
            MarketUtils.openMarket(context);
        } else if (result.getType() == UpdateType.APK.getValue()) {
            String packageName = context.getPackageName();

            // A null download directory means there is nowhere to write, so the user is shown a
            // message and nothing is downloaded.
            File dir = BroadcastUtils.getDownloadDir();
            if (dir == null) {
                BroadcastUtils.showMessage(context, context.getString(R.string.lbl_sd_card_not_availiable));
                return;
            }
            // A missing URL or file name ends the attempt with an error message.
            if (result.getDetail() == null ||
                    StringUtils.isEmpty(result.getDetail().getUrl()) ||
                    StringUtils.isEmpty(result.getDetail().getFileName())
                    ) {
                BroadcastUtils.showMessage(context, context.getString(R.string.download_error_network_poor));
                return;
            }
            // For example, dir /d with file name app gives /d/app.apk. A file name containing ../
            // could point elsewhere, which the next check rejects.
            final String localPath = dir.getPath() + "/" + result.getDetail().getFileName() + ".apk";
            if (!isInsideDir(dir, new File(localPath))) {
                BroadcastUtils.showMessage(context, context.getString(R.string.download_error_network_poor));
                return;
            }
            // The download state is keyed by this app's package name. While a download is known, a
            // new request only shows the downloading message again.
            if (PackageDownloadManager.getInstance().getState(packageName) != PackageDownloadManager.STATE_NOT_EXIST) {
                BroadcastUtils.showMessage(context,
                        context.getString(R.string.lbl_downloading_new_version));
                return;
            }

            // The expected length is captured for the progress calculation in the listener.
            final long apkLength = result.getDetail().getLength();
            UpdateData data = new UpdateData(result.getDetail());
            PackageDownloadManager.getInstance().startDefaultDownload(packageName, localPath, result.getDetail(), data, new PackageDownloadManager.DownloadListener() {
                @Override
                public void onStart(PackageDownloadManager.DownloadItem item) {
                    LOG.info("onStart");
                    StatsTracker.logDownloadStart();
                    DownloadService.start(MainApp.getInstance());
                    BroadcastUtils.showMessage(context,
                            context.getString(R.string.lbl_downloading_new_version));
                }

                @Override
                public void onProgress(PackageDownloadManager.DownloadItem item, long progress) {
                    // The ratio from FileSizeFormatter is scaled by 100 and truncated to an int
                    // before it is sent to the progress service.
                    DownloadService.updateProgress(MainApp.getInstance(), (int) (100 * FileSizeFormatter.computeRatio(apkLength, progress)));
                }

                @Override
                public void onSuccess(PackageDownloadManager.DownloadItem item) {
                    LOG.info("onSuccess");
                    StatsTracker.logDownloadSuccess();
                    DownloadService.stop(MainApp.getInstance());
                    // Installation uses the same path the download was written to.
                    installApk(context, localPath);
                }

                @Override
                public void onFinished(PackageDownloadManager.DownloadItem item, boolean cancelled, String reason) {
                    // Logs a failure and stops the progress service regardless of the cancelled
                    // flag or the reason.
                    LOG.info("onFailed");
                    StatsTracker.logDownloadFailed();
                    DownloadService.stop(MainApp.getInstance());
                }
            });
        }
    }

    private void saveConfigToPref(UpdateConfig config) {

        if (config == null) return;

        try {
            SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                // The config is serialized with JsonUtils and saved as a UTF-8 string; commit
                // writes synchronously.
                editor.putString(PREF_KEY, new String(JsonUtils.serialize(config), "utf-8"));
                editor.commit();
            }
        } catch (Throwable e) {
            LOG.warn("saveToPref:", e);
        }

    }

    /**
     * Callbacks are isolated: one that throws is logged and the rest still run, and null entries
     * are skipped.
     */
    private static void notifyCheckComplete(UpdateCheckResult result, Collection<UpdateCallback> callbacks) {

        if (callbacks == null) return;

        for (UpdateCallback callback : callbacks) {
            if (callback != null) {
                try {
                    callback.onCheckComplete(result);
                } catch (Exception e) {
                    LOG.warn("doCallbackCheckComplete:", e);
                }
            }
        }
    }

    /**
     * The varargs form of notifyCheckComplete, used for the single callback passed to checkUpdate.
     */
    private static void notifyCheckCompleteAll(UpdateCheckResult result, UpdateCallback... callbacks) {
        if (callbacks == null) return;

        for (UpdateCallback callback : callbacks) {
            if (callback != null) {
                try {
                    callback.onCheckComplete(result);
                } catch (Exception e) {
                    LOG.warn("doCallbackCheckComplete:", e);
                }
            }
        }
    }

    /**
     * Also isolates each callback, catching and logging exceptions from onFail.
     */
    private static void notifyCheckFail(UpdateCallback... callbacks) {
        if (callbacks == null) return;

        for (UpdateCallback callback : callbacks) {
            if (callback != null) {
                try {
                    callback.onFail();
                } catch (Exception e) {
                    LOG.warn("doCallbackCheckFail:", e);
                }
            }
        }
    }

    public UpdateDetail getUpdateInfo() {
        UpdateWrapper wrapper = getConfig();
        // Null when there is no config or no wrapper.
        return wrapper == null ? null : wrapper.getDetail();
    }

    public synchronized UpdateWrapper getConfig() {

        return config == null ? null : config.getWrapper();
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // The saved copy is applied first, so getConfig has a value before the first network sync
        // returns.
        setConfig(loadConfigFromPref());
        // resync the update config right away and then every two hours
        MainApp.getInstance().getExecutor().scheduleAtFixedRate(new ConfigTask("ScheduledUpdateMgr") {

            public UpdateConfig doInBackground() {
                return syncConfig();
            }

            @Override
            public void onResult(Object result) {
                handleResult((UpdateConfig) result);
            }

            public void handleResult(UpdateConfig result) {

                // A failed scheduled sync is silent: the old config stays and no callback is told.
                if (result != null) {
                    setConfig(result);
                    UpdateWrapper wrapper = result.getWrapper();
                    notifyCheckComplete(wrapper != null ? wrapper.getResult() : null, callbacks);
                }
            }

            @Override
            public Object call() {
                return doInBackground();
            }

        }, 0L, 7200000L, handler);
    }

    /**
     * Runs one sync on the executor and reports to cb. It calls onCheckComplete when the config
     * carries a check result, and onFail when the sync returns null, throws, or the config has no
     * result.
     */
    public void checkUpdate(final UpdateCallback cb) {

        MainApp.getInstance().getExecutor().execute(new ConfigTask("UpdateMgr") {

            public UpdateConfig doInBackground() {
                return syncConfig();
            }

            @Override
            public void onResult(Object result) {
                handleResult((UpdateConfig) result);
            }

            public void handleResult(UpdateConfig result) {
                if (result == null) {
                    notifyCheckFail(cb);
                    return;
                }

                setConfig(result);

                UpdateWrapper wrapper = result.getWrapper();
                UpdateCheckResult uresult = wrapper != null ? wrapper.getResult() : null;
                if (uresult != null) {
                    // cb is told first, then the shared callbacks list receives the same result.
                    notifyCheckCompleteAll(uresult, cb);
                    notifyCheckComplete(uresult, callbacks);

                } else {
                    notifyCheckFail(cb);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error thrown by the task also counts as a failed check for cb.
                notifyCheckFail(cb);
            }

            @Override
            public Object call() {
                return doInBackground();
            }
        }, handler);
    }

    final static int DOWNLOAD_TYPE_UPDATE = 5;

    /**
     * Wraps the update detail and is handed to startDefaultDownload together with that detail.
     */
    public static class UpdateData {
        public final DictionaryHeader data;

        public UpdateData(DictionaryHeader data) {
            this.data = data;
        }
    }
}
