/*
 * Drives MainActivity as a user would, against a local package server that is started before each
 * test and stopped after it. The tests cover tab switching, skins, sticker packs, languages,
 * dictionaries, the language panel's edit mode and the overflow menu. Lists and downloads finish
 * asynchronously, so most steps wait on a condition through AppDriver.await before going on. The
 * helpers share the activity field: tab taps a tab by its title, row finds a list row by its text,
 * menu reads the latest popup, and expandPanel opens the manage panel. setUp must clear animations
 * and start the server before the activity is built, and refresh skins after it.
 */
package com.rendalia.ime.latin.activity;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.awaitBroadcast;
import static com.rendalia.ime.AppDriver.click;
import static com.rendalia.ime.AppDriver.find;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.rendalia.ime.AppDriver;
import com.rendalia.ime.latin.R;
import com.rendalia.server.LocalPackageServer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;
import java.util.Locale;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DictionaryManager;
import unnamed.ExpressionManager;
import unnamed.LanguageManager;
import unnamed.LanguagePackageRecord;
import unnamed.LoadedDictionary;
import unnamed.SkinManager;

/**
 * The home screen as a user drives it, reached as the app starts it, against the local package server (stubs/).
 * The manage panel is opened with setPanelState, the state a drag on its header leaves, and the frames that move
 * it are pumped by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private LocalPackageServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // a new process: the animation library keeps an earlier test's running animations (the make-sticker guide's
        // bounce) in statics, and while it has any it schedules no frames for a new one
        ValueAnimator.clearAllAnimations();
        server = startServer();
        SkinManager skins = SkinManager.getInstance();
        // The activity opens on the skin tab, which the skin tests use without switching.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.TAB, MainActivity.TAB_SKIN);
        // setup() carries the activity through creation to a resumed, visible state.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainApp's first sync ran before the client was pointed here
        skins.refreshSkins();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchesTabs() throws Exception {
        tab("Languages");
        // The tab's position in the pager equals the TAB_LANGUAGE constant.
        assertEquals(MainActivity.TAB_LANGUAGE, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        await(() -> "Manage languages".equals(text(R.id.title_content)));
        tab("Dictionaries");
        await(() -> "Manage dictionaries".equals(text(R.id.title_content)));
    }

    @Test
    public void appliesPureColourSkin() throws Exception {
        AdapterView<?> grid = activity.findViewById(R.id.pure_grid);
        // Waits for at least three items, so the item at position 2 exists.
        await(() -> grid.getChildCount() > 2);
        Object before = SkinManager.getInstance().getCurrentSkin();
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        // The current skin object changes, and the new one is of the pure-colour type.
        assertNotEquals(before, SkinManager.getInstance().getCurrentSkin());
        assertEquals(SkinManager.SKIN_TYPE_PURE, SkinManager.getInstance().getCurrentSkin().type);
    }

    @Test
    public void downloadsAppliesAndDeletesRecommendedSkin() throws Exception {
        await(() -> row("blue", R.id.recommend_skin_down_btn) != null);
        click(row("blue", R.id.recommend_skin_down_btn).findViewById(R.id.recommend_skin_down_btn));
        // The first skin resource is taken to be the "blue" one being downloaded.
        await(() -> SkinManager.getInstance().getSkinResources().get(0).isDownloaded());
        await(() -> row("blue", R.id.recommend_skin_downed).findViewById(R.id.recommend_skin_downed).isShown());
        // Tapping the downloaded row applies that skin.
        click(row("blue", R.id.recommend_skin_downed));
        assertEquals(SkinManager.SKIN_TYPE_DOWN, SkinManager.getInstance().getCurrentSkin().type);
        // the skin in use cannot be deleted: a pure colour first
        AdapterView<?> pure = activity.findViewById(R.id.pure_grid);
        await(() -> pure.getChildCount() > 2);
        // Switching to a pure colour frees the downloaded skin to be deleted.
        pure.performItemClick(pure.getChildAt(2), 2, 2);
        expandPanel();
        // Edit mode lets a downloaded skin be selected and deleted.
        click(activity.findViewById(R.id.skin_title_edit));
        AdapterView<?> downloaded = activity.findViewById(R.id.skin_downed_gv);
        await(() -> downloaded.getChildCount() == 1);
        downloaded.performItemClick(downloaded.getChildAt(0), 0, 0);
        click(activity.findViewById(R.id.skin_delete_container));
        // The skin is no longer marked downloaded, and its item leaves the grid.
        await(() -> !SkinManager.getInstance().getSkinResources().get(0).isDownloaded());
        await(() -> downloaded.getChildCount() == 0);
    }

    @Test
    public void downloadsSeesAndDeletesStickerPack() throws Exception {
        tab("Stickers");
        await(() -> row("cats", R.id.layout_sticker_download) != null);
        click(row("cats", R.id.layout_sticker_download).findViewById(R.id.layout_sticker_download));
        expandPanel();
        await(() -> row("cats", R.id.btn_delete) != null);
        // The first expression package is taken to be the "cats" pack.
        assertTrue(ExpressionManager.getInstance().getExpPkgs().get(0).isDownloaded());
        click(row("cats", R.id.btn_delete).findViewById(R.id.btn_delete));
        // The row loses its delete button once the pack is gone, and the package is no longer
        // marked downloaded.
        await(() -> row("cats", R.id.btn_delete) == null);
        assertFalse(ExpressionManager.getInstance().getExpPkgs().get(0).isDownloaded());
    }

    @Test
    public void startOnTheStickerTabShowsOneMakeStickerGuide() {
        // A second activity, opened on the sticker tab, alongside the one from setUp.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.TAB, MainActivity.TAB_STICKER);
        ViewGroup content = Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(android.R.id.content);
        // One second of main-looper time lets delayed posts add the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int guides = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Counts the content children holding a hint image, so a guide added twice would show
            // up as 2.
            if (content.getChildAt(i).findViewById(R.id.img_hint) != null) {
                guides++;
            }
        }
        assertEquals(1, guides);
    }

    @Test
    public void enablesDownloadsLaysOutAndDeletesLanguage() throws Exception {
        tab("Languages");
        await(() -> row("fr", R.id.layout_download) != null);
        click(row("fr", R.id.layout_download).findViewById(R.id.layout_download));
        await(() -> row("fr", R.id.cb_available_language) != null);
        LanguageManager languages = LanguageManager.getInstance();
        // The list is searched again on every get(), so each check sees the manager's current
        // packages. get() throws if no "fr" package exists.
        Supplier<LanguagePackageRecord> fr = () -> languages.getPackages().stream().filter(p -> "fr".equalsIgnoreCase(p.getLang())).findFirst().get();
        assertTrue(fr.get().isDownloaded());
        // beside the bundled en_US, and on once downloaded
        assertTrue(((CompoundButton) row("fr", R.id.cb_available_language).findViewById(R.id.cb_available_language)).isChecked());
        assertTrue(fr.get().isChecked());
        // the current language now, its dictionary read from the unpacked package
        await(() -> "fr".equals(languages.getCurrentSubtype().getLocale()));
        // The dictionary is only opened to prove it loads and is closed right away.
        LoadedDictionary dictionary = languages.getDictionary(Locale.FRENCH);
        assertNotNull(dictionary);
        dictionary.close();
        expandPanel();
        View manage = activity.findViewById(R.id.layout_manage_container);
        await(() -> AppDriver.row(manage, "fr", R.id.layout_edit) != null);
        click(AppDriver.row(manage, "fr", R.id.layout_edit).findViewById(R.id.layout_edit));
        // The layout choices are in the most recent dialog, and the second one is picked.
        RadioGroup layouts = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup);
        String layout = ((RadioButton) layouts.getChildAt(1)).getText().toString();
        click(layouts.getChildAt(1));
        // The manager's layout matches the chosen label, ignoring case.
        assertTrue(layout.equalsIgnoreCase(languages.getKeyboardLayout()));
        // Edit mode brings up each row's delete button.
        click(activity.findViewById(R.id.btn_edit));
        click(AppDriver.row(manage, "fr", R.id.layout_delete).findViewById(R.id.layout_delete));
        await(() -> !fr.get().isDownloaded());
        // The package is no longer marked downloaded, and its row loses the delete button.
        await(() -> AppDriver.row(manage, "fr", R.id.layout_delete) == null);
        // removed while current: the language still on takes its place
        await(() -> "en_US".equals(languages.getCurrentSubtype().getLocale()));
    }

    /** Edit then Cancel on the language panel before it has listed the languages gives back the panel's normal state. */
    @Test
    public void languagePanelEditIsCancelledBeforeTheListIsLoaded() throws Exception {
        // the languages' first sync is over: the panel lists them only once expanded
        LanguageManager.getInstance();
        // Waits for the languages' first sync before the tab opens.
        awaitBroadcast(LanguageManager.ACTION_LANGUAGE_INITED);
        tab("Languages");
        View manage = activity.findViewById(R.id.layout_manage_container);
        click(manage.findViewById(R.id.btn_edit));
        // Edit swaps the panel's edit bar for its delete bar.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_panel_delete).getVisibility());
        click(manage.findViewById(R.id.btn_cancel));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_panel_edit).getVisibility());
        assertNotEquals(View.VISIBLE, manage.findViewById(R.id.layout_panel_delete).getVisibility());
        // Cancel brings the edit bar back, hides the delete bar and leaves select-all unchecked.
        assertFalse(((CompoundButton) manage.findViewById(R.id.cb_select_all)).isChecked());
    }

    @Test
    public void downloadsAndDeletesDictionary() throws Exception {
        tab("Dictionaries");
        await(() -> row("cities", R.id.cell_layout_download) != null);
        click(row("cities", R.id.cell_layout_download).findViewById(R.id.cell_layout_download));
        // The first dictionary is taken to be the "cities" one.
        await(() -> DictionaryManager.getInstance().getDictionaries().get(0).isDownloaded());
        expandPanel();
        await(() -> row("cities", R.id.btn_delete) != null);
        click(row("cities", R.id.btn_delete).findViewById(R.id.btn_delete));
        await(() -> !DictionaryManager.getInstance().getDictionaries().get(0).isDownloaded());
        // The dictionary is no longer marked downloaded, and its row loses the delete button.
        await(() -> row("cities", R.id.btn_delete) == null);
    }

    @Test
    public void menuSharesChecksUpdateAndOpensSettings() throws Exception {
        click(activity.findViewById(R.id.img_menu));
        click(menu(R.id.layout_share));
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(activity.findViewById(R.id.img_menu));
        // a plain tap: click() would take the update dialog's positive button for a network confirmation
        assertTrue(menu(R.id.layout_update).performClick());
        // The update check shows its dialog asynchronously, and it is dismissed so the menu can be
        // opened again.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        click(activity.findViewById(R.id.img_menu));
        click(menu(R.id.layout_setting));
        // The settings item starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private View menu(int id) {
        // The overflow menu is the latest popup window, so img_menu must be tapped right before
        // each lookup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private void tab(String title) throws Exception {
        // find returns the view showing the title, and its parent is the tab that takes the tap.
        click((View) find(activity.findViewById(R.id.tabs), title).getParent());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row that shows the text and holds the view with the id. */
    private View row(String text, int id) {
        // Searches the whole decor view, so rows in the pager and in the manage panel are both
        // found.
        return AppDriver.row(activity.getWindow().getDecorView(), text, id);
    }

    private void expandPanel() throws Exception {
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // computeScroll runs inside the condition, so each check moves the panel one more step
        // until it reports EXPANDED.
        await(() -> {
            panel.computeScroll();
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
    }
}
