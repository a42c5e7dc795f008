/*
 * The input method service, which also serves as the keyboard's listener and as the container the
 * emoji palette switches keyboards through. onCreateInputView inflates and wires the views;
 * onStartInput reads from the field type whether suggestions apply; onStartInputView loads the
 * keyboard for the current language. Key codes come in through onCodeInput. Letters build a
 * composing word in composer, which updateWord shows in the editor and sends to suggestionHandler;
 * any other character, enter or a picked suggestion first finishes the word, learning it into the
 * user history. Suggestion results arrive on another thread and are posted back to mainHandler,
 * where they are shown only if the typed word has not changed meanwhile.
 */
package com.rendalia.ime.latin;

import android.content.ClipDescription;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.keyboard.emoji.EmojiPalettesView;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.rendalia.ime.latin.suggestions.SuggestionStripView;
import com.rendalia.ime.latin.view.TopToolBarView;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import unnamed.AppState;
import unnamed.ComposedWord;
import unnamed.DictionaryManager;
import unnamed.ImeState;
import unnamed.Keyboard;
import unnamed.KeyboardAdManager;
import unnamed.KeyboardContainer;
import unnamed.KeyboardSet;
import unnamed.KeyboardSwitchState;
import unnamed.KeyboardSwitcher;
import unnamed.KeyboardTheme;
import unnamed.LanguageManager;
import unnamed.MoreSuggestionsPanel;
import unnamed.KeyboardSettings;
import unnamed.ShareCallback;
import unnamed.SkinManager;
import unnamed.SuggestionHandler;
import unnamed.SuggestionHelper;
import unnamed.SuggestionListener;
import unnamed.NgramContext;
import unnamed.SuggestedWords;
import unnamed.WordComposer;

/**
 * The input method service: shows the input view with the keyboard of the current language and
 * types the keys pressed on it into the editor.
 */
public class LatinIME extends InputMethodService implements ShareCallback, KeyboardContainer,
        SuggestionStripView.SuggestionPickListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this service.
     */
    private static LatinIME instance;

    /**
     * Shared singleton; the keyboard view is handed to it in onCreateInputView.
     */
    private final KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
    private InputView inputView;
    private MainKeyboardView keyboardView;
    private EmojiPalettesView emojiPalettesView;
    private SuggestionStripView suggestionStrip;
    private ToolbarPanels panels;

    /** The running keyboard service, or null. */
    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // The theme comes from default preferences, and its themed context styles every inflated
        // view.
        KeyboardTheme theme = KeyboardTheme.getKeyboardTheme(PreferenceManager.getDefaultSharedPreferences(this));
        inputView = (InputView) LayoutInflater.from(new ContextThemeWrapper(this, theme.themeId))
                .inflate(R.layout.input_view, null);
        keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);
        // Key codes from the main keyboard reach onCodeInput here.
        keyboardView.setKeyboardActionListener(this);
        ((TopToolBarView) inputView.findViewById(R.id.ime_menuToolbar)).setKeyboardView(keyboardView);
        switcher.setKeyboardView(keyboardView);
        emojiPalettesView = (EmojiPalettesView) inputView.findViewById(R.id.emoji_palettes_view);
        emojiPalettesView.setKeyboardActionListener(this, this, this, keyboardView);
        suggestionStrip = (SuggestionStripView) inputView.findViewById(R.id.suggestion_strip_view);
        suggestionStrip.setListener(this, inputView);
        inputView.findViewById(R.id.ime_emoji_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmojiPalette();
            }
        });
        inputView.findViewById(R.id.btn_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardAdManager.getInstance().onKeyboardGiftClick(inputView);
            }
        });
        // Lets the ad manager set up the freshly inflated input view.
        KeyboardAdManager.getInstance().onInputViewUpdate(inputView, true);
        panels = new ToolbarPanels(this, inputView);
        return inputView;
    }

    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        // Flag bits are masked off before the list lookup. Example: a text field with the password
        // variation plus a capitalisation flag still matches the password entry, so suggestions
        // are off.
        noSuggestions = (info.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0
                || NO_SUGGESTION_TYPES.contains(info.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        KeyboardAdManager.getInstance().onStartInput(inputView, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        InputMethodSubtype subtype = LanguageManager.getInstance().getCurrentSubtype();
        // With no current subtype the settings' fallback subtype is loaded instead.
        loadKeyboard(subtype != null ? subtype : KeyboardSettings.getInstance().getFallbackSubtype());
        // Drops any word left composing from the previous field and clears the strip.
        resetWord();
        // the toolbar's ads once it is laid out
        inputView.post(new Runnable() {
            @Override
            public void run() {
                KeyboardAdManager ads = KeyboardAdManager.getInstance();
                ads.configGiftButton((ViewGroup) inputView.findViewById(R.id.menu_gift), inputView.findViewById(R.id.btn_gift),
                        SkinManager.getInstance().getCurrentSkin());
                ads.setupToolbar(inputView);
            }
        });
    }

    @Override
    public void onFinishInput() {
        KeyboardAdManager.getInstance().cleanUpPopups();
        super.onFinishInput();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Null checks: input may finish before onCreateInputView has created these views.
        if (keyboardView != null) {
            keyboardView.closing();
        }
        if (suggestionStrip != null) {
            suggestionStrip.dismissMoreSuggestions();
            suggestionStrip.onFinishInputView();
        }
        if (panels != null) {
            panels.close();
        }
        hideEmojiPalette();
        super.onFinishInputView(finishingInput);
    }

    /** LanguageManager switches the language through it. */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        // Only once the input view exists, because loadKeyboard sets its top padding.
        if (inputView != null && newSubtype != null) {
            loadKeyboard(newSubtype);
        }
    }

    private void loadKeyboard(InputMethodSubtype subtype) {
        // Keyboards are built for the full screen width of the display.
        switcher.loadKeyboard(new KeyboardSet.Builder(this, getCurrentInputEditorInfo())
                .setKeyboardParams(getResources().getDisplayMetrics().widthPixels, 0)
                .setSubtype(subtype)
                .setLanguageSwitchKeyEnabled(shouldShowLanguageSwitchKey())
                .build());
        // The input view's top padding follows the keyboard just loaded.
        inputView.setKeyboardTopPadding(switcher.getCurrentKeyboard().topPadding);
        updateShiftState();
    }

    /** With auto capitals the letters are shifted where the field's type asks for capitals. */
    private void updateShiftState() {
        InputConnection ic = getCurrentInputConnection();
        // A non-zero caps mode means the field wants capitals at the cursor; this only shifts and
        // never unshifts.
        if (ic != null && ImeState.getInstance().isAutoCapitalizationEnabled()
                && ic.getCursorCapsMode(getCurrentInputEditorInfo().inputType) != 0) {
            switcher.shiftLetters();
        }
    }

    /** The language key is there when there is another language or input method to switch to. */
    public boolean shouldShowLanguageSwitchKey() {
        return AppState.getInstance().hasMultipleEnabledIMEsOrSubtypes(false);
    }

    /** Keyboards are built again (a layout was chosen for a language). */
    public void resetCaches() {
        // Clears the cache, so the next load builds the keyboards again.
        KeyboardSet.clearKeyboardCache();
        // the language's subtype now: the keyboard's own still names the layout it was built with
        if (inputView != null && switcher.getCurrentKeyboard() != null) {
            loadKeyboard(KeyboardSettings.getInstance().getSubtype());
        }
    }

    /** ExpressionManager pastes a carrier emoji through it. */
    public boolean performContextMenuAction(int id) {
        InputConnection ic = getCurrentInputConnection();
        return ic != null && ic.performContextMenuAction(id);
    }

    /** A key: a character is typed; shift, symbols (-2), delete, enter and language act. */
    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        switch (primaryCode) {
            case -1:
                switcher.onShift();
                break;
            case -2:
                switcher.onToggleSymbols();
                break;
            case -5:
                // While composing, delete removes the word's last letter; otherwise it deletes
                // text in the editor.
                if (composer.isComposingWord()) {
                    composer.deleteLast();
                    updateWord();
                } else {
                    deleteBeforeCursor();
                }
                updateShiftState();
                break;
            case -16:
                // a skin was chosen in the skin panel
                panels.close();
                break;
            case -10:
                LanguageManager languages = LanguageManager.getInstance();
                // With more than one language enabled, the key moves to the next one; with one
                // language it moves to the next input method on API 28 and later, and does nothing
                // on older versions.
                if (languages.getEnabledSubtypes().size() > 1) {
                    languages.switchLanguageByOffset(this, 1);
                } else if (Build.VERSION.SDK_INT >= 28) {
                    switchToNextInputMethod(false);
                }
                break;
            case 10:
                // the editor's action (search, send, ...) unless it takes new lines
                autoCorrect();
                // autoCorrect runs first because it replaces the word only while it is still
                // composing; finishWord then commits it.
                finishWord();
                // sendDefaultEditorAction returns false when the editor has no action to run, and
                // a new line is typed instead.
                if (!sendDefaultEditorAction(true)) {
                    commitText("\n");
                }
                break;
            default:
                // Letters only build the word; any other positive code point is committed on its
                // own, and negative codes not listed above do nothing.
                if (Character.isLetter(primaryCode)) {
                    composer.add(primaryCode);
                    updateWord();
                    switcher.onCharacter();
                } else if (primaryCode > 0) {
                    // Digits skip auto-correction, but commitText still finishes the word.
                    // Example: typing "teh" then "1" commits "teh" unchanged, then "1".
                    if (!Character.isDigit(primaryCode)) {
                        autoCorrect();
                    }
                    switcher.onCharacter();
                    // Character.toChars turns a supplementary code point such as an emoji into its
                    // two-char surrogate pair.
                    commitText(new String(Character.toChars(primaryCode)));
                }
                break;
        }
    }

    private void deleteBeforeCursor() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // A non-empty selection is replaced by empty text, which deletes only the selection.
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            ic.commitText("", 1);
            return;
        }
        // Two chars are enough to tell whether the text before the cursor ends in a surrogate
        // pair; with nothing before it, a DEL key event goes to the editor instead.
        CharSequence before = ic.getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        } else {
            int last = before.length() - 1;
            // Example: with "a" followed by an emoji before the cursor, the two chars returned are
            // the emoji's surrogates, so 2 are deleted; a single char, or two plain chars, deletes
            // 1.
            ic.deleteSurroundingText(last > 0 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1, 0);
        }
    }

    @Override
    public void commitText(String text) {
        // The composing word is committed first, so the new text is inserted after it instead of
        // replacing it.
        finishWord();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
        updateShiftState();
        // the words that may come next
        requestSuggestions();
    }

    /** Inserts a file (a sticker) as content the editor reads through ExpContentProvider. */
    @Override
    public void onShareFile(String path) {
        InputConnection ic = getCurrentInputConnection();
        String mime = URLConnection.guessContentTypeFromName(path);
        // Needs API 25 for commitContent and a MIME type guessed from the file name; an unknown
        // extension inserts nothing.
        if (ic == null || mime == null || Build.VERSION.SDK_INT < 25) {
            return;
        }
        // The editor gets read permission on the content URI for the file, with the file name as
        // the clip label.
        ic.commitContent(new InputContentInfo(ExpContentProvider.buildContentUri(path),
                        new ClipDescription(new File(path).getName(), new String[]{mime})),
                InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    /** The emoji and sticker palette takes the keyboard's place (the toolbar's emoji button). */
    public void showEmojiPalette() {
        // Toolbar panels close first, then the palette takes the keyboard's place and the keyboard
        // is hidden.
        panels.close();
        emojiPalettesView.setKeyboardActionListener(this, this, this, keyboardView);
        emojiPalettesView.showEmojiView(keyboardView);
        keyboardView.setVisibility(View.GONE);
    }

    private void hideEmojiPalette() {
        if (emojiPalettesView != null) {
            emojiPalettesView.setEmojiVisible(false);
        }
    }

    @Override
    public MainKeyboardView getKeyboardView() {
        return keyboardView;
    }

    @Override
    public void switchKeyboard(Keyboard keyboard, boolean show) {
        // When asked to show, the palette is hidden and the keyboard made visible again around the
        // switch.
        if (show) {
            hideEmojiPalette();
        }
        switcher.setKeyboard(keyboard);
        if (show && keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setKeyboardState(KeyboardSwitchState state, boolean show) {
        if (show) {
            hideEmojiPalette();
        }
        switcher.setKeyboardState(state);
        if (show && keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public KeyboardSwitchState getKeyboardSwitchState() {
        return switcher.getKeyboardState();
    }

    // --- the word being typed and its suggestions ---

    /** Passwords, e-mail and web addresses: no suggestions, auto-correction or learning. */
    private static final List<Integer> NO_SUGGESTION_TYPES = Arrays.asList(
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    /** Read from the editor's field type where input starts. */
    private boolean noSuggestions;
    /**
     * The word being typed; it is read and changed only on the main thread, while the suggestion
     * thread reads a snapshot.
     */
    private final WordComposer composer = new WordComposer();
    /**
     * Brings suggestion results from the suggestion thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SuggestionHelper suggestionHelper = new SuggestionHelper(DictionaryManager.getInstance());
    /** Looks the typed word up on its own thread and shows the result in the strip. */
    private final SuggestionHandler suggestionHandler = new SuggestionHandler(new SuggestionListener() {
        @Override
        public void handleRequest(int mode, int type, SuggestionHelper.SuggestionCallback callback) {
            // A fresh composer built from the request's typed word, since the live composer
            // belongs to the main thread.
            WordComposer word = new WordComposer();
            word.setTypedWord(composedWordHolder.get().typedWord);
            // Reads the volatile ngramContext that requestSuggestions set just before the request.
            suggestionHelper.getSuggestions(word, ngramContext, null, null, false,
                    ImeState.getInstance().isPredictNextEnabled(), 0, SuggestionHelper.SESSION_ID_TYPING, callback);
        }

        @Override
        public void publishSuggestions(final SuggestedWords result, boolean isFinal) {
            // The word is captured on the suggestion thread and compared on the main thread
            // against the live one.
            final String typed = composedWordHolder.get().typedWord;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // a word committed or typed on meanwhile has other suggestions
                    if (typed.equals(composer.getTypedWord())) {
                        showSuggestions(result);
                    }
                }
            });
        }

        @Override
        public void publishFinalSuggestions(SuggestedWords result) {
        }
    });

    /** The typed word is shown as composing text in the editor and its suggestions are asked for. */
    private void updateWord() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // The editor's composing text always mirrors the composer, even when the word is now
            // empty.
            ic.setComposingText(composer.getTypedWord(), 1);
        }
        if (composer.isComposingWord()) {
            // After the last letter is deleted the word is empty, so resetWord cancels requests
            // and clears the strip.
            requestSuggestions();
        } else {
            resetWord();
        }
    }

    /** The word before the one the latest request is for (words[0]), read on the suggestion thread. */
    private volatile NgramContext ngramContext = NgramContext.EMPTY;

    /** Suggestions for the typed word, or with none typed predictions of the next word. */
    private void requestSuggestions() {
        // Nothing is requested in fields without suggestions or when word association is off in
        // the settings.
        if (noSuggestions || !ImeState.getInstance().isAssociationEnabled()) {
            return;
        }
        // Set before the request so the suggestion thread reads the context that belongs to it.
        ngramContext = previousWord();
        suggestionHandler.getSuggestions(new ComposedWord(composer.getTypedWord()), 0);
    }

    /** The word before the typed one in the editor; none after punctuation or a new line. */
    private NgramContext previousWord() {
        InputConnection ic = getCurrentInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(100, 0);
        if (text == null) {
            return NgramContext.EMPTY;
        }
        // Skips the typed word, the spaces before it, then takes the letters before those.
        // Example: "see you tom" with "tom" typed gives end 7, then 7 after trimming, start 4 and
        // the word "you"; after "end. " the period stops the letter scan and gives EMPTY.
        int end = text.length() - composer.getTypedWord().length();
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        int start = end;
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
            start--;
        }
        return start >= end ? NgramContext.EMPTY : new NgramContext(new NgramContext.Word[] {
                new NgramContext.Word(text.subSequence(start, end).toString()) });
    }

    /** A committed word is learnt, with the word before it, and suggested later. */
    private void learn(String word) {
        if (noSuggestions) {
            return;
        }
        DictionaryManager dictionaries = DictionaryManager.getInstance();
        // Stored with its previous word, whether the dictionaries already know it, and the time in
        // whole seconds.
        dictionaries.addToUserHistory(previousWord(), word, dictionaries.isValidWord(word, true),
                (int) (System.currentTimeMillis() / 1000), false);
    }

    /** With auto-correction a typed word the dictionaries don't know becomes their first suggestion. */
    private void autoCorrect() {
        // Skipped when suggestions are off, no word is composing, auto-correction is off, or the
        // dictionaries already know the typed word.
        if (noSuggestions || !composer.isComposingWord() || !ImeState.getInstance().isAutoCorrectionEnabled(getResources())
                || DictionaryManager.getInstance().isValidWord(composer.getTypedWord(), true)) {
            return;
        }
        suggestionHelper.getSuggestions(composer, previousWord(), null, null, false, false, 0,
                SuggestionHelper.SESSION_ID_TYPING, new SuggestionHelper.SuggestionCallback() {
                    @Override
                    public void onSuggestionsReady(SuggestedWords result) {
                        // A result needs at least two entries; entry 1 replaces the typed word,
                        // and updateWord shows it as the composing text.
                        if (result.size() > 1) {
                            composer.setTypedWord(result.getWord(1).word);
                            updateWord();
                        }
                    }
                });
    }

    /** The typed word is committed as it is (or as auto-correction made it). */
    private void finishWord() {
        if (!composer.isComposingWord()) {
            return;
        }
        // Learnt before resetWord clears the composer.
        learn(composer.getTypedWord());
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // The composing text stays in the editor as committed text.
            ic.finishComposingText();
        }
        resetWord();
    }

    private void resetWord() {
        composer.reset();
        // Cancels any pending request, and the typed-word check in publishSuggestions drops a
        // result already on its way.
        suggestionHandler.cancel();
        showSuggestions(SuggestedWords.EMPTY);
    }

    /** With no word typed the words are predictions: their row has a close button. */
    private void showSuggestions(SuggestedWords result) {
        if (suggestionStrip != null) {
            // The last flag is true with no word typed, so the strip shows the words as
            // predictions.
            suggestionStrip.setSuggestions(this, result, false, isFullscreenMode(), !composer.isComposingWord());
        }
    }

    /** A word picked in the strip or its panel takes the typed word's place. */
    @Override
    public void onSuggestionPicked(SuggestedWords.Suggestion word) {
        learn(word.word);
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // With auto space on, a space follows the picked word.
            ic.commitText(ImeState.getInstance().isAutoSpaceEnabled() ? word.word + " " : word.word, 1);
        }
        // The composer is reset directly, not through resetWord, so the strip is not emptied while
        // it is still handling the pick.
        composer.reset();
        suggestionHandler.cancel();
        updateShiftState();
        // the strip is emptied once it is done with the pick: it takes the next suggestions to
        // collapse its panel state
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if a new word was started before this ran.
                if (!composer.isComposingWord()) {
                    showSuggestions(SuggestedWords.EMPTY);
                }
            }
        });
    }

    @Override
    public void setMoreSuggestionsPanel(MoreSuggestionsPanel panel) {
        View view = (View) panel;
        // The panel is added to the keyboard frame only once; later calls just hide the keyboard.
        if (view.getParent() == null) {
            ((ViewGroup) inputView.findViewById(R.id.main_keyboard_frame)).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // INVISIBLE, not GONE, so the keyboard keeps its space and the frame keeps its height
        // under the panel.
        keyboardView.setVisibility(View.INVISIBLE);
    }
}
