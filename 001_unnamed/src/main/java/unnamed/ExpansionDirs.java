/*
 * Builds the path exp inside a .dotc folder under the storage root chosen by StorageUtils, making
 * any missing directories along the way.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class ExpansionDirs {
	
	public static File getExpansionDir(Context context) {
		// Passing false lets StorageUtils pick among listed storage paths and external storage,
		// not only the internal files directory.
		return getSubDir(context, "exp", false);
	}
	
	private static File getSubDir(Context context, String name, boolean external) {
		File parentDir = getDotcDir(context, external);
		File dir = new File(parentDir, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		return dir;
	}
	
	private static File getDotcDir(Context context, boolean external) {
		final File storageDir = StorageUtils.getStorageDir(context, external);
		final File satellageDir = new File(storageDir, ".dotc");
		if (!satellageDir.exists()) {
			satellageDir.mkdirs();
		}
		return satellageDir;
	}
}
