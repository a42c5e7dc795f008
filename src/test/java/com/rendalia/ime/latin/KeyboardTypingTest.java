/*
 * Types on the keyboard the way a user would. startKeyboard builds LatinIME as a service, gives
 * its window a token, starts input on the editor's InputConnection and shows the window. Each test
 * then sends MotionEvents at key centres through the window root. Keys are looked up by label or
 * code on the keyboard shown at that moment, so lookups follow shift, symbols and language
 * switches. The main looper is idled after each touch, so the editor, popups and keyboard state
 * are current before the test reads the text, the mode or drawn pixels. PaletteTest, PanelsTest
 * and StartExample also call startKeyboard.
 */
package com.rendalia.ime.latin;

import static com.rendalia.ime.AppDriver.languages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalia.ime.keyboard.MainKeyboardView;
import com.rendalia.ime.keyboard.MoreKeysKeyboardView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.ImeServiceClient;
import unnamed.ImeState;
import unnamed.Keyboard;
import unnamed.KeyboardKey;
import unnamed.KeyboardSet;
import unnamed.KeyboardSwitchState;
import unnamed.KeyboardSwitcher;
import unnamed.SkinManager;
import unnamed.SkinPackage;

/**
 * The keyboard started as Android starts it, typed on by touches at the keys' positions; the text
 * is read back from the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTypingTest {

    /**
     * Set by start; each test calls start after any settings it needs, because they must be in
     * place before the keyboard is built.
     */
    private EditText editor;
    private LatinIME ime;
    private MainKeyboardView view;

    @Before
    public void noServer() {
        // the managers' package lists fail at once (nothing listens there) and come from the database
        ImeServiceClient.getInstance().setBaseUrl("http://127.0.0.1:9/api");
    }

    /**
     * The host's part: the service from the manifest, its window given a token, the editor's input
     * connection started, the input view shown.
     */
    public static LatinIME startKeyboard(EditText editor) {
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        // Sets the window's token by reflection, as the host would provide it, before the window
        // is shown.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(info), info);
        ime.showWindow(true);
        // Runs the work posted while starting input and showing the window, so the keyboard view
        // is laid out before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ime;
    }

    private void start() {
        editor = new EditText(RuntimeEnvironment.getApplication());
        // Asking for sentence capitals turns on auto-capitalisation, at the field's start and
        // after a full stop.
        editor.setInputType(editor.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        ime = startKeyboard(editor);
        view = ime.getKeyboardView();
    }

    @Test
    public void typesLettersCapitalsSpaceDeleteEnterAndSymbols() {
        start();
        assertTrue(view.isShown());
        // The keyboard's width fills the view exactly.
        assertEquals(view.getKeyboard().width, view.getWidth());

        // auto capitals: the letters are shifted at the start of the field and of a sentence
        press(key("H"));
        // While H is held, the key preview popup shows the shifted letter.
        assertEquals("H", previewText());
        release(key("H"));
        type("i");
        // Characters are passed as their int codes; 32 is space.
        tap(code('.'));
        tap(code(32));
        type("There");
        assertEquals("Hi. There", text());

        // Code -5 deletes the last letter and code 10 types a newline, so "Hi. There" becomes "Hi.
        // Ther" plus a newline.
        tap(code(-5));
        tap(code(10));
        assertEquals("Hi. Ther\n", text());

        // Code -2 switches to symbols, and a second press switches back to letters.
        tap(code(-2));
        assertEquals(KeyboardSwitchState.SYMBOLS, view.getKeyboard().state.mode);
        tap(key("1"));
        tap(code('@'));
        tap(code(-2));
        assertEquals(KeyboardSwitchState.ALPHABET, view.getKeyboard().state.mode);
        type("a");
        assertEquals("Hi. Ther\n1@a", text());
    }

    @Test
    public void longPressOpensMoreKeys() {
        // With auto capitals off, the e panel lists the lowercase accented letters.
        ImeState.getInstance().setAutoCapitalizationEnabled(false);
        start();
        KeyboardKey e = key("e");
        press(e);
        // Holding for 500 ms opens the more-keys panel over the key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.isShowingMoreKeysPanel());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MoreKeysKeyboardView panel = (MoreKeysKeyboardView) popup.getContentView();
        assertEquals(Arrays.asList("3", "è", "é", "ê", "ë"), labels(panel.getKeyboard()));
        // the panel is centred over the key: the finger is on é; one key to the right is ê
        assertEquals("é", panel.getSelectedKey().getLabel());
        // Moves to 1.5 key widths from e's left edge, one key right of its centre. For a key 32 px
        // wide, the touch moves from e's x + 16 to e's x + 48.
        touch(MotionEvent.ACTION_MOVE, e.getX() + e.getWidth() * 3 / 2, e.getY() + e.getHeight() / 2);
        assertEquals("ê", panel.getSelectedKey().getLabel());
        touch(MotionEvent.ACTION_UP, e.getX() + e.getWidth() * 3 / 2, e.getY() + e.getHeight() / 2);
        assertFalse(view.isShowingMoreKeysPanel());
        assertEquals("ê", text());
    }

    @Test
    public void languageKeySwitchesLanguage() throws Exception {
        languages("/dev/null", "en_US", "fr");
        start();
        String first = view.getKeyboard().id.locale.getLanguage();
        // With two languages, the keyboard has a key with code -10.
        assertNotNull(code(-10));

        tap(code(-10));
        Locale second = view.getKeyboard().id.locale;
        assertNotEquals(first, second.getLanguage());
        // The top-left key differs between the two layouts. The first tap is capitalised because
        // the field is empty.
        tap(view.getKeyboard().getKeyAt(0, 0));
        tap(code(-10));
        assertEquals(first, view.getKeyboard().id.locale.getLanguage());
        tap(view.getKeyboard().getKeyAt(0, 0));
        // azerty starts with a, qwerty with q
        assertEquals("en".equals(first) ? "Aq" : "Qa", text());
    }

    @Test
    public void skinColoursTheKeyboard() {
        ImeState.getInstance().setAutoCapitalizationEnabled(false);
        start();
        // Checks the pixel differs before the skin changes, so the later equality proves the new
        // skin was drawn.
        SkinPackage skin = SkinManager.getCustomSkins().get(2);
        assertNotEquals(skin.keyboardKeySpaceBkColor, pixel(key("q").getDrawX() + 2, key("q").getY() + 2));
        SkinManager.getInstance().setCurrentSkin(skin);
        shadowOf(Looper.getMainLooper()).idle();

        KeyboardKey q = key("q"), enter = code(10);
        // Letter keys take the skin's key colour and the enter key takes its own colour.
        assertEquals(skin.keyboardKeySpaceBkColor, pixel(q.getDrawX() + 2, q.getY() + 2));
        assertEquals(skin.keyboardKeyEnterBkColor, pixel(enter.getDrawX() + 2, enter.getY() + 2));
        // the vertical gap under the first row
        assertEquals(skin.keyboardGapColor, pixel(q.getDrawX() + 2, q.getY() + q.getHeight() + 1));
    }

    @Test
    public void keysAreHitUpToTheirEdges() {
        // Builds a 320-wide keyboard straight from KeyboardSet with no view and a null subtype;
        // hit tests need only its key geometry.
        Keyboard keyboard = new KeyboardSet.Builder(RuntimeEnvironment.getApplication(), new EditorInfo())
                .setKeyboardParams(320, 0).setSubtype(null).build().getKeyboard(KeyboardSwitchState.ALPHABET);
        KeyboardKey q = keyboard.getKey('q'), w = keyboard.getKey('w'), p = keyboard.getKey('p');
        int rowHeight = keyboard.defaultRowHeight, y = q.getY() + 1;
        // The last pixel of q's width still hits q and the next pixel hits w, so neighbouring keys
        // meet with no gap.
        assertEquals(q, keyboard.getKeyAt(q.getX() + q.getWidth() - 1, y));
        assertEquals(w, keyboard.getKeyAt(q.getX() + q.getWidth(), y));
        // Points above and left of the keyboard hit q, and points right of it hit p, its row's
        // last key.
        assertEquals(q, keyboard.getKeyAt(-5, -5));
        assertEquals(p, keyboard.getKeyAt(keyboard.width + 10, y));
        // rows meet where the first one's height ends; the gap under its keys still belongs to it
        assertEquals(q, keyboard.getKeyAt(q.getX() + 1, q.getY() + rowHeight - 1));
        assertEquals(keyboard.getKey('a'), keyboard.getKeyAt(q.getX() + 1, q.getY() + rowHeight));
        // beside a shorter row's keys, and below the last row: the nearest key
        assertEquals(keyboard.getKey('l'), keyboard.getKeyAt(keyboard.width - 1, q.getY() + rowHeight));
        assertEquals(keyboard.getKey(10), keyboard.getKeyAt(keyboard.width - 1, keyboard.height + 50));
    }

    @Test
    public void shiftStates() {
        // with auto capitals off the empty field's letters are not shifted
        ImeState.getInstance().setAutoCapitalizationEnabled(false);
        start();
        KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
        // Code -1 steps from letters to shifted, to shift-locked, then back to letters.
        tap(code(-1));
        assertEquals(KeyboardSwitchState.SHIFTED, switcher.getKeyboardState().mode);
        tap(code(-1));
        assertEquals(KeyboardSwitchState.SHIFT_LOCKED, switcher.getKeyboardState().mode);
        type("OK");
        // Shift lock stays on while letters are typed.
        assertEquals(KeyboardSwitchState.SHIFT_LOCKED, switcher.getKeyboardState().mode);
        tap(code(-1));
        assertEquals(KeyboardSwitchState.ALPHABET, switcher.getKeyboardState().mode);
        type("k");
        tap(code(-2));
        tap(code(-5));
        // The k typed after unlocking is deleted in symbol mode, leaving "OK"; deleting does not
        // leave symbols.
        assertEquals(KeyboardSwitchState.SYMBOLS, switcher.getKeyboardState().mode);
        assertEquals("OK", text());
    }

    @Test
    public void keyPressSoundsAndVibratesAsSet() {
        final List<Integer> sounds = new ArrayList<Integer>();
        // The audio service is replaced before the keyboard starts, so the keyboard gets this
        // recording manager.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.AUDIO_SERVICE,
                new AudioManager(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void playSoundEffect(int effectType, float volume) {
                        sounds.add(effectType);
                    }
                });
        start();
        ShadowVibrator vibrator = shadowOf((Vibrator) view.getContext().getSystemService(Context.VIBRATOR_SERVICE));
        ImeState settings = ImeState.getInstance();
        // With vibration off and key sound not yet on, a tap neither vibrates nor plays a sound.
        settings.setVibrationEnabled(false);
        tap(code(32));
        assertEquals(0, vibrator.getMilliseconds());
        assertTrue(sounds.isEmpty());

        settings.setKeySoundEnabled(true);
        settings.setVibrationEnabled(true);
        tap(code(32));
        assertTrue(vibrator.getMilliseconds() > 0);
        // One tap with both settings on plays exactly one standard key-press sound.
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD), sounds);
    }

    private String text() {
        return editor.getText().toString();
    }

    private void type(String letters) {
        for (int i = 0; i < letters.length(); i++) {
            tap(key(letters.substring(i, i + 1)));
        }
    }

    /**
     * Returns the first key whose label matches exactly, case included. It fails the test if no
     * key has that label.
     */
    private KeyboardKey key(String label) {
        for (KeyboardKey key : view.getKeyboard().getKeys()) {
            if (label.equals(key.getLabel())) {
                return key;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private KeyboardKey code(int code) {
        // Looked up on the keyboard shown now; the result may be null, which
        // languageKeySwitchesLanguage checks for with assertNotNull.
        return view.getKeyboard().getKey(code);
    }

    private static List<String> labels(Keyboard keyboard) {
        List<String> labels = new ArrayList<String>();
        for (KeyboardKey key : keyboard.getKeys()) {
            labels.add(key.getLabel());
        }
        return labels;
    }

    private void tap(KeyboardKey key) {
        press(key);
        release(key);
    }

    private void press(KeyboardKey key) {
        touch(MotionEvent.ACTION_DOWN, key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
    }

    private void release(KeyboardKey key) {
        touch(MotionEvent.ACTION_UP, key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
    }

    /** A touch at (x, y) of the keyboard, dispatched from the window's root as the system does. */
    private void touch(int action, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The event's position is the view's offset in the window, plus its padding, plus (x, y).
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getPaddingLeft() + x, at[1] + view.getPaddingTop() + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        // Runs the main looper's posted work, so each touch's effect is visible before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String previewText() {
        // The key preview is the latest popup window, and its content is a TextView.
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
    }

    private int pixel(int x, int y) {
        // Draws the whole keyboard on every call; padding is added because x and y are relative to
        // the keyboard's content.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getPaddingLeft() + x, view.getPaddingTop() + y);
    }
}
