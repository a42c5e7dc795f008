/*
 * Builds a read-only keyboard preview for the input method and shows a keyboard styled by a chosen
 * skin inside it. createView inflates the preview layout under the current keyboard theme and must
 * run before showViews or showSkin, because both use the views it stores. setup must run before
 * showSkin, since it builds the keyboardSet that showSkin reads from. createView and setup both
 * call updateTheme, which replaces the shared themed context and theme only when the stored theme
 * changes or no context exists yet.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.latin.InputView;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;

public final class KeyboardPreview {

    private static final String TAG = "KeyboardPreview";

    private LatinIME latinIme;

    /**
     * Theme wrapper around the IME context; null until the first updateTheme call, and both
     * inflation and keyboard building go through it.
     */
    private Context themedContext;

    private int keyboardType;
    private int themeVariant;
    private KeyboardTheme theme;

    private boolean hardwareAccelerated;

    private SharedPreferences prefs;
    private KeyboardSettings settings;

    private InputView inputView;
    private View mainKeyboardFrame;
    private MainKeyboardView keyboardView;

    private final PreviewRenderer previewRenderer = new PreviewRenderer();
    private KeyboardSet keyboardSet;

    public KeyboardPreview(LatinIME latinIme) {
        bindIme(latinIme);
    }

    private void bindIme(LatinIME v) {
        latinIme = v;
        prefs = PreferenceManager.getDefaultSharedPreferences(latinIme);
        settings = KeyboardSettings.getInstance();
        hardwareAccelerated = HardwareAccelerationCompat.isHardwareAccelerationEnabled(latinIme);
    }

    /**
     * Shows the frame and keyboard view first, then installs the keyboard, copies its top padding
     * to the input view, turns off key preview popups and sets up the spacebar language display.
     */
    private void showKeyboard(Keyboard keyboard) {
        showViews();
        MainKeyboardView keyboardView = this.keyboardView;
        Keyboard oldKeyboard = keyboardView.getKeyboard();
        keyboardView.setKeyboard(keyboard);
        inputView.setKeyboardTopPadding(keyboard.topPadding);
        keyboardView.setKeyPreviewPopupEnabled(false, 0);
        keyboardView.updateShortcutKey(settings.isShortcutImeReady());
        // True on the first keyboard shown, when no earlier keyboard exists, or when the new
        // keyboard's subtype differs from the previous one's; false when only the skin changes
        // under the same subtype.
        final boolean subtypeChanged = (oldKeyboard == null) || !keyboard.id.subtype.equals(oldKeyboard.id.subtype);
        final boolean needsToDisplayLanguage = settings.needsToDisplayLanguage(keyboard.id.locale);
        final boolean hasMultipleEnabledIMEsOrSubtypes = AppState.getInstance().hasMultipleEnabledIMEsOrSubtypes(true);
        keyboardView.startDisplayLanguageOnSpacebar(subtypeChanged, needsToDisplayLanguage, hasMultipleEnabledIMEsOrSubtypes);
    }

    /**
     * Update theme.
     * @return returns true if the theme has changed or {@code themedContext} was null
     */
    private boolean updateTheme(final Context context, final KeyboardTheme keyboardTheme) {
        // A freshly constructed preview has no themed context, so its first call always takes the
        // update path, even if the theme is unchanged.
        if (themedContext != null && keyboardTheme.equals(theme)) {
            return false;
        }
        theme = keyboardTheme;
        themedContext = new ContextThemeWrapper(context, keyboardTheme.themeId);
        // Runs only when the theme or the themed context is replaced, never on the early-return
        // path above.
        KeyboardSet.clearKeyboardCache();
        return true;
    }

    public View createView() {
        // An earlier keyboard view is told it is closing before a new layout replaces the field.
        if (keyboardView != null) {
            keyboardView.closing();
        }
        // The return value is ignored; the call only has to leave themedContext set before the
        // inflater below uses it.
        updateTheme(latinIme, KeyboardTheme.getKeyboardTheme(prefs));
        inputView = (InputView) LayoutInflater.from(themedContext)
                .inflate(R.layout.preview_input_main_view, null);
        inputView.setClickable(false); // Prevent any clicks to preview panel

        mainKeyboardFrame = inputView.findViewById(R.id.main_keyboard_frame);
        keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);

        keyboardView.setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);
        // With clicks disabled on the root and the keyboard frozen, the view only displays keys.
        keyboardView.setFrozen(true);
        return inputView;
    }

    public MainKeyboardView getKeyboardView() {
        return keyboardView;
    }

    /**
     * Throws if createView has not yet run, because both views are still null then.
     */
    public void showViews() {
        mainKeyboardFrame.setVisibility(View.VISIBLE);
        keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * The themed context is refreshed first, so the builder gets the current theme even if
     * preferences changed after createView.
     */
    public void setup(final int keyboardType, final int themeVariant) {
        updateTheme(latinIme, KeyboardTheme.getKeyboardTheme(prefs));
        final EditorInfo editorInfo = latinIme.getCurrentInputEditorInfo();
        final KeyboardSet.Builder builder = new KeyboardSet.Builder(themedContext, editorInfo);

        this.keyboardType = keyboardType;
        this.themeVariant = themeVariant;

        // Passed as variant first, then type.
        builder.setKeyboardParams(this.themeVariant, this.keyboardType);

        builder.setSubtype(settings.getSubtype());

        // The voice key is always off in the preview, while the language switch key follows the
        // IME's own setting.
        builder.setVoiceKeyEnabled(false);
        builder.setLanguageSwitchKeyEnabled(latinIme.shouldShowLanguageSwitchKey());
        keyboardSet = builder.build();

        // A renderer build failure is only logged; keyboardSet is already built, so showSkin can
        // still be called.
        try {
            previewRenderer.prepare(settings.getPreviewSettings(), themedContext);
        } catch (KeyboardSet.KeyboardBuildException e) {
            Log.w(TAG, "Preview renderer could not be prepared", e);
        }
    }

    /**
     * A null skin is ignored; otherwise keyboard index 0 is built for the skin's id and shown.
     */
    public void showSkin(SkinPackage skinPackage) {
        if (skinPackage != null) {
            showKeyboard(keyboardSet.getKeyboard(0, skinPackage.id));
        }
    }
}
