/*
 * Loads a picture by file name as a Drawable. getDrawable reads the "local_picture_resource" flag
 * from the "sdk_preference" preferences to choose between assets and the downloaded resource file,
 * then decodes it. setBackgroundPictureForView applies the result only when loading worked.
 */
package nativesdk.ad.adsdkcore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;

import nativesdk.ad.adsdk.common.utils.L;
import nativesdk.ad.adsdk.modules.activityad.update.ResourceUpdateTask;

/**
 * The ad wall's pictures, by file name: from the app's assets when "local_picture_resource" is set (AdSdk
 * .setResourceMode), otherwise the files ResourceUpdateTask downloaded. A missing picture gives no drawable.
 */
public class WidgetUtil {

    public static void setBackgroundPictureForView(Context context, View view, String file) {
        Drawable d = getDrawable(context, file);
        // A missing or undecodable picture leaves the view's existing background as it was.
        if (d != null) {
            view.setBackgroundDrawable(d);
        }
    }

    public static Drawable getDrawable(Context context, String file) {
        // The flag is read on every call, so a change takes effect at the next load.
        boolean local = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE)
                .getBoolean("local_picture_resource", false);
        try {
            InputStream in = local ? context.getAssets().open(file)
                    : new FileInputStream(ResourceUpdateTask.resourceFile(context, file));
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for data it cannot decode, which ends as null just like
                // a missing file.
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            } finally {
                // Closed in finally, so the stream is released even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, a missing file included, is logged with the file name and turns into
            // null instead of an exception.
            L.e("no picture " + file + ": " + e);
            return null;
        }
    }
}
