/*
 * Downloads four fixed wall pictures one after another on the shared pool and reports the result
 * to an AdResourceDownloadTaskListener. onPreExecute signals the start. doInBackground fetches
 * each picture from RESOURCE_URL plus its name into a folder under the app's files directory and
 * stops at the first failure. onPostExecute, on the main thread, writes the result to
 * "sdk_preference" and then calls the listener. Pictures fetched before a failure stay on disk.
 */
package nativesdk.ad.adsdk.modules.activityad.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nativesdk.ad.adsdk.app.AdResourceDownloadTaskListener;
import nativesdk.ad.adsdk.common.network.Urls;
import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.libs.task.PoolAsyncTask;

/**
 * Downloads the ad wall's pictures from Urls.RESOURCE_URL into the app's files and records the outcome under its
 * own keys: "last_download_resource_success" and, on success, "resource_update_task_last_success" (the time).
 */
public class ResourceUpdateTask extends PoolAsyncTask<Void, Void, Boolean> {
    /**
     * Each name is appended to RESOURCE_URL and also used as the local file name, so
     * resourceFile(context, name) finds the download.
     */
    private static final String[] PICTURES = {"feature_background.png", "game_background.png",
            "app_background.png", "back_button.png"};

    private final Context context;
    private final AdResourceDownloadTaskListener listener;

    public ResourceUpdateTask(Context context, AdResourceDownloadTaskListener listener) {
        // Keeps the application context, so a running task does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Where a downloaded wall picture is kept. */
    public static File resourceFile(Context context, String name) {
        // Example: back_button.png is stored as filesDir/adsdk_resource/back_button.png.
        return new File(new File(context.getFilesDir(), "adsdk_resource"), name);
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadResoueceStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any exception ends the whole loop, so later pictures are not tried and the result is
            // false.
            for (String name : PICTURES) {
                download(Urls.RESOURCE_URL + name, resourceFile(context, name));
            }
            return true;
        } catch (Exception e) {
            L.e("resource download failed: " + e);
            return false;
        }
    }

    private static void download(String url, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
            }
            // Creates the adsdk_resource folder on first use.
            target.getParentFile().mkdirs();
            // Writes to a .part file first and renames it only after a complete copy, so a broken
            // transfer does not replace the picture under its real name.
            File part = new File(target.getPath() + ".part");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read signals the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Both streams are closed before the rename, so the file is complete on disk when
                // it is moved.
                out.close();
                in.close();
            }
            // A failed rename leaves the .part file behind and throws, which fails the task.
            if (!part.renameTo(target)) {
                throw new Exception("cannot write " + target);
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Same preference file that Utils uses for the source id and the user agent.
        SharedPreferences.Editor e = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE)
                .edit().putBoolean("last_download_resource_success", ok);
        if (ok) {
            // Only a success updates the time, so after later failures it still holds the time of
            // the last full download.
            e.putLong("resource_update_task_last_success", System.currentTimeMillis());
        }
        e.apply();
        if (ok) {
            listener.onLoadResourceSuccess();
        } else {
            listener.onLoadResourceFailed();
        }
    }
}
