/*
 * Stream helpers: copy moves bytes from one stream to another through a buffer until the end of
 * the input, and readBytes builds on it to load a whole file into memory. closeQuietly closes
 * anything that is AutoCloseable and swallows the failure, and readBytes relies on it in its
 * finally block.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    /** Closes streams, cursors, zip files and dictionaries alike; null and failures are ignored. */
    public static void closeQuietly(Object o) {
        if (o instanceof AutoCloseable) {
            try {
                ((AutoCloseable) o).close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, 8192);
    }

    /** Returns the number of bytes copied; neither stream is closed. */
    public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        int n;
        // -1 marks the end of the stream. Only the n bytes filled on this pass are written,
        // because the rest of the buffer may still hold bytes from an earlier read.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The file's length is only a starting capacity; the buffer still grows if more bytes
            // arrive.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            copy(in, out);
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }
}
