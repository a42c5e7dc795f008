/*
 * Computes the MD5 of a file's contents as 32 lower-case hex characters and turns any failure,
 * from a missing file to a read error, into a null result.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileHashUtils {
    /** Lower-case hex md5 of the file's bytes, or null when it cannot be read. */
    public static String getMd5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so a large file never sits in memory whole; only the n bytes
            // actually read go into the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md.digest()) {
                // Masking with 0xff stops negative bytes from sign-extending, so each of the 16
                // digest bytes prints as exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
