package unnamed;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/** A dictionary of one kind (type) kept in memory: word use counts and next-word (bigram) counts. */
public abstract class BaseDictionary {
    protected final Context context;
    protected final String fileName;
    public final Locale locale;
    public final String type;
    final HashMap<String, Integer> words = new HashMap<String, Integer>();
    final HashMap<String, HashMap<String, Integer>> bigrams = new HashMap<String, HashMap<String, Integer>>();
    private boolean initialized;

    protected BaseDictionary(Context context, String fileName, Locale locale, String type, File dictDirectory) {
        this.context = context;
        this.fileName = fileName;
        this.locale = locale;
        this.type = type;
    }

    /** name.locale.dict, in dictDirectory when one is given. */
    public static String buildFileName(String name, Locale locale, File dictDirectory) {
        String file = name + "." + locale + ".dict";
        return dictDirectory == null ? file : new File(dictDirectory, file).getPath();
    }

    public final synchronized void initialize() {
        if (!initialized) {
            initialized = true;
            loadDictionary();
        }
    }

    protected abstract void loadDictionary();

    public synchronized boolean isValidWord(String word) {
        return words.containsKey(word);
    }

    /** Counts one more use of word; shortcut, blacklist and time stamp are not kept. */
    public synchronized void addWord(String word, int frequency, String shortcut, int shortcutFrequency,
            boolean isNotAWord, boolean isBlacklisted, int timeStampInSeconds, SuggestionCallback callback) {
        count(words, word);
    }

    /** Counts one more use of word after the previous word of ngramContext. */
    public synchronized void addBigram(NgramContext ngramContext, String word, int frequency, int timeStampInSeconds) {
        String previous = ngramContext.words[0].word.toString();
        HashMap<String, Integer> next = bigrams.get(previous);
        if (next == null) {
            bigrams.put(previous, next = new HashMap<String, Integer>());
        }
        count(next, word);
    }

    static void count(HashMap<String, Integer> counts, String word) {
        Integer n = counts.get(word);
        counts.put(word, n == null ? 1 : n + 1);
    }

    public synchronized void close() {
    }
}
