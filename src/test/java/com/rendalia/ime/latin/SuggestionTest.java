package com.rendalia.ime.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AutoCorrectionUtils;
import unnamed.ConfigStatus;
import unnamed.DatabaseHolder;
import unnamed.DictionaryHeader;
import unnamed.DictionaryManager;
import unnamed.DownloadableItem;
import unnamed.ImeServiceClient;
import unnamed.LanguageConstants;
import unnamed.LanguageManager;
import unnamed.LanguagePackageInfo;
import unnamed.LanguagePackageRecord;
import unnamed.SuggestionHelper;
import unnamed.SuggestionResult;
import unnamed.SuggestionResult2;
import unnamed.WordComposer;

/** Suggestions for the word being typed, from the language's word list and the user history. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {

    private DictionaryManager dictionaries;

    /** en_US downloaded: its dictionary is a plain word list, as stubs/server-data serves it. */
    @Before
    public void englishDictionary() throws Exception {
        ImeServiceClient.getInstance().setBaseUrl("http://127.0.0.1:9/api");
        File dict = new File(RuntimeEnvironment.getApplication().getCacheDir(), "en_US.dict");
        FileOutputStream out = new FileOutputStream(dict);
        out.write("the\nkeyboard 200\nkey 150\nkeep\nKent 120\nhello\n".getBytes("UTF-8"));
        out.close();
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        DownloadableItem.mergeAndSave(db, Arrays.asList(new LanguagePackageInfo(0, "en_US",
                        LanguageConstants.Defaults.nameOf("en_US"), ConfigStatus.ENABLED.getValue(), 0,
                        new DictionaryHeader("en_US.zip", "http://127.0.0.1:9/files/en_US", "0", 1, 1L, 0))),
                new ArrayList<LanguagePackageRecord>(), LanguagePackageInfo.class, LanguagePackageRecord.class);
        for (LanguagePackageRecord record : DownloadableItem.loadAll(db, LanguagePackageRecord.class)) {
            record.updateLocalPath(db, dict.getPath());
        }
        long end = System.currentTimeMillis() + 20000;
        while (LanguageManager.getInstance().getEnabledSubtypes().isEmpty()) {
            assertTrue("languages not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        dictionaries = DictionaryManager.getInstance();
    }

    static List<String> words(SuggestionResult2 result) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < result.size(); i++) words.add(result.getWord(i).word);
        return words;
    }

    private SuggestionResult2 suggest(String typed, boolean autoCorrect, float threshold) {
        WordComposer composer = new WordComposer();
        for (int i = 0; i < typed.length(); i++) composer.add(typed.charAt(i));
        SuggestionHelper helper = new SuggestionHelper(dictionaries);
        helper.setScale(threshold);
        final SuggestionResult2[] result = new SuggestionResult2[1];
        helper.getSuggestions(composer, SuggestionResult.EMPTY, null, null, autoCorrect, true, 0, 0,
                new SuggestionHelper.SuggestionCallback() {
                    @Override
                    public void onSuggestionsReady(SuggestionResult2 results) {
                        result[0] = results;
                    }
                });
        return result[0];
    }

    @Test
    public void prefixSuggestsDictionaryWordsBestFirst() {
        assertTrue(dictionaries.isMainDictionaryReady());
        assertEquals(Arrays.asList("ke", "keyboard", "key", "Kent", "keep"), words(suggest("ke", false, 0)));
    }

    @Test
    public void capitalisedWordGetsCapitalisedSuggestionsAndDuplicatesGo() {
        assertEquals(Arrays.asList("Ke", "Keyboard", "Key", "Kent", "Keep"), words(suggest("Ke", false, 0)));
        assertEquals(Arrays.asList("KE", "KEYBOARD", "KEY", "KENT", "KEEP"), words(suggest("KE", false, 0)));
        // learnt "keyboard" is also in the word list: shown once; the typed word is not repeated
        dictionaries.addToUserHistory(SuggestionResult.EMPTY, "keyboard", true, 0, false);
        assertEquals(Arrays.asList("key", "keyboard"), words(suggest("key", false, 0)));
    }

    @Test
    public void autoCorrectionOnlyAboveThreshold() {
        // "keyboard" 200/255, 4 of 8 letters typed: 0.39
        assertTrue(suggest("keyb", true, 0.3f).willAutoCorrect);
        assertFalse(suggest("keyb", true, 0.5f).willAutoCorrect);
        assertFalse(suggest("keyb", false, 0.3f).willAutoCorrect);
        assertTrue(AutoCorrectionUtils.exceedsThreshold(
                new SuggestionResult2.Suggestion("hello", 255, 2, "main", -1, -1), "hello", 1f));
    }

    @Test
    public void committedWordIsLearntAndSuggestedLater() {
        assertFalse(dictionaries.isValidWord("kestrel", true));
        dictionaries.addToUserHistory(SuggestionResult.EMPTY, "kestrel", true, 0, false);
        assertTrue(dictionaries.isValidWord("Kestrel", true));
        assertEquals(Arrays.asList("kes", "kestrel"), words(suggest("kes", false, 0)));
    }
}
