/*
 * Fetches one native ad for a placement on a background thread, keeps it, and exposes its title,
 * icon and click URL along with click and impression reporting. load() requests and parses the ad
 * off the main thread and picks the first ad of the matching advertiser entry. It then posts to
 * the main looper, where adInfo and a TrackingReporter are set before the listener hears onLoaded;
 * every other outcome reaches it as onError. Until that post runs, adInfo and reporter are null,
 * so the getters return empty strings and report calls do nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendalia.ad.sdk.av.AvNativeAdResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvAdLoader {
    final static Logger LOG = LoggerFactory.getLogger("AvAdNative");

    /**
     * Main-looper handler; every listener callback from load() is posted through it, so results
     * reach the caller on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    final Context context;
    final String placementId;
    final String sourceId;

    /**
     * Set by load() after the worker thread starts; bindClick reads it to send onOpened.
     */
    AvAdListener listener;

    /**
     * The chosen ad, written only on the main thread inside the success post; null until then and
     * after any failure.
     */
    AvNativeAdResponse.AvNativeAdInfo adInfo;
    /**
     * Raw response, assigned on the worker thread whether it is null, an error code or a success.
     */
    AvNativeAdResponse response;

    /**
     * Created together with adInfo; while it is null, clicks and impressions are silently dropped.
     */
    TrackingReporter reporter;

    public AvAdLoader(Context context, String placementId, String sourceId) {
        this.context = context;
        this.placementId = placementId;
        this.sourceId = sourceId;
    }

    public Object getIcon() {
        // Returns an empty string until an ad has been loaded.
        return adInfo != null ? adInfo.getIcon() : "";
    }

    public String getClickUrl() {
        return adInfo != null ? adInfo.getClkurl() : "";
    }

    public void reportImpression() {
        LOG.info("reportOnImpression");
        if (reporter != null) {
            reporter.reportImpression();
        }
    }

    /**
     * Replaces any existing click listener on contentView. Each click tries to open the click URL,
     * calls onOpened only if no exception was thrown, then reports the click whatever the outcome.
     */
    public void bindClick(View contentView) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts true, so an empty URL, which skips startActivity, still counts as
                // launched and still triggers onOpened.
                boolean launched = true;
                try {
                    String url = getClickUrl();

                    if (!StringUtils.isEmpty(url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Needed because context may not be an Activity, and starting an activity
                        // from a non-Activity Context requires a new task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    LOG.info("startActivity failed", e);
                    launched = false;
                }

                // Listener exceptions are swallowed so that reportClick below always runs.
                try {
                    if (listener != null && launched) {
                        listener.onOpened();
                    }
                } catch (Exception e) {
                }
                reportClick();
            }
        });
    }

    /**
     * Returns at once; the network request and JSON parse run on a new thread and the result
     * arrives later on the main thread. Calling it again starts another request that overwrites
     * response and, on success, adInfo and reporter.
     */
    public void load(final AvAdListener listener) {
        Thread thread = new Thread() {
            public void run() {
                // The placement id is handed to AvUrlUtil as its base URL, and the request id is
                // empty.
                AvNativeAdResponse response = AvUrlUtil.requestNativeAd(context, placementId, sourceId, AdSdkManager.getInstance().getGoogleAdId(), "");
                AvAdLoader.this.response = response;
                // Code 0 is the only accepted success code; a null response, from a failed request
                // or parse, and any other code both end in "get response error".
                if (response != null && response.getCode() == 0) {
                    ArrayList<AvNativeAdResponse.AvNativeAdInfos> datas = response.getData();
                    if (datas != null && datas.size() > 0) {
                        // only the "inmobi" advertiser entry is used
                        AvNativeAdResponse.AvNativeAdInfos adInfos = null;
                        // Takes the first non-null entry whose advertiser name equals the fixed
                        // name, ignoring case; later matching entries are ignored.
                        for (AvNativeAdResponse.AvNativeAdInfos candidate : datas) {
                            if (candidate != null && "inmobi".equalsIgnoreCase(candidate.getAdvname())) {
                                adInfos = candidate;
                                break;
                            }
                        }
                        if (adInfos == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError("no ads");
                                }
                            });
                            return;
                        }
                        if (adInfos.getAds() != null && adInfos.getAds().size() > 0) {
                            // Only the first ad of the entry is used; the rest are ignored.
                            final AvNativeAdResponse.AvNativeAdInfo info = adInfos.getAds().get(0);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned inside the post so that adInfo and reporter are
                                    // touched only on the main thread, where the reporter's
                                    // WebView is created.
                                    adInfo = info;
                                    reporter = new TrackingReporter(context, adInfo);
                                    listener.onLoaded();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError("no ad");
                                }
                            });

                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError("no data");
                            }
                        });

                    }

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError("get response error");
                        }
                    });

                }
            }
        };
        thread.start();
        // Stored for bindClick's onOpened; load's own callbacks use the parameter captured by the
        // runnables, not this field.
        this.listener = listener;
    }

    public String getTitle() {
        return adInfo != null ? adInfo.getTitle() : "";
    }

    /**
     * Public so callers can report a click without bindClick; does nothing until a load succeeds.
     */
    public void reportClick() {
        LOG.info("reportOnClick");
        if (reporter != null) {
            reporter.reportClick();
        }
    }

    // Runs the ad's tracking JavaScript in an off-screen WebView, one queued call per second.
    static class TrackingReporter {

        /**
         * WebView holding the tracking page, not added to any layout here; queued javascript: URLs
         * run against it.
         */
        final WebView webView;
        /**
         * Pending javascript: URLs in arrival order, drained one per run of reportTask.
         */
        final Queue<String> urlQueue = new LinkedList<String>();
        final Handler handler = new Handler(Looper.getMainLooper());

        final AvNativeAdResponse.AvNativeAdInfo info;

        /**
         * Set once the tracking page finishes loading; until then enqueue only queues, and the
         * flush is started from onPageFinished.
         */
        boolean loaded = false;

        final Runnable reportTask = new Runnable() {

            @Override
            public void run() {
                // Takes one URL per run and re-posts itself a second later while more remain, so
                // three queued reports run at about 1 s, 2 s and 3 s after scheduleFlush.
                String url = urlQueue.poll();
                if (!StringUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                    LOG.info("Reporter:" + url);
                }

                if (urlQueue.size() > 0) {
                    handler.postDelayed(reportTask, 1000);
                }
            }

        };

        /**
         * JavaScript must be enabled for the tracking page's script and the javascript: URLs to
         * run.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public TrackingReporter(Context context, AvNativeAdResponse.AvNativeAdInfo info) {
            this.info = info;
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LOG.info("onPageFinished:" + url);
                    // Each call reschedules the flush.
                    loaded = true;
                    // Starts draining anything queued before the page was ready.
                    scheduleFlush();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LOG.info("onPageStarted:" + url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LOG.info("onReceivedError");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LOG.info("shouldOverrideUrlLoading:" + url);
                    // Returning true keeps the WebView on the tracking page by cancelling any
                    // navigation the script starts.
                    return true;
                }
            });

            // loadDataWithBaseURL
            if (this.info != null && this.info.getTracking_js() != null) {
                // Loads the ad's tracking HTML with no base or history URL. Without tracking_js
                // nothing is loaded, and the report methods enqueue nothing either.
                webView.loadDataWithBaseURL (null, this.info.getTracking_js().getContextCode(), "text/html", "utf-8", null);
            }
        }

        public void reportImpression() {
            if (info != null && info.getTracking_js() != null) {
                // The javascript: prefix makes loadUrl run the impression snippet inside the
                // loaded tracking page instead of navigating away.
                String url = "javascript:" + info.getTracking_js().getOn_impression();
                enqueue(url);
            }
        }

        /**
         * Every call adds to the queue, so repeated impressions or clicks are reported each time.
         */
        void enqueue(String url) {
            urlQueue.add(url);
            if (loaded) {
                scheduleFlush();
            }
        }

        public void reportClick() {
            if (info != null && info.getTracking_js() != null) {
                String url = "javascript:" + info.getTracking_js().getOn_click();
                enqueue(url);
            }
        }

        void scheduleFlush() {
            // Removing first keeps at most one pending reportTask and restarts the one-second
            // delay; reportTask re-posts itself while the queue is non-empty.
            handler.removeCallbacks(reportTask);
            handler.postDelayed(reportTask, 1000);
        }
    }
}
