/*
 * Tests the ad wall against a local ad server that is started once for the whole class on a free
 * port, with the SDK pointed at it. The tests open the wall through the loading screen and count
 * its requests, follow click URLs from the click handler's hidden WebViews through the HTTP
 * redirects to a market intent, and check the SQLite cache directly. The server and its request
 * log are shared, so request counts are compared as a change from a baseline, and the first test
 * clears the log before it starts. waitForRows and clickWebView poll or reflect into the SDK,
 * because the lists fill and the clicks resolve off the main thread.
 */
package nativesdk.ad;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.click;
import static com.rendalia.ime.AppDriver.find;
import static com.rendalia.ime.AppDriver.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.rendalia.server.AdWallServer;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import nativesdk.ad.adsdk.AdSdk;
import nativesdk.ad.adsdk.app.AdViewStateListener;
import nativesdk.ad.adsdk.app.DirectToMarketListener;
import nativesdk.ad.adsdk.app.FetchRawDataListener;
import nativesdk.ad.adsdk.common.network.data.FetchAdResult;
import nativesdk.ad.adsdk.modules.activityad.AvLoadingActivity;
import nativesdk.ad.adsdk.modules.activityad.AvMainActivity;
import nativesdk.ad.adsdk.modules.activityad.update.ResourceUpdateTask;
import nativesdk.ad.adsdk.modules.webviewad.AdJsInterface;
import nativesdk.ad.adsdk.modules.webviewad.AdViewSettings;
import nativesdk.ad.adsdk.modules.webviewad.AvazuAdView;
import nativesdk.ad.adsdk.modules.webviewad.adclick.AdClickHandler;
import nativesdk.ad.adsdkcore.database.AdInfo;
import nativesdk.ad.adsdkcore.database.AvDatabaseUtils;
import nativesdk.ad.adsdkcore.fragments.AppPageFragment;
import nativesdk.ad.adsdkcore.fragments.FeaturedPageFragment;
import nativesdk.ad.adsdkcore.fragments.GamePageFragment;
import nativesdk.ad.adsdkcore.task.AdListLoadTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The ad wall against the ad server stand-in (stubs/com/rendalia/server/AdWallServer): opening it, a click
 * reaching the market, and the cache rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWallTest {
    /**
     * Static and shared, so requests from every test collect in one log.
     */
    private static AdWallServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdWallServer();
        // Port 0 lets the system pick any free port.
        server.start(0);
        server.pointSdkHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void openWallFillsThreeTabsFromServerThenFromCache() throws Exception {
        server.requests.clear(); // this test's requests only
        // The source id given here must appear on every ad list request, as checked below.
        AdSdk.initialize(app, "src-42");
        AdSdk.showAppMarket(app);
        // showAppMarket starts the loading screen from the application, so the intent is recorded
        // there.
        Intent loading = shadowOf(app).getNextStartedActivity();
        AvLoadingActivity screen = Robolectric.buildActivity(AvLoadingActivity.class, loading).setup().get();
        // The loading screen finishes once its resources are in, then starts the main wall.
        await(screen::isFinishing);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(AvMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(app.getSharedPreferences("sdk_preference", 0).getBoolean("last_download_resource_success", false));
        assertTrue(ResourceUpdateTask.resourceFile(app, "feature_background.png").length() > 0);

        FragmentActivity wall = Robolectric.buildActivity(AvMainActivity.class, main).setup().get();
        // 12 valid ads (the one without an icon is dropped): Featured 8 in the header + 4 rows, Games 6, Apps 6
        waitForRows(wall, FeaturedPageFragment.class, 4);
        waitForRows(wall, GamePageFragment.class, 6);
        // Clicking the Apps tab makes its page create its list.
        click(find(wall.getWindow().getDecorView(), "Apps"));
        waitForRows(wall, AppPageFragment.class, 6);
        // The 8 header ads plus 4 rows plus 6 games plus 6 apps give the 12 cached ads.
        assertEquals(12, AvDatabaseUtils.getCacheAdData(app, -1, "sortall").size());
        // The count of ad list requests so far, the baseline for the cached open below.
        int fetches = adRequests();
        assertTrue(fetches > 0);
        for (String r : server.requests) {
            assertTrue(!r.startsWith("/ads?") || r.contains("sourceid=src-42"));
        }

        // a second open within two minutes reads the SQLite cache
        FragmentActivity again = Robolectric.buildActivity(AvMainActivity.class, main).setup().get();
        waitForRows(again, FeaturedPageFragment.class, 4);
        waitForRows(again, GamePageFragment.class, 6);
        // No new ad list request was made.
        assertEquals(fetches, adRequests());
    }

    @Test
    public void clickReachesMarketThroughRedirects() throws Exception {
        String click = server.baseUrl() + "/click/g2";
        Intent intent = new Intent(app, AvLoadingActivity.class).putExtra("loadingType", "jump_to_market")
                .putExtra("clickUrl", click).putExtra("pictureUrl", server.baseUrl() + "/icon/g2.png");
        AvLoadingActivity screen = Robolectric.buildActivity(AvLoadingActivity.class, intent).setup().get();
        // Following the redirects of the hidden WebView ends in a market URL, which closes the
        // loading screen.
        followRedirects(clickWebView(click));
        assertTrue(screen.isFinishing());
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.racer", market.getDataString());
    }

    @Test
    public void pullToRefreshFetchesTheListAgain() throws Exception {
        FragmentActivity wall = Robolectric.buildActivity(AvMainActivity.class).setup().get();
        waitForRows(wall, FeaturedPageFragment.class, 4);
        waitForRows(wall, GamePageFragment.class, 6);
        // Baseline request count before the refresh.
        int fetches = adRequests();
        for (Fragment f : wall.getSupportFragmentManager().getFragments()) {
            if (f instanceof GamePageFragment) {
                ((GamePageFragment) f).onRefresh(); // what the SwipeRefreshLayout calls when pulled
            }
        }
        await(() -> adRequests() > fetches);
        waitForRows(wall, GamePageFragment.class, 6);
    }

    @Test
    public void failedPictureDownloadShowsRetryWhichLoadsAgain() throws Exception {
        int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        // Stopped so that the resource download fails.
        server.stop();
        AvLoadingActivity screen = Robolectric.buildActivity(AvLoadingActivity.class,
                new Intent(app, AvLoadingActivity.class).putExtra("loadingType", "update_resource")).setup().get();
        List<Button> retry = new ArrayList<Button>();
        // findAll gathers every Button under the decor view into retry; await polls until there is
        // one.
        await(() -> !findAll(screen.getWindow().getDecorView(), Button.class, retry).isEmpty());
        assertEquals("Retry", retry.get(0).getText().toString());
        // Restarted on the same port, so the address the SDK was pointed at answers again.
        server.start(port);
        retry.get(0).performClick();
        await(screen::isFinishing);
        assertEquals(AvMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rawDataAndDirectToMarketFromTheSdkCalls() throws Exception {
        List<FetchAdResult.Ad> raw = new ArrayList<FetchAdResult.Ad>();
        // Space "space-1", offset 0 and 20 per request, with the success listener gathering the
        // ads.
        AdSdk.getAdRawData(app, "space-1", "", 0, 20, "google", new FetchRawDataListener() {
            public void onLoadRawDataStart() {
            }

            public void onLoadRawDataSuccess(List<FetchAdResult.Ad> ads) {
                raw.addAll(ads);
            }

            public void onLoadRawDataFail(Error error) {
            }
        });
        await(() -> !raw.isEmpty());
        assertEquals(13, raw.size()); // raw: all the server lists, the ad without an icon too

        boolean[] reached = new boolean[1];
        // directToMarket loads a click URL in a hidden WebView; the listener records success.
        AdSdk.directToMarket(app, "space-1", new DirectToMarketListener() {
            public void DirectToMarketSuccess() {
                reached[0] = true;
            }

            public void DirectMarketToFail() {
            }
        });
        WebView[] web = new WebView[1];
        // The click handler's WebView appears off the main thread, so it is polled for.
        await(() -> (web[0] = clickWebView(server.baseUrl() + "/click/")) != null);
        followRedirects(web[0]);
        assertTrue(reached[0]);
        // The started intent opens one of the server's com.example packages.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
    }

    @Test
    public void webViewAdLoadsItsPageAndAnswersTheBridge() throws Exception {
        AdSdk.initialize(app, "src-42");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A 360 by 100 single banner.
        AvazuAdView ad = new AvazuAdView(host, new AdViewSettings(360, 100, AdViewSettings.TYPE_BANNER_SINGLE, true));
        host.setContentView(ad);
        int[] found = {-1};
        ad.setAdViewStateListener(new AdViewStateListener() {
            public void onLoadAdStart(AvazuAdView adView) {
            }

            public void onLoadAdFinish(AvazuAdView adView, int count) {
                found[0] = count;
            }

            public boolean onLoadAdError(AvazuAdView adView, String filterName) {
                return true;
            }
        });
        ad.loadWebviewAd();
        // The content WebView's last loaded URL must carry the source id set above.
        String url = shadowOf(ad.getContent()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/webview?sourceid=src-42"));
        // the page the WebView gets tells the bridge how many ads it shows, then jumps through it on a click
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("AvazuAdSdkJs.clickOnAndroidForNoAds(12)"));
        // The bridge is the object registered on the WebView under that name; its methods are
        // called directly here, as the page would.
        AdJsInterface bridge = (AdJsInterface) shadowOf(ad.getContent()).getJavascriptInterface("AvazuAdSdkJs");
        bridge.clickOnAndroidForNoAds(12);
        bridge.clickOnAndroidForJump(server.baseUrl() + "/click/a3");
        // Running the main looper delivers the listener call that the bridge posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, found[0]);
        followRedirects(clickWebView(server.baseUrl() + "/click/a3"));
        assertEquals("market://details?id=com.example.cleaner", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void cacheRules() {
        // Three ads with payouts 0.50, 2.25 and 1.00, two of them in game categories.
        AdInfo game = ad("c1", "game-puzzle", "0.50$"), app1 = ad("c2", "tools", "2.25$"),
                game2 = ad("c3", "game-arcade", "1.00$");
        for (AdInfo a : Arrays.asList(game, app1, game2)) {
            AvDatabaseUtils.updateAdToDatabase(app, a);
        }
        // Same campaign id c2 with a different click URL; it does not count as existing until it
        // is written.
        AdInfo moved = ad("c2", "tools", "2.25$");
        moved.clkurl = "http://changed.example/c2";
        assertFalse(AvDatabaseUtils.isAdExists(app, moved));
        AvDatabaseUtils.updateAdToDatabase(app, moved);
        assertTrue(AvDatabaseUtils.isAdExists(app, moved));
        // upsert by campaign id, highest payout first
        assertEquals(Arrays.asList("c2", "c3", "c1"), ids(AvDatabaseUtils.getCacheAdData(app, -1, "sortall")));
        assertEquals(Arrays.asList("c3", "c1"), ids(AvDatabaseUtils.getCacheAdData(app, -1, "sortgame")));
        assertEquals(Arrays.asList("c2"), ids(AvDatabaseUtils.getCacheAdData(app, -1, "sortapp")));
        // campaigns missing from a new list are deleted
        AdListLoadTask.removeDeprecatedAds(app, Arrays.asList(game, game2));
        assertEquals(Arrays.asList("c3", "c1"), ids(AvDatabaseUtils.getCacheAdData(app, -1, "sortall")));
        // required fields: the stand-in's ad without an icon never reaches the cache (see the first test)
    }

    private static AdInfo ad(String id, String category, String payout) {
        AdInfo a = new AdInfo();
        a.campaignid = id;
        a.appcategory = category;
        a.payout = payout;
        a.pkgname = "com.example." + id;
        a.title = a.description = id;
        a.clkurl = "http://click.example/" + id;
        a.icon = "http://icon.example/" + id + ".png";
        return a;
    }

    private static List<String> ids(List<AdInfo> ads) {
        List<String> ids = new ArrayList<String>();
        for (AdInfo a : ads) {
            ids.add(a.campaignid);
        }
        return ids;
    }

    /**
     * Counts the logged requests whose path starts with "/ads?".
     */
    private static int adRequests() {
        int n = 0;
        for (String r : server.requests) {
            n += r.startsWith("/ads?") ? 1 : 0;
        }
        return n;
    }

    /** The click handler's hidden WebView that loaded a URL starting with this one, or null. */
    @SuppressWarnings("unchecked")
    private static WebView clickWebView(String url) throws Exception {
        // webViews is read as a static field, so f.get(null) needs no instance; references the
        // garbage collector has cleared are skipped.
        Field f = AdClickHandler.class.getDeclaredField("webViews");
        f.setAccessible(true);
        for (SoftReference<WebView> ref : (Set<SoftReference<WebView>>) f.get(null)) {
            WebView w = ref.get();
            if (w != null && shadowOf(w).getLastLoadedUrl() != null && shadowOf(w).getLastLoadedUrl().startsWith(url)) {
                return w;
            }
        }
        return null;
    }

    /** The hidden WebView follows each redirect; here each hop is fetched and handed to its client, up to the market. */
    private static void followRedirects(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // Loops while the URL is http; a market URL ends it.
        for (String url = shadow.getLastLoadedUrl(); url.startsWith("http"); ) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed here, so each hop's Location header can be read and
            // passed on.
            c.setInstanceFollowRedirects(false);
            url = c.getHeaderField("Location");
            c.disconnect();
            // Every http hop must answer with a redirect; a missing Location fails the test
            // instead of looping on.
            assertNotNull(url);
            // Each hop goes to the WebView's own client, the path the redirect would take on a
            // device.
            shadow.getWebViewClient().shouldOverrideUrlLoading(web, url);
        }
    }

    /** Waits for the list of the wall's page of the type to show the rows. */
    private static void waitForRows(FragmentActivity wall, Class<?> page, int rows) throws Exception {
        // Header views are subtracted from the adapter count, so the Featured page counts its 4
        // rows and not the 8 ads in its header; the count must match exactly.
        await(() -> wall.getSupportFragmentManager().getFragments().stream().anyMatch(f -> page.isInstance(f) && f.getView() != null
                && findAll(f.getView(), ListView.class, new ArrayList<ListView>()).stream().anyMatch(list -> list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows)));
    }
}
