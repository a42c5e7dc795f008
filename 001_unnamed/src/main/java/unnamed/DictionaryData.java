package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * A dictionary opened read-only: the bytes [offset, offset + length) of a file, or an unpacked
 * dictionary folder (one holding a ".header" file). It keeps its file handle until closed.
 */
public class DictionaryData implements LoadedDictionary {
    private RandomAccessFile file;
    private boolean valid;

    public DictionaryData(String path, long offset, long length, boolean useFullEditDistance, Locale locale, String type) {
        File source = new File(path);
        if (source.isDirectory()) {
            valid = DictionaryManager.isValidDictionaryDir(source);
            return;
        }
        try {
            file = new RandomAccessFile(source, "r");
            valid = offset >= 0 && length > 0 && offset + length <= file.length();
        } catch (IOException e) {
            valid = false;
        }
    }

    public synchronized boolean isValid() {
        return valid;
    }

    @Override
    public synchronized void close() throws IOException {
        valid = false;
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
