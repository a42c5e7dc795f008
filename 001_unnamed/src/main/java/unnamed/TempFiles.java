package unnamed;

import com.rendalia.ime.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The folder where files are put before they are sent to another app.
 */
public final class TempFiles {

    public static String getDir() {
        File dir = new File(MainApp.getInstance().getCacheDir(), "send");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies through a ".tmp" file renamed at the end, so dst never holds half a copy. */
    public static boolean copy(String src, String dst) {
        File tmp = new File(dst + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(tmp);
            IoUtils.copy(in, out);
            out.close();
            return tmp.renameTo(new File(dst));
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            FileUtils.deleteFile(tmp);
        }
    }
}
