/*
 * Extracts every entry of a zip archive into a directory, creating directory entries and streaming
 * file entries through IoUtils.copy. Each entry's canonical path must lie under the target
 * directory's canonical path, so names such as ../x are rejected. The first failing entry ends
 * extraction; the outer catch turns it into -1, after which a delete of the target directory is
 * attempted.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Extracts the zip file into the target directory.
	 * Returns 0 on success, -1 on extraction failure, -2 for null arguments,
	 * -3 for a missing zip file, -4 if the target is not a directory and
	 * -5 if the target directory cannot be created.
	 */
	public static int unzip(final File zipFileObj, final File targetDirFileObj) {
		if (zipFileObj == null || targetDirFileObj == null) {
			return -2;
		}

		if (!zipFileObj.exists() && !zipFileObj.isFile()) {
			return -3;
		}

		if (targetDirFileObj.exists()) {
			if (!targetDirFileObj.isDirectory()) {
				return -4;
			}
		} else if (!targetDirFileObj.mkdirs()) {
			return -5;
		}

		ZipFile zipFile = null;
		ZipEntry entry = null;
		final String targetDirAbsPath = targetDirFileObj.getAbsolutePath();
		Enumeration<?> entries = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean isSuccess = false;
		try {
			zipFile = new ZipFile(zipFileObj); 

			entries = zipFile.entries();
			// The trailing separator makes the prefix test exact: a target of /data/out does not
			// match /data/outside/f.
			final String targetDirCanonicalPath = new File(targetDirAbsPath).getCanonicalPath() + File.separator;
			while (entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				bis = null;
				bos = null;

				try {
					if (entry.isDirectory()) {
						final String outputPath = targetDirAbsPath + File.separator
								+ entry.getName();
						final File subDirFileObj = new File(outputPath);
						// A separator is appended before the check so an entry naming the target
						// directory itself, such as ./, still matches the prefix.
						if (!(subDirFileObj.getCanonicalPath() + File.separator).startsWith(targetDirCanonicalPath)) {
							throw new Exception("entry outside target dir:" + entry.getName());
						}

						if (!subDirFileObj.exists() && !subDirFileObj.mkdirs()) {
							throw new Exception("mkdir error:" + subDirFileObj.getAbsolutePath());
						}
					} else {
						final File outputFileObj = new File(targetDirAbsPath, entry.getName());
						if (!outputFileObj.getCanonicalPath().startsWith(targetDirCanonicalPath)) {
							throw new Exception("entry outside target dir:" + entry.getName());
						}
						bos = new BufferedOutputStream(new FileOutputStream(outputFileObj)); 
						bis = new BufferedInputStream(zipFile.getInputStream(entry)); 
						IoUtils.copy(bis, bos);
					}
				} catch (final Exception e) {
					// Any entry failure, including a path outside the target, is rethrown to the
					// outer catch; the finally below still closes this entry's streams first.
					throw new Exception(e.toString());
				} finally {
					if (bos != null) {
						try {
							bos.flush();
							bos.close();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}

					if (bis != null) {
						try {
							bis.close();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reached only when every entry was handled without an exception.
			isSuccess = true;
		} catch (final Exception e) {
			// any failure leaves isSuccess false and is reported as -1
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!isSuccess) {
			targetDirFileObj.delete();
		}

		return isSuccess ? 0 : -1;
	}
}
