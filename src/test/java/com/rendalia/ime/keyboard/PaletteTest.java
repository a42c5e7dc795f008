/*
 * Drives the emoji and sticker palette on a keyboard started as Android starts it. Each test calls
 * openPalette, which starts LatinIME on a fresh EditText, taps the toolbar's emoji entry and waits
 * until the palette's ViewPager has an adapter. Cells are reached by instantiating the current
 * page from that adapter and taking the GridView at its first child. After a click the main looper
 * is idled, so posted work runs before the editor's text is read. Sticker tests first sync and
 * download packages from a LocalPackageServer and wait for the database before opening the
 * palette. Started activities and popups are read back through Robolectric shadows.
 */
package com.rendalia.ime.keyboard;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.awaitBroadcast;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionPkgInfo;
import com.rendalia.ime.keyboard.emoji.EmojiPalettesView;
import com.rendalia.ime.keyboard.emoji.ExpContentProvider;
import com.rendalia.ime.keyboard.emoji.view.GifImageView;
import com.rendalia.ime.latin.KeyboardTypingTest;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.activity.MyStickerActivity;
import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import unnamed.EmotionPackageRecord;
import unnamed.ExpressionDatabase;
import unnamed.ExpressionManager;
import unnamed.ImeServiceClient;

/** The keyboard's emoji and sticker palette, opened from the keyboard's toolbar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PaletteTest.TabHostInService.class, PaletteTest.RealTabSpec.class})
public class PaletteTest {

    /** Robolectric's stand-in TabHost and TabSpec work only inside an activity; the real one runs here. */
    @Implements(TabHost.class)
    public static class TabHostInService extends ShadowViewGroup {
    }

    // An empty shadow: with no implementation methods, TabSpec calls run the framework's own code,
    // matching TabHostInService for the tab host itself.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Set by openPalette and read by the helpers below, so every test must call openPalette before
    // using them.
    private EditText editor;
    private LatinIME ime;
    private EmojiPalettesView palette;

    private void openPalette() throws Exception {
        // Set before the keyboard starts, with the same base URL that KeyboardTypingTest sets
        // before each of its tests, so the keyboard's requests go there.
        ImeServiceClient.getInstance().setBaseUrl("http://127.0.0.1:9/api");
        editor = new EditText(RuntimeEnvironment.getApplication());
        ime = KeyboardTypingTest.startKeyboard(editor);
        View root = ime.getKeyboardView().getRootView();
        // Clicking the emoji entry shows the palette in the keyboard's place; the first test
        // checks that the keyboard view is then hidden.
        root.findViewById(R.id.ime_emoji_entry).performClick();
        palette = (EmojiPalettesView) root.findViewById(R.id.emoji_palettes_view);
        // The pager's adapter is set after the click returns. Waiting for it keeps pager() and
        // tapFirstCell from reading a null adapter.
        await(() -> pager().getAdapter() != null);
    }

    private ViewPager pager() {
        // Looked up again on each call, inside the palette, so callers always get the pager
        // currently in the palette.
        return (ViewPager) palette.findViewById(R.id.view_epv);
    }

    /** The first cell of the page shown, tapped. */
    private ExpressionItem tapFirstCell() {
        ViewPager pager = pager();
        // Builds the current page through the adapter, so a cell is reached without any layout
        // pass; the page's first child is its grid.
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        GridView grid = (GridView) page.getChildAt(0);
        // The item is read before the click, so the caller can compare it with what the click puts
        // in the editor.
        ExpressionItem item = (ExpressionItem) grid.getAdapter().getItem(0);
        // A fresh cell view, built by the adapter with no convertView, is clicked directly rather
        // than through the grid.
        grid.getAdapter().getView(0, null, grid).performClick();
        // Runs the work the click posted to the main looper; without this the editor may not yet
        // hold the sent text.
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    private String text() {
        return editor.getText().toString();
    }

    @Test
    public void opensChangesCategoryAndPageAndSendsEmojiAndSymbol() throws Exception {
        openPalette();
        assertTrue(palette.isShown());
        assertFalse(ime.getKeyboardView().isShown());

        ExpressionItem emoji = tapFirstCell();
        // The first cell of the palette's opening page has type 1. Its show text is the editor's
        // whole content, because the editor started empty.
        assertEquals(Integer.valueOf(1), emoji.getType());
        assertEquals(emoji.getShowText(), text());

        int pages = pager().getAdapter().getCount();
        assertTrue(pages > 1);
        // Setting the page with smoothScroll false changes it at once, so getCurrentItem reads 1
        // without idling.
        pager().setCurrentItem(1, false);
        assertEquals(1, pager().getCurrentItem());

        TabHost tabs = (TabHost) palette.findViewById(R.id.emoji_category_tabhost);
        // Tabs are tagged with the package type's number as a string. Idling after the switch lets
        // the pager show the symbol pages before the next tap.
        tabs.setCurrentTabByTag(String.valueOf(ExpressionPkgInfo.TYPE_EXP_SYMOBLE));
        shadowOf(Looper.getMainLooper()).idle();
        ExpressionItem symbol = tapFirstCell();
        assertEquals(Integer.valueOf(2), symbol.getType());
        // A symbol adds its getText, not its show text, after the emoji already there. For
        // example, emoji show text E and symbol text S leave E followed by S.
        assertEquals(emoji.getShowText() + symbol.getText(), text());

        // The back button reverses openPalette: the palette hides and the keyboard view shows
        // again.
        palette.findViewById(R.id.emoji_nav_back_btn).performClick();
        assertFalse(palette.isShown());
        assertTrue(ime.getKeyboardView().isShown());
    }

    @Test
    public void sendsStickerToChatThroughProvider() throws Exception {
        openPalette();
        File png = File.createTempFile("sticker", ".png");
        // Three known bytes, so reading the first byte back proves the shared Uri serves this very
        // file.
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // The editor's package name decides how a picture is shared. With this one, the share
        // names that app's package and comes wrapped in a chooser.
        ime.getCurrentInputEditorInfo().packageName = "com.whatsapp";
        // Type 0 with a file URI stands for a picture item.
        palette.onItemSelected(new ExpressionItem(0, "file://" + png.getPath()));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser's EXTRA_INTENT carries the real share, whose package is the chat app's.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content Uri, not as the file URI it was given. Reading it through
        // the ContentResolver yields the file's first byte, 1.
        assertEquals("content", uri.getScheme());
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        assertEquals(1, in.read());
        in.close();
        // Sharing a picture writes nothing into the editor.
        assertEquals("", text());

        // an app with no path of its own, that takes pictures: the generic share, with the same content Uri
        ComponentName chat = new ComponentName("org.chat", "org.chat.Share");
        // Registers an activity for an unknown package with an ACTION_SEND filter for image types,
        // so a picture share can resolve to it.
        shadowOf(ime.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(ime.getPackageManager()).addIntentFilterForActivity(chat, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
        ime.getCurrentInputEditorInfo().packageName = "org.chat";
        palette.onItemSelected(new ExpressionItem(0, "file://" + png.getPath()));
        // Here EXTRA_STREAM is read from the started intent itself, with no chooser to unwrap, and
        // its authority is the palette's content provider.
        uri = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ExpContentProvider.AUTHORITY, uri.getAuthority());
    }

    @Test
    public void longPressPreviewsGif() throws Exception {
        // the GIF package (wink) downloaded from the local package server, as the sticker screen's button does
        ExpressionManager stickers = ExpressionManager.getInstance();
        awaitBroadcast(ExpressionManager.ACTION_EMOTION_UPDATE);
        // The server is stopped in the finally block even if a download or the wait fails.
        LocalPackageServer server = startServer();
        try {
            stickers.syncEmotionData();
            // Only the package named wink is downloaded; downloadExpPkgById must report success
            // for each match.
            for (EmotionPackageRecord record : stickers.getExpPkgs()) {
                if ("wink".equals(record.getName())) {
                    assertTrue(stickers.downloadExpPkgById(record.getId()));
                }
            }
            // Downloads finish in the background. The test goes on once the database lists at
            // least one GIF package.
            await(() -> !ExpressionDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .queryPkgsByType(ExpressionPkgInfo.TYPE_EXP_GIF).isEmpty());
        } finally {
            server.stop();
        }
        openPalette();
        TabHost tabs = (TabHost) palette.findViewById(R.id.emoji_category_tabhost);
        // Switches the palette to the GIF tab.
        tabs.setCurrentTabByTag(String.valueOf(ExpressionPkgInfo.TYPE_EXP_GIF));
        // the GIF page, once loaded and laid out
        await(() -> pager().getChildCount() > 0
                && ((GridView) ((ViewGroup) pager().getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        // Unlike tapFirstCell, this takes the laid-out page that the pager holds as a child. The
        // cell is then a real child of the grid, which a long press needs.
        GridView grid = (GridView) ((ViewGroup) pager().getChildAt(0)).getChildAt(0);
        assertEquals(Integer.valueOf(ExpressionItem.EXP_TYPE_GIF), ((ExpressionItem) grid.getItemAtPosition(0)).getType());
        View cell = grid.getChildAt(0);

        assertTrue(cell.performLongClick());
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GifImageView preview = (GifImageView) popup.getContentView().findViewById(R.id.item_iv_face);
        assertEquals(8, preview.getGifWidth());
        // a frame of the package's GIF on show: red or blue
        await(() -> preview.getDrawable() instanceof BitmapDrawable);
        // Red and blue are both accepted, because which frame is on show depends on timing. The
        // message prints the pixel in hex if neither matches.
        int pixel = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(3, 3);
        assertTrue(Integer.toHexString(pixel), pixel == Color.RED || pixel == Color.BLUE);

        // a second long press while the preview shows: the popup shows the new preview
        View first = popup.getContentView();
        // A long press while the preview shows must replace the popup's content view and keep the
        // popup showing.
        assertTrue(cell.performLongClick());
        await(() -> popup.getContentView() != first && popup.isShowing());

        // the finger lifts
        long now = SystemClock.uptimeMillis();
        // ACTION_UP is sent to the cell itself, not the window root. Lifting the finger must close
        // the preview popup.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
        cell.dispatchTouchEvent(up);
        up.recycle();
        assertFalse(popup.isShowing());
    }

    /** A package holding a picture and a text: a cell the grid hands back from one kind is rebuilt for the other. */
    @Test
    public void cellOfAPictureIsRebuiltForAText() throws Exception {
        // Server data is built on disk: a stickers directory holding one zip, mix.zip.
        File data = Files.createTempDirectory("server").toFile();
        new File(data, "stickers").mkdir();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "stickers/mix.zip")));
        zip.putNextEntry(new ZipEntry("a.png"));
        // The picture's bytes come from the repository's stub server data, by a path relative to
        // the working directory.
        zip.write(Files.readAllBytes(new File("stubs/server-data/stickers/cats.png").toPath()));
        zip.putNextEntry(new ZipEntry("meta.json"));
        // meta.json lists two resources: a picture path with type 0 and the text ":-)" with type
        // 2, under category 3.
        zip.write(("{id:'mix',name:'mix',icon:'a.png',category:3,res:[{path:'a.png',type:0},{text:':-)',type:2}]}").getBytes("UTF-8"));
        zip.close();
        ExpressionManager stickers = ExpressionManager.getInstance();
        awaitBroadcast(ExpressionManager.ACTION_EMOTION_UPDATE);
        LocalPackageServer server = startServer(data);
        try {
            stickers.syncEmotionData();
            // This server offers only the mix package, so the first record is the one downloaded.
            assertTrue(stickers.downloadExpPkgById(stickers.getExpPkgs().get(0).getId()));
            await(() -> !ExpressionDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .queryPkgsByType(ExpressionPkgInfo.TYPE_EXP_PNG).isEmpty());
        } finally {
            server.stop();
        }
        openPalette();
        ((TabHost) palette.findViewById(R.id.emoji_category_tabhost)).setCurrentTabByTag(String.valueOf(ExpressionPkgInfo.TYPE_EXP_PNG));
        // Idling lets the PNG tab's pages load before the adapter is asked for them.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) ((ViewGroup) pager().getAdapter().instantiateItem(pager(), pager().getCurrentItem())).getChildAt(0);
        // Position 0 is the picture; it is built with no convertView.
        View picture = grid.getAdapter().getView(0, null, grid);
        // the adapter has one view type, so the grid may hand the picture's cell back for the text
        View text = grid.getAdapter().getView(1, picture, grid);
        assertEquals(":-)", ((TextView) text.findViewById(R.id.item_iv_face)).getText().toString());
    }

    @Test
    public void jumpsToTheStoreAndMyStickers() throws Exception {
        openPalette();
        TabHost tabs = (TabHost) palette.findViewById(R.id.emoji_category_tabhost);
        int shown = tabs.getCurrentTab();
        // Tag 100 does not show a page. The tab stays the same, and MainActivity is started with
        // TAB set to 1.
        tabs.setCurrentTabByTag("100");
        assertEquals(shown, tabs.getCurrentTab());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra(MainActivity.TAB, -1));
        // The palette stays open after the store activity starts.
        assertTrue(palette.isShown());

        // An item of type 6 with empty text starts MyStickerActivity.
        palette.onItemSelected(new ExpressionItem(6, ""));
        assertEquals(MyStickerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
