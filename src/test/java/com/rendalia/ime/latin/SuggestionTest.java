/*
 * Tests word suggestions in two ways: directly through the suggestion helper, and through a
 * running keyboard whose strip and more-suggestions panel are read back from their views. Before
 * each test, a small English word list is written to the cache and registered for en_US, and the
 * dictionary manager is fetched after that. suggest builds a composer for the typed text and
 * returns whatever the helper's callback stored. type sends codes to the IME and then drains the
 * suggestion thread's looper and the main looper, so the views hold the new words before any
 * assertion. editor and ime are set by start, which type calls on first use.
 */
package com.rendalia.ime.latin;

import static com.rendalia.ime.AppDriver.languages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalia.ime.latin.suggestions.MoreSuggestionsView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AutoCorrectionUtils;
import unnamed.DictionaryManager;
import unnamed.ImeServiceClient;
import unnamed.ImeState;
import unnamed.KeyboardKey;
import unnamed.KeyboardSwitchState;
import unnamed.KeyboardSwitcher;
import unnamed.SuggestionHelper;
import unnamed.NgramContext;
import unnamed.SuggestedWords;
import unnamed.WordComposer;

/** Suggestions for the word being typed, from the language's word list and the user history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestionTest {

    /**
     * Fetched only after languages has registered the word list, so every test sees the en_US
     * dictionary.
     */
    private DictionaryManager dictionaries;

    /** en_US downloaded: its dictionary is a plain word list, as stubs/server-data serves it. */
    @Before
    public void englishDictionary() throws Exception {
        // The client's base URL is set before the language is registered, so any request made
        // while it loads goes to this local address.
        ImeServiceClient.getInstance().setBaseUrl("http://127.0.0.1:9/api");
        File dict = new File(RuntimeEnvironment.getApplication().getCacheDir(), "en_US.dict");
        FileOutputStream out = new FileOutputStream(dict);
        // One word per line, some followed by a number. The expected orders show how they rank:
        // keyboard 200, key 150 and Kent 120 come before keep, which has no number. Every "ha"
        // word is unnumbered.
        out.write(("the\nkeyboard 200\nkey 150\nkeep\nKent 120\nhello\n"
                + "habit\nhair\nhalf\nhall\nhalo\nhand\nhappy\nhard\nharm\nhat\n").getBytes("UTF-8"));
        out.close();
        // Passes the file path and its locale to the shared driver; the manager is read only after
        // this call.
        languages(dict.getPath(), "en_US");
        dictionaries = DictionaryManager.getInstance();
    }

    /**
     * Copies each suggestion's word in the result's order, so comparisons with a list also check
     * ranking and the typed word's place first.
     */
    static List<String> words(SuggestedWords result) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < result.size(); i++) {
            words.add(result.getWord(i).word);
        }
        return words;
    }

    /**
     * threshold is handed to the helper as its scale, and autoCorrect decides whether the result
     * may carry willAutoCorrect.
     */
    private SuggestedWords suggest(String typed, boolean autoCorrect, float threshold) {
        WordComposer composer = new WordComposer();
        for (int i = 0; i < typed.length(); i++) {
            composer.add(typed.charAt(i));
        }
        SuggestionHelper helper = new SuggestionHelper(dictionaries);
        helper.setScale(threshold);
        // A one-element array, because the anonymous callback can only write into a variable that
        // is effectively final.
        final SuggestedWords[] result = new SuggestedWords[1];
        // If the callback has not run by the time getSuggestions returns, result[0] is still null
        // and the caller gets null.
        helper.getSuggestions(composer, NgramContext.EMPTY, null, null, autoCorrect, true, 0, 0,
                new SuggestionHelper.SuggestionCallback() {
                    @Override
                    public void onSuggestionsReady(SuggestedWords results) {
                        result[0] = results;
                    }
                });
        return result[0];
    }

    @Test
    public void prefixSuggestsDictionaryWordsBestFirst() {
        assertTrue(dictionaries.isMainDictionaryReady());
        // "ke" leads as the typed word. It is followed by keyboard (200), key (150), Kent (120)
        // and then the unnumbered keep. Words that do not start with "ke", such as "the", are
        // absent.
        assertEquals(Arrays.asList("ke", "keyboard", "key", "Kent", "keep"), words(suggest("ke", false, 0)));
    }

    @Test
    public void capitalisedWordGetsCapitalisedSuggestionsAndDuplicatesGo() {
        // The typed word's case carries over: a capital first letter capitalises each suggestion,
        // and all capitals upper-case them all.
        assertEquals(Arrays.asList("Ke", "Keyboard", "Key", "Kent", "Keep"), words(suggest("Ke", false, 0)));
        assertEquals(Arrays.asList("KE", "KEYBOARD", "KEY", "KENT", "KEEP"), words(suggest("KE", false, 0)));
        // learnt "keyboard" is also in the word list: shown once; the typed word is not repeated
        dictionaries.addToUserHistory(NgramContext.EMPTY, "keyboard", true, 0, false);
        // Kent and keep drop out because they do not start with "key", so only the typed word and
        // the one merged "keyboard" remain.
        assertEquals(Arrays.asList("key", "keyboard"), words(suggest("key", false, 0)));
    }

    @Test
    public void autoCorrectionOnlyAboveThreshold() {
        // "keyboard" 200/255, 4 of 8 letters typed: 0.39
        assertTrue(suggest("keyb", true, 0.3f).willAutoCorrect);
        // 0.39 is below 0.5, so no auto-correction.
        assertFalse(suggest("keyb", true, 0.5f).willAutoCorrect);
        // With auto-correction off the flag stays false, even above the threshold.
        assertFalse(suggest("keyb", false, 0.3f).willAutoCorrect);
        // A suggestion with score 255 that matches the whole typed word passes even a threshold of
        // 1, the top of the scale used above.
        assertTrue(AutoCorrectionUtils.exceedsThreshold(
                new SuggestedWords.Suggestion("hello", 255, 2, "main", -1, -1), "hello", 1f));
    }

    // --- in the keyboard: the strip and its panel ---

    private EditText editor;
    /**
     * Set together with editor by start; replaced whenever start runs again.
     */
    private LatinIME ime;

    /** The keyboard started for a (multi-line text) editor with these field type flags too. */
    private void start(int inputType) {
        editor = new EditText(RuntimeEnvironment.getApplication());
        // The flags are ORed onto the EditText's default input type, so its class and existing
        // flags stay.
        editor.setInputType(editor.getInputType() | inputType);
        // The shared helper in KeyboardTypingTest starts the keyboard for this editor.
        ime = KeyboardTypingTest.startKeyboard(editor);
    }

    private void type(String letters) {
        // Starts with no extra flags only when no keyboard exists yet. Tests that call start first
        // keep their own field type.
        if (ime == null) {
            start(0);
        }
        // as the keyboard view sends the keys
        for (int i = 0; i < letters.length(); i++) {
            // The character is the code itself, so space, '.' and '\n' go through the same path as
            // letters.
            ime.onCodeInput(letters.charAt(i), -1, -1, false);
        }
        // the words are looked up on the suggestion thread and shown from the main one
        Handler suggestionThread = ReflectionHelpers.getField(ReflectionHelpers.getField(ime, "suggestionHandler"), "handler");
        // The suggestion looper runs first so the lookups post their results. The main looper then
        // shows them; in the reverse order the strip would still hold the previous words.
        shadowOf(suggestionThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(int id) {
        // Searching from the keyboard view's root finds the strip and the panel, which sit in the
        // same window.
        return ime.getKeyboardView().getRootView().findViewById(id);
    }

    /**
     * Collects the text of TextView children in view order and skips any other child.
     */
    private List<String> stripWords() {
        List<String> words = new ArrayList<String>();
        ViewGroup root = (ViewGroup) find(R.id.suggestions_strip_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView) {
                words.add(((TextView) root.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }

    private TextView stripWord(String word) {
        ViewGroup root = (ViewGroup) find(R.id.suggestions_strip_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && word.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        // The message lists the strip's current words, so a failure shows what was there instead.
        throw new AssertionError("no word " + word + " in " + stripWords());
    }

    @Test
    public void typingShowsSuggestionsInTheStrip() {
        type("ke");
        assertTrue(find(R.id.suggestion_strip_view).isShown());
        // the typed word, then the dictionary's best first, as many as fit
        assertEquals(Arrays.asList("ke", "keyboard", "key"), stripWords().subList(0, 3));
        type("e");
        // After "kee" the only dictionary word left is keep.
        assertEquals(Arrays.asList("kee", "keep"), stripWords());
        // association off: no suggestions
        ImeState.getInstance().setAssociationEnabled(false);
        type(" ke");
        assertFalse(find(R.id.suggestion_strip_view).isShown());
    }

    @Test
    public void separatorAutoCorrectsAWordTheDictionariesDoNotKnow() {
        // "key" is in the list and stays as typed. Each "keyb" becomes "keyboard" before '.' and
        // before '\n', and the separator itself is kept.
        type("key keyb.keyb\n");
        assertEquals("key keyboard.keyboard\n", editor.getText().toString());
        ImeState.getInstance().setAutoCorrectionEnabled(false, null);
        type("keyb ");
        // With auto-correction off, the separator commits "keyb" as typed.
        assertEquals("key keyboard.keyboard\nkeyb ", editor.getText().toString());
    }

    @Test
    public void passwordFieldKeepsWhatIsTypedAndSentenceFieldCorrects() {
        start(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals(KeyboardSwitchState.ALPHABET, KeyboardSwitcher.getInstance().getKeyboardState().mode);
        type("keyb");
        // A password field shows no strip while typing.
        assertFalse(find(R.id.suggestion_strip_view).isShown());
        type(".");
        assertEquals("keyb.", editor.getText().toString());
        // The word typed in the password field was not learnt.
        assertFalse(dictionaries.isValidWord("keyb", true));

        start(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // A sentence-capitalised field starts shifted, and the capital survives the correction in
        // "Keyboard.".
        assertEquals(KeyboardSwitchState.SHIFTED, KeyboardSwitcher.getInstance().getKeyboardState().mode);
        type("Keyb.");
        assertEquals("Keyboard.", editor.getText().toString());
    }

    @Test
    public void committedWordIsLearntAndSuggestedLater() {
        assertFalse(dictionaries.isValidWord("kestrel", true));
        type("kestrel ");
        // The committed word is found in its capitalised form, and afterwards "kes" offers it.
        assertTrue(dictionaries.isValidWord("Kestrel", true));
        type("kes");
        assertEquals(Arrays.asList("kes", "kestrel"), stripWords());
    }

    @Test
    public void committedWordBringsThePredictionRowWhichCloses() {
        type("good night good ");
        assertTrue(find(R.id.suggestion_strip_view).isShown());
        // After the second "good ", the strip predicts "night", the word that followed "good"
        // earlier.
        assertEquals(Arrays.asList("night"), stripWords());
        // The pull closes the prediction row, and the whole strip is hidden.
        find(R.id.more_suggestion_pull).performClick();
        assertFalse(find(R.id.suggestion_strip_view).isShown());
        // the next word brings the strip back
        type("n");
        assertEquals(Arrays.asList("n", "night"), stripWords());
    }

    @Test
    public void pickedSuggestionReplacesTheTypedWord() {
        type("Ke");
        stripWord("Keyboard").performClick();
        // The pick's work is posted to the main looper, so it has to run before the editor is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // auto space: the picked word is followed by a space
        assertEquals("Keyboard ", editor.getText().toString());
        assertFalse(find(R.id.suggestion_strip_view).isShown());
        // the next word's suggestions come in the strip; the panel stays closed
        type(" ke");
        assertTrue(find(R.id.suggestion_strip_view).isShown());
        // The keyboard view is still shown, so the panel did not replace it.
        assertTrue(ime.getKeyboardView().isShown());
    }

    @Test
    public void morePanelShowsTheOtherWordsAndPicksOne() {
        // With auto space off, picking from the panel leaves exactly the label in the editor, as
        // the final assertion expects.
        ImeState.getInstance().setAutoSpaceEnabled(false);
        type("ha");
        List<String> inStrip = stripWords();
        find(R.id.more_suggestion_pull).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The open panel takes the keyboard view's place.
        assertFalse(ime.getKeyboardView().isShown());
        MoreSuggestionsView panel = (MoreSuggestionsView) find(R.id.more_suggestions_view);
        assertTrue(panel.isShown());
        List<String> all = new ArrayList<String>(inStrip);
        KeyboardKey last = null;
        for (KeyboardKey key : panel.getKeyboard().getKeys()) {
            all.add(key.getLabel());
            last = key;
        }
        // The strip's words followed by the panel's labels equal the helper's full list for "ha".
        // No word is shown twice and none is lost.
        assertEquals(words(suggest("ha", false, 0)), all);

        int[] at = new int[2];
        // Key positions are relative to the panel, so the panel's place in the window is added to
        // aim the touch.
        panel.getLocationInWindow(at);
        // A down and then an up at the centre of the panel's last key, with the main looper
        // drained after each so the up sees the down's state.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + last.getX() + last.getWidth() / 2,
                    at[1] + last.getY() + last.getHeight() / 2, 0);
            // Dispatched from the root view, so the touch is routed through the window's views as
            // a real tap would be.
            panel.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(last.getLabel(), editor.getText().toString());
        assertTrue(ime.getKeyboardView().isShown());
        assertFalse(panel.isShown());
    }
}
