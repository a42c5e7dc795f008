package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.rendalia.ime.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BroadcastUtils {

    private static final String TAG = "BroadcastUtils";

    /**
     * Sends action to this app's own receivers (see AppUtils.registerReceiver), with intent's extras
     * when intent is not null. With a handler the send is posted to its thread.
     */
    public static void sendBroadcast(final Context context, Handler handler, Intent intent, String action) {
        final Intent broadcast = intent != null ? intent : new Intent();
        broadcast.setAction(action);
        broadcast.setPackage(context.getPackageName());
        if (handler == null) {
            context.sendBroadcast(broadcast);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(broadcast);
                }
            });
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** JPEG bytes of bitmap, for upload. */
    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Frees the image memory cache after a failed allocation. */
    public static void onOutOfMemory(OutOfMemoryError error) {
        Log.w(TAG, "out of memory", error);
        ImageLoaderConfig.clearMemoryCache();
    }

    /** The app's download folder on external storage, or null when that storage is not mounted. */
    public static File getDownloadDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return MainApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
