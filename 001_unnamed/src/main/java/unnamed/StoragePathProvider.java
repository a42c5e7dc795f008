/*
 * Lists the app's own folders on each mounted storage volume as absolute paths, the primary volume
 * first, through one shared instance.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders on the mounted storage volumes, the primary one first; StorageUtils picks one
 * with room in it.
 */
public final class StoragePathProvider {

    private static StoragePathProvider instance;

    private final Context context;

    private StoragePathProvider(Context context) {
        this.context = context;
    }

    public static synchronized StoragePathProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance holds no activity however long it
            // lives.
            instance = new StoragePathProvider(context.getApplicationContext());
        }
        return instance;
    }

    public String[] getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives a null entry for a volume that is not available, so nulls
            // and unmounted volumes are both skipped.
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths.toArray(new String[paths.size()]);
    }
}
