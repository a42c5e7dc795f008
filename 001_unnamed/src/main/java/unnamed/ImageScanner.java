package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the folders of external storage that hold images, from the media store: one entry per
 * folder, newest first, with the folder path, its newest image as the tag and the image count.
 */
public class ImageScanner {

    public static List<ExpressionFileInfo> scanImages(Activity activity) {
        Map<String, ExpressionFileInfo> folders = new LinkedHashMap<String, ExpressionFileInfo>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // the same (case-sensitive) suffixes that AddImgFragment lists in a folder
                    if (path == null || !path.endsWith(".jpg") && !path.endsWith(".png")
                            && !path.endsWith(".jpeg") && !path.endsWith(".gif")) {
                        continue;
                    }
                    String dir = new File(path).getParent();
                    if (dir == null) {
                        continue;
                    }
                    ExpressionFileInfo info = folders.get(dir);
                    if (info == null) {
                        info = new ExpressionFileInfo();
                        info.setPath(dir);
                        info.setTag(path);
                        folders.put(dir, info);
                    }
                    info.setSize(info.getSize() + 1);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<ExpressionFileInfo>(folders.values());
    }
}
