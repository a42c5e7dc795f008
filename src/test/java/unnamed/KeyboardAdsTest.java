/*
 * Drives the started keyboard through its ad displays under Robolectric, against a local server
 * started before each test and stopped after it. Setup clears the shadow's page list, waits for
 * the update info, starts the keyboard on an EditText and keeps the ad manager. Tests then read
 * the manager's shownPopups list and the toolbar's views. Robolectric runs no page script, so the
 * banner is driven by calling the page's JavaScript bridge through reflection and its
 * WebViewClient directly. The static list of loaded WebViews is the one state shared across tests,
 * and it is reset in setup.
 */
package unnamed;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.idle;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendalia.ime.latin.InputView;
import com.rendalia.ime.latin.KeyboardTypingTest;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.server.LocalPackageServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import nativesdk.ad.adsdk.modules.activityad.AvLoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's ads from its start, with the ad config of the local server (stubs/com/rendalia/server/LocalPackageServer),
 * whose slots point at its AV and APX stand-ins: banner, push card, toolbar icons, the gift button, the gates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardAdsTest.ShadowAdWebView.class)
public class KeyboardAdsTest {

    /** Keeps the WebViews given a page, so the test can play the page's part (Robolectric runs no script). */
    @Implements(WebView.class)
    public static class ShadowAdWebView extends ShadowWebView {
        /**
         * Static, so every shadow adds to one list in the order loadUrl is called. showBanner
         * reads index 0 as the first page the keyboard loaded.
         */
        static final List<WebView> loaded = new ArrayList<WebView>();
        /**
         * Robolectric injects the WebView this shadow belongs to, so the list holds the real views
         * the keyboard created.
         */
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The super call keeps ShadowWebView's record of the URL, which showBanner and
            // bannerPages later read through getLastLoadedUrl.
            super.loadUrl(url);
            loaded.add(real);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalPackageServer server;
    private EditText editor;
    private LatinIME ime;
    private KeyboardAdManager ads;

    @Before
    public void startKeyboard() throws Exception {
        // Cleared before the server and keyboard start, because the keyboard may load its banner
        // page during startup. Pages left from an earlier test would otherwise shift index 0.
        ShadowAdWebView.loaded.clear();
        server = startServer();
        // The ad slots come from the server's config, so the keyboard must not start before the
        // update info is there. getCurrentSlot relies on it later.
        await(() -> UpdateManager.getInstance().getUpdateInfo() != null);
        editor = new EditText(app);
        ime = KeyboardTypingTest.startKeyboard(editor);
        ads = KeyboardAdManager.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bannerShowsOverTheToolbarAndAClickDismissesIt() throws Exception {
        PopupWindow banner = showBanner();
        WebView page = ShadowAdWebView.loaded.get(0);
        assertTrue(isInside(page, banner.getContentView()));
        // The banner height scales with screen width at 50 per 320. For a 480 px wide screen, 480
        // * 50 / 320 = 75; integer division drops any fraction.
        assertEquals(DisplayUtils.getScreenWidth() * 50 / 320, banner.getHeight());

        // a touch on the ad, then its link: opened outside and the banner closes
        ((View) page.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // No real navigation happens, so the landing link is handed straight to the page's client.
        // The client should open the link outside and close the banner.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getBaseUrl() + "/ads/landing");
        idle();
        // getNextStartedActivity removes the intent it returns, so each test sees only the intents
        // started after its own clicks.
        assertEquals(server.getBaseUrl() + "/ads/landing", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(banner.isShowing());
    }

    @Test
    public void pushCardShowsWhenNoBannerMayAndItsClickOpensTheAdsLink() throws Exception {
        // the banner was counted at the start, so its ten-minute gate refuses and the push card comes
        restartInput();
        // A one-element array lets the lambda store the popup it finds, since a captured local
        // must be effectively final.
        PopupWindow[] card = new PopupWindow[1];
        await(() -> (card[0] = showing()) != null);
        View content = card[0].getContentView();
        // Either ad source may fill the card, so the title pattern accepts both.
        assertTrue(((TextView) content.findViewById(R.id.tv_title)).getText().toString().matches("Local (AV|APX) ad"));
        content.performClick();
        idle();
        assertEquals(server.getBaseUrl() + "/ads/landing", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(card[0].isShowing());
    }

    @Test
    public void toolbarShowsTheSlotsAdIconsAndTheWallIconOpensTheAdWall() throws Exception {
        ViewGroup icons = shownIcons();
        // One icon per slot: the wall's own icon and the fallback's.
        assertEquals(2, icons.getChildCount());
        assertNotNull(((ImageView) icons.getChildAt(0).findViewById(R.id.icon_ad)).getDrawable());
        // the wall icon's link is adsdk://wall
        icons.getChildAt(0).performClick();
        Intent wall = shadowOf(app).getNextStartedActivity();
        // The wall link is not opened as a URL. It starts the loading activity by its class name.
        assertEquals(AvLoadingActivity.class.getName(), wall.getComponent().getClassName());
    }

    @Test
    public void giftButtonOpensTheSlotsLinkPopupListOrWholePageList() throws Exception {
        View gift = toolbar().findViewById(R.id.btn_gift);
        // shown, with the icon of its slot's kind
        assertEquals(View.VISIBLE, ((View) gift.getParent()).getVisibility());
        assertNotNull(gift.getBackground());
        // the config's gift slot is a URL ad
        gift.performClick();
        idle();
        assertEquals(server.getBaseUrl() + "/ads/landing", shadowOf(app).getNextStartedActivity().getDataString());

        AdSlot slot = UpdateManager.getInstance().getUpdateInfo().getCurrentSlot();
        // Setting the current slot's adType field makes the next click take the list path without
        // a new config from the server.
        AdGateRulesTest.set(slot, "adType", ChannelType.TYPE_ONE.getValue());
        gift.performClick();
        PopupWindow list = showing();
        assertTrue(list.getContentView().findViewById(R.id.lv_ads) instanceof ListView);
        // The list popup has a measured height, while the TYPE_THREE page below fills the window
        // (MATCH_PARENT).
        assertTrue(list.getHeight() > 0);
        list.getContentView().findViewById(R.id.img_exit).performClick();
        assertFalse(list.isShowing());

        AdGateRulesTest.set(slot, "adType", ChannelType.TYPE_THREE.getValue());
        gift.performClick();
        PopupWindow page = showing();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getHeight());
        assertTrue(page.getContentView().findViewById(R.id.lv_ads) instanceof ListView);
    }

    @Test
    public void slotsWhoseGatesRefuseShowNothing() throws Exception {
        ViewGroup icons = shownIcons();
        restartInput();
        // After this restart the push card is shown, so every kind has now been counted once.
        await(() -> showing() != null);
        // banner, push card and icons have all been shown within their ten minutes
        int banners = bannerPages();
        restartInput();
        // An unchanged count of banner pages means the second restart asked for no new banner.
        assertEquals(banners, bannerPages());
        // Repeated idling gives any delayed post several chances to show a popup. The gates must
        // keep all of them closed.
        for (int i = 0; i < 25; i++) {
            idle();
            assertEquals(null, showing());
        }
        // Refused icons are removed from the toolbar, not just hidden.
        assertEquals(0, icons.getChildCount());
    }

    @Test
    public void popupsCloseWhenInputFinishesAndBannersTooWhenInputStarts() throws Exception {
        // TYPE_ONE makes the gift button open the list popup, as in the gift test.
        AdGateRulesTest.set(UpdateManager.getInstance().getUpdateInfo().getCurrentSlot(), "adType", ChannelType.TYPE_ONE.getValue());
        toolbar().findViewById(R.id.btn_gift).performClick();
        PopupWindow list = showing();
        PopupWindow banner = showBanner();
        assertTrue(list.isShowing());
        // Finishing input closes the list popup but leaves the banner. Only a new input start
        // closes the banner.
        ime.onFinishInput();
        assertFalse(list.isShowing());
        assertTrue(banner.isShowing());
        restartInput();
        assertFalse(banner.isShowing());
    }

    /** The banner the keyboard asked for at its start: the test plays its page, which reports one ad. */
    private PopupWindow showBanner() throws Exception {
        // The first page loaded since setup is the banner the keyboard asked for at start.
        WebView page = ShadowAdWebView.loaded.get(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/av?type=banner"));
        // The page's HTML is fetched from the server. The \A delimiter makes Scanner return the
        // whole stream as one token.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The test first checks that the page itself calls the bridge with 1. The call below then
        // plays that call in the page's place.
        assertTrue(html.contains("AndroidSdkJs.clickOnAndroidForNoAds(1)"));
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidSdkJs");
        // The bridge's class is not known to the test, so its method is found and invoked by
        // reflection.
        bridge.getClass().getMethod("clickOnAndroidForNoAds", int.class).invoke(bridge, 1);
        idle();
        // The banner is the showing popup whose content view contains the page.
        for (PopupWindow p : ads.shownPopups) {
            if (p.isShowing() && isInside(page, p.getContentView())) {
                return p;
            }
        }
        throw new AssertionError("no banner");
    }

    private View toolbar() {
        // The IME's private inputView field is read by reflection to reach the toolbar.
        return ReflectionHelpers.<InputView>getField(ime, "inputView").findViewById(R.id.ime_menuToolbar);
    }

    /** The toolbar's ad icons once both slots' ads have loaded: the wall's own and the fallback's APX ad. */
    private ViewGroup shownIcons() throws Exception {
        ViewGroup icons = (ViewGroup) toolbar().findViewById(R.id.menu_ads);
        // Both icons must be present and visible, because each slot's ad loads on its own.
        await(() -> icons.getChildCount() == 2 && icons.getChildAt(0).getVisibility() == View.VISIBLE
                && icons.getChildAt(1).getVisibility() == View.VISIBLE);
        return icons;
    }

    private void restartInput() throws Exception {
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).restartInput(editor.onCreateInputConnection(info), info);
        idle();
    }

    private PopupWindow showing() {
        // Iterates a copy, so a popup added to or removed from shownPopups during the loop cannot
        // disturb it. Returns the first showing popup in list order, or null.
        for (PopupWindow p : new ArrayList<PopupWindow>(ads.shownPopups)) {
            if (p.isShowing()) {
                return p;
            }
        }
        return null;
    }

    private static int bannerPages() {
        int n = 0;
        for (WebView page : ShadowAdWebView.loaded) {
            // String.valueOf turns a null URL into "null", so a page without a URL counts as zero
            // instead of throwing.
            n += String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("type=banner") ? 1 : 0;
        }
        return n;
    }

    private static boolean isInside(View v, View root) {
        // Walks up from v while the parent is a View. It stops at null or at a non-View parent, so
        // isInside(v, v) is true.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }
}
