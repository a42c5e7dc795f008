/*
 * Controller whose ad is a single URL taken from the load parameters: load() only checks that the
 * URL is non-empty and posts onLoaded or onFailed, and start() opens it with an ACTION_VIEW
 * intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomUrlAd extends AdController {
    final static Logger LOG = LoggerFactory.getLogger("AdUrlCustom");

    final Handler handler = new Handler(Looper.getMainLooper());
    final ListenerAdapters.UrlListener tracker = new ListenerAdapters.UrlListener();

    Context context;
    ControllerListener listener;
    String url;

    /**
     * Needs load() first for context, listener and url. Success is reported as onClicked right
     * after startActivity, and any exception, including no activity for the URI, becomes onFailed
     * with the exception's text.
     */
    @Override
    public void start() {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            LOG.info("onClicked");
            listener.onClicked(CustomUrlAd.this);
        } catch (Exception e) {
            LOG.warn("onFailed", e);
            listener.onFailed(CustomUrlAd.this, String.valueOf(e));
        }
    }

    @Override
    public void load(Context context, Map<String, Object> params, ControllerListener callback) {
        this.context = context;
        ControllerActionListener actionListener = new ControllerActionListener();
        final ControllerListener composite = new CompositeControllerListener(tracker, actionListener, callback);
        listener = composite;

        url = AdParams.getString(params, "url");
        actionListener.setTarget((TimeoutTimer) null);

        LOG.info("loadAd");

        // onLoad comes before the posted result, so listeners see onLoad before onLoaded or
        // onFailed.
        composite.onLoad(this);

        if (StringUtils.isEmpty(url)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.info("onFailed");
                    listener.onFailed(CustomUrlAd.this, "url is empty");
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LOG.info("onLoaded");
                    listener.onLoaded(CustomUrlAd.this);
                }
            });
        }
    }
}
