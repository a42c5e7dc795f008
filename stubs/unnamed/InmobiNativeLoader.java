/*
 * Stand-in for part of the InMobi SDK, under the short names the app calls: no ad loads, and
 * each load reports NO_FILL.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Loads one InMobi native ad for a placement; getData is its JSON content once loaded. */
public class InmobiNativeLoader {
    private final InmobiNativeLoaderListener listener;

    public InmobiNativeLoader(long placementId, InmobiNativeLoaderListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLoadFailed(this, AdError2.NO_FILL);
            }
        });
    }

    /** No ad is ever loaded here, so there is no content. */
    public Object getData() {
        return null;
    }

    /** Nothing is loaded, so there is no view to track. */
    public static void registerView(View view, InmobiNativeLoader loader) {
    }

    public interface InmobiNativeLoaderListener {
        void onLoadSucceeded(InmobiNativeLoader loader);

        void onLoadFailed(InmobiNativeLoader loader, AdError2 error);

        void onDismissed(InmobiNativeLoader loader);

        void onDisplayed(InmobiNativeLoader loader);

        void onLeftApplication(InmobiNativeLoader loader);
    }
}
