/*
 * Static file helpers: a zip check by content, unzipping through ZipUtils, a recursive search by
 * exact name, recursive delete, stripping the last extension and a filtered emptiness test. None
 * of them throws: a null or missing file gives false, an empty result or no action.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    /** Checks the local file header signature "PK\3\4", not the file name. */
    public static boolean isZipFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] head = new byte[4];
            // A file shorter than four bytes reads fewer than 4 and counts as not a zip.
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean unzip(File zipFile, File targetDir) {
        // ZipUtils reports success as 0; any other code becomes false.
        return ZipUtils.unzip(zipFile, targetDir) == 0;
    }

    /** Files named exactly name anywhere below dir, depth first; empty when dir is missing. */
    public static File[] findFiles(File dir, String name) {
        List<File> found = new ArrayList<File>();
        collect(dir, name, found);
        return found.toArray(new File[found.size()]);
    }

    private static void collect(File dir, String name, List<File> found) {
        // listFiles gives null for a plain file or an unreadable folder, which ends that branch of
        // the search.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, name, found);
            } else if (f.getName().equals(name)) {
                found.add(f);
            }
        }
    }

    /** A folder goes with everything in it. */
    public static void deleteFile(File file) {
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a folder can only be deleted once it is empty.
                deleteFile(child);
            }
        }
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** "a.tar.gz" gives "a.tar"; a name without a dot is returned as is. */
    public static String getBaseName(String name) {
        int pos = name.lastIndexOf('.');
        // A leading dot counts as no extension, so ".nomedia" stays whole.
        return pos <= 0 ? name : name.substring(0, pos);
    }

    public static boolean anyFileMatches(File dir, FilenameFilter filter) {
        // list gives null when dir is not a readable folder, which counts as no match.
        String[] names = dir == null ? null : dir.list(filter);
        return names != null && names.length > 0;
    }
}
