package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

/**
 * A dictionary opened read-only: the bytes [offset, offset + length) of a file, or an unpacked
 * dictionary folder (one holding a ".header" file). It keeps its file handle until closed.
 * A file is a word list: one word a line, optionally followed by a space or tab and its frequency
 * (0-255, DEFAULT_FREQUENCY when left out).
 */
public class DictionaryData implements LoadedDictionary {
    static final int DEFAULT_FREQUENCY = 100;
    private RandomAccessFile file;
    private boolean valid;
    private final HashMap<String, Integer> words = new HashMap<String, Integer>();

    public DictionaryData(String path, long offset, long length, boolean useFullEditDistance, Locale locale, String type) {
        File source = new File(path);
        if (source.isDirectory()) {
            valid = DictionaryManager.isValidDictionaryDir(source);
            return;
        }
        try {
            file = new RandomAccessFile(source, "r");
            valid = offset >= 0 && length > 0 && offset + length <= file.length();
            if (valid) {
                readWords(offset, (int) length);
            }
        } catch (IOException e) {
            valid = false;
        }
    }

    private void readWords(long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        for (String line : new String(bytes, Charset.forName("UTF-8")).split("\r?\n")) {
            String[] parts = line.trim().split("[ \t]+");
            boolean hasFrequency = parts.length == 2 && parts[1].matches("\\d+");
            if (!line.trim().isEmpty()) {
                words.put(hasFrequency ? parts[0] : line.trim(), hasFrequency ? Integer.parseInt(parts[1]) : DEFAULT_FREQUENCY);
            }
        }
    }

    public synchronized boolean isValid() {
        return valid;
    }

    /** Word to frequency; empty once closed. */
    synchronized HashMap<String, Integer> getWords() {
        return valid ? words : new HashMap<String, Integer>();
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
