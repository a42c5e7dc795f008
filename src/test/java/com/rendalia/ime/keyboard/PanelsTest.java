/*
 * Opens the panels that the keyboard's toolbar shows in the keyboard's place, on a keyboard
 * started by KeyboardTypingTest.startKeyboard. It checks that each panel hides the keyboard view,
 * acts through SkinManager, LanguageManager or ExpressionManager, and gives the keyboard back
 * after a choice or a second tap on the same entry. Language tests first set languages through
 * AppDriver.languages, or sync them from a LocalPackageServer, and wait until the enabled subtypes
 * change. List rows and grid cells are built straight from the adapters with getView. Keys are
 * pressed with touches sent from the window root at the key's centre. idle and await let posted
 * work and background loads finish.
 */
package com.rendalia.ime.keyboard;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.awaitBroadcast;
import static com.rendalia.ime.AppDriver.idle;
import static com.rendalia.ime.AppDriver.languages;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rendalia.ime.latin.KeyboardTypingTest;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.view.FancyCoverFlow;
import com.rendalia.server.LocalPackageServer;

import java.io.InputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AnimationPackage;
import unnamed.ExpressionManager;
import unnamed.ImeServiceClient;
import unnamed.KeyboardKey;
import unnamed.LanguageListAdapter;
import unnamed.LanguageManager;
import unnamed.LanguagePackageRecord;
import unnamed.SkinManager;
import unnamed.SkinPackage;

/** The panels the keyboard's toolbar opens in the keyboard's place: skins, languages, self-made stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {

    /**
     * Set by start and read by the helpers and tests; each test calls start, directly or after
     * setting up managers.
     */
    private EditText editor;
    private LatinIME ime;
    private MainKeyboardView view;

    private void start() {
        // Set before the keyboard starts, with the same base URL that KeyboardTypingTest sets
        // before each of its tests.
        ImeServiceClient.getInstance().setBaseUrl("http://127.0.0.1:9/api");
        editor = new EditText(RuntimeEnvironment.getApplication());
        ime = KeyboardTypingTest.startKeyboard(editor);
        view = ime.getKeyboardView();
    }

    private View find(int id) {
        // Searches from the window's root, because the panels and toolbar entries are siblings of
        // the keyboard view, not its children.
        return view.getRootView().findViewById(id);
    }

    @Test
    public void skinChosenInTheSkinPanelIsApplied() throws Exception {
        start();
        find(R.id.ime_skin_entry).performClick();
        idle();
        assertFalse(view.isShown());
        FancyCoverFlow gallery = (FancyCoverFlow) find(R.id.ime_skin_pre_view_flow);
        SkinPackage current = SkinManager.getInstance().getCurrentSkin();
        int other = 1; // the gallery opens centred on the first skin
        // Starts at 1, beside the centred first skin, and steps past the current skin, so chosen
        // differs from current.
        while (current.equals(gallery.getAdapter().getItem(other))) {
            other++;
        }
        SkinPackage chosen = (SkinPackage) gallery.getAdapter().getItem(other);

        // a tap on a skin beside the centre only centres it; a tap on the centred one chooses it
        gallery.performItemClick(null, other, other);
        // The first tap only centres the skin, so the current skin is unchanged.
        assertEquals(current, SkinManager.getInstance().getCurrentSkin());
        // Centring the skin and idling makes the second tap hit the centred item, which chooses
        // it.
        gallery.setSelection(other);
        idle();
        gallery.performItemClick(null, other, other);
        // Advances the clock 250 ms so delayed work posted by the choice runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertEquals(chosen, SkinManager.getInstance().getCurrentSkin());
        assertTrue(view.isShown());
        KeyboardKey q = view.getKeyboard().getKey('q');
        // Draws the whole keyboard into a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples 2 px inside q's drawn corner, offset by padding because key coordinates are
        // relative to the padded content. The chosen skin's key background colour must be there.
        assertEquals(chosen.keyboardKeySpaceBkColor, bitmap.getPixel(view.getPaddingLeft() + q.getDrawX() + 2, view.getPaddingTop() + q.getY() + 2));
    }

    @Test
    public void languageEnabledInTheLanguagePanelIsSwitchedToInThePopup() throws Exception {
        // Two languages are set, then fr is unchecked, so only en_US stays enabled.
        LanguageManager languages = languages("/dev/null", "en_US", "fr");
        for (LanguagePackageRecord record : languages.getPackages()) {
            if ("fr".equalsIgnoreCase(record.getLang())) {
                languages.setPackageChecked(record.getId(), false);
            }
        }
        await(() -> languages.getEnabledSubtypes().size() == 1);
        start();
        // With a single language, the keyboard has no key with code -10.
        assertNull(view.getKeyboard().getKey(-10));

        find(R.id.ime_lang_entry).performClick();
        ListView list = (ListView) find(R.id.lv_available_language);
        assertFalse(view.isShown());
        int fr = position(list, "fr");
        // A row built fresh from the adapter; toggling its checkbox enables fr through the
        // manager.
        View row = list.getAdapter().getView(fr, null, list);
        ((CheckBox) row.findViewById(R.id.cb_available_language)).setChecked(true);
        // The manager updates the enabled subtypes after the check, so the test waits for the
        // count to reach 2.
        await(() -> languages.getEnabledSubtypes().size() == 2);
        // A second tap on the language entry closes the panel, and the keyboard is rebuilt with
        // the language key.
        find(R.id.ime_lang_entry).performClick();
        assertTrue(view.isShown());

        // a long press on the language key opens the popup of the languages on
        KeyboardKey key = view.getKeyboard().getKey(-10);
        touch(MotionEvent.ACTION_DOWN, key);
        // Holding the key for 500 ms without lifting opens the language popup, read as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        touch(MotionEvent.ACTION_UP, key);
        // Lifting the finger picks nothing: the keyboard stays English until a row is clicked.
        assertEquals("en", view.getKeyboard().id.locale.getLanguage());
        ListView choices = (ListView) popup.findViewById(R.id.select_container);
        assertEquals(2, choices.getAdapter().getCount());
        // Finds whichever of the two rows is fr, since their order is not fixed here.
        int pick = isLanguage(choices.getAdapter().getItem(0), "fr") ? 0 : 1;
        choices.performItemClick(null, pick, pick);
        idle();
        assertFalse(popup.isShowing());
        assertEquals("fr", view.getKeyboard().id.locale.getLanguage());
    }

    @Test
    public void languageDownloadedInTheLanguagePanelIsEnabled() throws Exception {
        // the language list synced from the local package server: fr, not yet downloaded, beside the bundled en_US
        LanguageManager languages = LanguageManager.getInstance();
        // Waits on the language-update broadcast, which syncPackages below triggers.
        awaitBroadcast(LanguageManager.ACTION_LANGUAGE_UPDATE);
        LocalPackageServer server = startServer();
        try {
            languages.syncPackages();
            // Before any download, only the bundled en_US is enabled.
            assertEquals(1, languages.getEnabledSubtypes().size());
            start();

            find(R.id.ime_lang_entry).performClick();
            ListView list = (ListView) find(R.id.lv_available_language);
            int fr = position(list, "fr");
            View row = list.getAdapter().getView(fr, null, list);
            // A language not yet downloaded shows no visible checkbox; its action area starts the
            // download.
            assertNotEquals(View.VISIBLE, row.findViewById(R.id.cb_available_language).getVisibility());
            row.findViewById(R.id.layout_action).performClick();
            await(() -> languages.getEnabledSubtypes().size() == 2);
            // The downloaded language is appended after the existing one.
            assertEquals("fr", languages.getEnabledSubtypes().get(1).getLocale());

            // the panel lists it among the languages on
            idle();
            fr = position(list, "fr");
            CheckBox on = (CheckBox) list.getAdapter().getView(fr, null, list).findViewById(R.id.cb_available_language);
            assertEquals(View.VISIBLE, on.getVisibility());
            assertTrue(on.isChecked());
        } finally {
            server.stop();
        }
    }

    @Test
    public void layoutChosenInTheLanguagePanelRebuildsTheKeyboard() throws Exception {
        // Only en_US is set, so the keyboard starts on its qwerty layout, with q at the top left.
        languages("/dev/null", "en_US");
        start();
        assertEquals("q", view.getKeyboard().getKeyAt(0, 0).getLabel());

        find(R.id.ime_lang_entry).performClick();
        ListView list = (ListView) find(R.id.lv_available_language);
        int en = position(list, "en_US");
        // For a downloaded language, the action area opens a dialog listing its layouts as radio
        // buttons.
        list.getAdapter().getView(en, null, list).findViewById(R.id.layout_action).performClick();
        RadioGroup layouts = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        for (int i = 0; i < layouts.getChildCount(); i++) {
            RadioButton layout = (RadioButton) layouts.getChildAt(i);
            // Picks the layout by its text; clicking the radio button applies it.
            if ("azerty".equals(layout.getText().toString())) {
                layout.performClick();
            }
        }
        idle();
        // Closing the panel shows a keyboard rebuilt for azerty, whose top-left key is a.
        find(R.id.ime_lang_entry).performClick();
        assertEquals("a", view.getKeyboard().getKeyAt(0, 0).getLabel());
    }

    /** A layout chosen for a language whose extra value is its layout alone replaces that layout, which no longer overrides it. */
    @Test
    public void layoutChosenForALanguageWithALayoutOnlyReplacesIt() throws Exception {
        LanguageManager languages = languages("/dev/null", "en_US", "ar");
        start();

        find(R.id.ime_lang_entry).performClick();
        ListView list = (ListView) find(R.id.lv_available_language);
        list.getAdapter().getView(position(list, "ar"), null, list).findViewById(R.id.layout_action).performClick();
        RadioGroup layouts = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        // Arabic's second layout choice is arabic_pc.
        RadioButton pc = (RadioButton) layouts.getChildAt(1);
        assertEquals("arabic_pc", pc.getText().toString());
        pc.performClick();
        idle();

        InputMethodSubtype ar = languages.getEnabledSubtypes().stream().filter(s -> "ar".equals(s.getLocale())).findFirst().get();
        // The subtype's extra value holds only the chosen layout. getLayoutSetting for ar returns
        // that same string.
        assertEquals("arabic_pc", ar.getExtraValueOf("KeyboardLayoutSet"));
        assertEquals("KeyboardLayoutSet=arabic_pc", ar.getExtraValue());
        assertEquals(ar.getExtraValue(), languages.getLayoutSetting("ar", null));
    }

    @Test
    public void selfMadeStickerIsSentToTheChat() throws Exception {
        // a sticker made in the app: two frames, red then blue
        AnimationPackage template = AnimationPackage.createPackage(1, "t", new JSONObject(
                "{size:{width:40,height:40},interval:100,frames:[{layers:[{src:'0'}]},{layers:[{src:'1'}]}]}"), null, null);
        // Two 40 by 40 frames to match the template's size. The copy is mutable so both can be
        // filled, red first and blue second.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), blue = red.copy(Bitmap.Config.ARGB_8888, true);
        red.eraseColor(Color.RED);
        blue.eraseColor(Color.BLUE);
        // composeFromBitmaps returns non-null when the sticker is made.
        assertTrue(ExpressionManager.getInstance().composeFromBitmaps(template, red, blue) != null);
        start();
        // The editor's package name decides which app the sticker is shared to.
        ime.getCurrentInputEditorInfo().packageName = "com.twitter.android";

        ImageView button = (ImageView) find(R.id.ime_custom_exp_entry);
        button.performClick();
        assertFalse(view.isShown());
        ViewPager pager = (ViewPager) find(R.id.custom_emotion_vp);
        // the camera first, then the sticker once the files are read
        await(() -> pager.getAdapter() != null && cells(pager).getAdapter().getCount() == 2);
        cells(pager).getAdapter().getView(1, null, cells(pager)).performClick();
        // The share is started later, so the test waits until an activity has been started.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share may arrive wrapped in a chooser or as the direct intent. It is unwrapped
        // before its package is checked.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals("com.twitter.android", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        byte[] head = new byte[3];
        assertEquals(3, in.read(head));
        in.close();
        // The first three bytes read through the ContentResolver spell GIF, so the two frames were
        // sent as a GIF.
        assertEquals("GIF", new String(head, "US-ASCII"));

        // the camera cell makes a new sticker; the same button closes the panel
        cells(pager).getAdapter().getView(0, null, cells(pager)).performClick();
        // The camera cell starts the sticker maker, checked by class name as a string.
        assertEquals("com.rendalia.ime.latin.activity.StickerMakeActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        button.performClick();
        assertTrue(view.isShown());
        // After the panel closes, its container is no longer visible.
        assertNotEquals(View.VISIBLE, find(R.id.ime_panel_container).getVisibility());
    }

    /** The position of the language's row in the language panel's list. */
    private static int position(ListView list, String lang) {
        // Walks rows from position 0 until one's data matches. The language must be in the list.
        int position = 0;
        while (!isLanguage(((LanguageListAdapter.ListItem) list.getItemAtPosition(position)).data, lang)) {
            position++;
        }
        return position;
    }

    private static boolean isLanguage(Object record, String lang) {
        // Rows with null data never match. The match ignores case, so "fr" also matches "FR".
        return record != null && lang.equalsIgnoreCase(((LanguagePackageRecord) record).getLang());
    }

    private static GridView cells(ViewPager pager) {
        // Always builds page 0, where the camera cell and the made stickers are.
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);
        return (GridView) page.getChildAt(0);
    }

    private void touch(int action, KeyboardKey key) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Window offset plus padding plus the key's centre. For example, a key at x 0 with width
        // 32 is touched 16 px into the padded content.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getPaddingLeft() + key.getX() + key.getWidth() / 2,
                at[1] + view.getPaddingTop() + key.getY() + key.getHeight() / 2, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        // Lets the work posted by the touch run before the caller checks anything.
        idle();
    }
}
