/*
 * Chooses a root directory for app files, either the internal files directory when forced or one
 * of the storage paths listed by StoragePathProvider, with free space computed from StorageStats
 * block counts.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class StorageUtils {
	/**
	 * 10 MiB: 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	private static final long MIN_SIZE = 1024 * 1024 * 10;

	private static long getAvailableBytes(final String path) {
		final StorageStats stats = StorageStats.from(path);
		final long blockSize = stats.getBlockSize();

		// Free bytes are available blocks times block size, e.g. 2,560 blocks of 4,096 bytes give
		// 10,485,760, exactly MIN_SIZE.
		return stats.getAvailableBlocks() * blockSize;
	}

	public static File getExternalDir(final Context context) {
		return Environment.getExternalStorageDirectory();
	}

	// Picks the first storage path with at least MIN_SIZE free, else the first path,
	// else external storage if mounted, else the app's files dir.
	public static File getStorageDir(final Context context, final boolean force) {
		File result = null;
		// force goes straight to the internal files directory.
		if (!force) {
			final String[] paths = StoragePathProvider.getInstance(context).getStoragePaths();

			if (paths != null) {
				String path = null;
				for (final String p : paths) {
					final long available = getAvailableBytes(p);
					if (available >= MIN_SIZE) {
						path = p;
						break;
					}
				}

				// When no path has enough space the first listed path is still used; an empty
				// array leaves result null and falls through to the checks below.
				if (TextUtils.isEmpty(path) && paths.length > 0) {
					path = paths[0];
				}

				if (!TextUtils.isEmpty(path)) {
					result = new File(path);
				}
			}

			if (result == null) {
				if (isExternalMounted()) {
					result = getExternalDir(context);
				} else {
					result = getInternalDir(context);
				}
			}
		} else {
			result = getInternalDir(context);
		}

		return result;
	}

	private static boolean isExternalMounted() {
		final String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}


	private static File getInternalDir(final Context context) {

		return context.getFilesDir();
	}
}
