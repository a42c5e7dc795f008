/*
 * Extends BaseDictionary with a plain text file. loadDictionary replays every saved line into the
 * in-memory counts. The overridden addWord and addBigram first update those counts and then append
 * a line, so the next load sees them again. Replayed pairs go through super.addBigram, so loading
 * never writes them back to the file and the file does not grow on each load.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * A dictionary that learns: every word (line "word") and word pair (line "previous\tword") added is
 * appended to its file in the app's files folder and counted again when the file is loaded.
 */
public class SharedDictionary extends BaseDictionary {

    protected SharedDictionary(Context context, String fileName, Locale locale, String type, File dictDirectory) {
        super(context, fileName, locale, type, dictDirectory);
    }

    /**
     * A relative fileName is placed in the app's files folder; an absolute one is used as is.
     */
    private File file() {
        File file = new File(fileName);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), fileName);
    }

    @Override
    protected void loadDictionary() {
        File file = file();
        // With no file yet, nothing has been learned, and loading leaves the counts untouched.
        if (!file.exists()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Lines are split at the first tab. "the\tcat" replays the pair (the, cat), and a
                // line with no tab counts as a single word.
                int tab = line.indexOf('\t');
                if (tab < 0) {
                    count(words, line);
                } else {
                    // Replayed pairs carry frequency 0 and timestamp 0, not the values given when
                    // they were first added.
                    super.addBigram(new NgramContext(new NgramContext.Word[] {
                            new NgramContext.Word(line.substring(0, tab)) }), line.substring(tab + 1), 0, 0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void append(String line) {
        // Opens the file in append mode and writes one line per call. A failure is only printed,
        // so the in-memory count stays but the next load will not see it.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(), true), "UTF-8")) {
            out.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void addWord(String word, int frequency, String shortcut, int shortcutFrequency,
            boolean isNotAWord, boolean isBlacklisted, int timeStampInSeconds, SuggestionCallback callback) {
        super.addWord(word, frequency, shortcut, shortcutFrequency, isNotAWord, isBlacklisted, timeStampInSeconds, callback);
        // Appended after super.addWord while holding the same lock, so file lines keep the order
        // in which words were added.
        append(word);
    }

    @Override
    public synchronized void addBigram(NgramContext ngramContext, String word, int frequency, int timeStampInSeconds) {
        super.addBigram(ngramContext, word, frequency, timeStampInSeconds);
        append(ngramContext.words[0].word + "\t" + word);
    }
}
