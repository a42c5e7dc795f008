/*
 * Holds four recorder adapters, one per ad kind: URL, native list, native and banner. Each turns
 * its listener callbacks into EventRecorder entries carrying the matching AdTracker code. The
 * generic dispatch methods cast the payload back to the adapter's renderer type and call the typed
 * method, so a payload of the wrong type throws ClassCastException. onFailed records only the code
 * and discards the cause string. None of the four handles the interstitial codes.
 */
package unnamed;

/**
 * 记录各类广告事件的监听器
 */
public class ListenerAdapters {

    /**
     * Records codes 500 to 504 for AdController events.
     */
    public static class UrlListener extends EventRecorder implements AdController.ControllerListener {
        public void onLoad(AdController payload) {
            record(payload, AdTracker.URL_ON_LOAD);
        }

        public void onLoaded(AdController payload) {
            record(payload, AdTracker.URL_ON_LOADED);
        }

        @Override
        public void onFailed(AdController payload, String cause) {
            // The cause is dropped, so two failures with different causes are recorded identically
            // and differ only in their timestamps.
            record(payload, AdTracker.URL_ON_FAILED);
        }

        public void onClicked(AdController payload) {
            record(payload, AdTracker.URL_ON_CLICKED);
        }

        public void onLeave(AdController payload) {
            record(payload, AdTracker.URL_ON_LEAVE_APPLICATION);
        }

        /**
         * AdTracker has no failed dispatch, so a failure reaches this adapter only through
         * onFailed.
         */
        @Override
        public void dispatchLoad(Object payload) {
            onLoad((AdController) payload);
        }

        @Override
        public void dispatchLoaded(Object payload) {
            onLoaded((AdController) payload);
        }

        @Override
        public void dispatchClicked(Object payload) {
            onClicked((AdController) payload);
        }

        @Override
        public void dispatchLeave(Object payload) {
            onLeave((AdController) payload);
        }
    }

    /**
     * Records codes 400 to 404. NativeListFacebookAd holds one of these as its own recorder.
     */
    public static class NativeListListenerAdapter extends EventRecorder implements NativeListRenderer.ListListener {
        public void onLoad(NativeListRenderer payload) {
            record(payload, AdTracker.NATIVE_LIST_ON_LOAD);
        }

        public void onLoaded(NativeListRenderer payload) {
            record(payload, AdTracker.NATIVE_LIST_ON_LOADED);
        }

        @Override
        public void onFailed(NativeListRenderer payload, String cause) {
            record(payload, AdTracker.NATIVE_LIST_ON_FAILED);
        }

        public void onClicked(NativeListRenderer payload) {
            record(payload, AdTracker.NATIVE_LIST_ON_CLICKED);
        }

        public void onLeave(NativeListRenderer payload) {
            record(payload, AdTracker.NATIVE_LIST_ON_LEAVE_APPLICATION);
        }

        @Override
        public void dispatchLoad(Object payload) {
            onLoad((NativeListRenderer) payload);
        }

        @Override
        public void dispatchLoaded(Object payload) {
            onLoaded((NativeListRenderer) payload);
        }

        @Override
        public void dispatchClicked(Object payload) {
            onClicked((NativeListRenderer) payload);
        }

        @Override
        public void dispatchLeave(Object payload) {
            onLeave((NativeListRenderer) payload);
        }
    }

    /**
     * Records codes 300 to 304. FallbackNativeAd and NativeInmobiAd each hold one of these as
     * their own tracker.
     */
    public static class NativeListenerAdapter extends EventRecorder implements NativeAdRenderer.NativeListener {
        public void onLoad(NativeAdRenderer payload) {
            record(payload, AdTracker.NATIVE_ON_LOAD);
        }

        public void onLoaded(NativeAdRenderer payload) {
            record(payload, AdTracker.NATIVE_ON_LOADED);
        }

        @Override
        public void onFailed(NativeAdRenderer payload, String cause) {
            record(payload, AdTracker.NATIVE_ON_FAILED);
        }

        public void onClicked(NativeAdRenderer payload) {
            record(payload, AdTracker.NATIVE_ON_CLICKED);
        }

        public void onLeave(NativeAdRenderer payload) {
            record(payload, AdTracker.NATIVE_ON_LEAVE_APPLICATION);
        }

        @Override
        public void dispatchLoad(Object payload) {
            onLoad((NativeAdRenderer) payload);
        }

        @Override
        public void dispatchLoaded(Object payload) {
            onLoaded((NativeAdRenderer) payload);
        }

        @Override
        public void dispatchClicked(Object payload) {
            onClicked((NativeAdRenderer) payload);
        }

        @Override
        public void dispatchLeave(Object payload) {
            onLeave((NativeAdRenderer) payload);
        }
    }

    /**
     * Records codes 100 to 104. BannerInmobiAd holds one of these as its own recorder.
     */
    public static class BannerListener extends EventRecorder implements AdRenderer.RendererListener {
        public void onLoad(AdRenderer payload) {
            record(payload, AdTracker.BANNER_ON_LOAD);
        }

        public void onLoaded(AdRenderer payload) {
            record(payload, AdTracker.BANNER_ON_LOADED);
        }

        @Override
        public void onFailed(AdRenderer payload, String cause) {
            record(payload, AdTracker.BANNER_ON_FAILED);
        }

        public void onClicked(AdRenderer payload) {
            record(payload, AdTracker.BANNER_ON_CLICKED);
        }

        public void onLeave(AdRenderer payload) {
            record(payload, AdTracker.BANNER_ON_LEAVE_APPLICATION);
        }

        @Override
        public void dispatchLoad(Object payload) {
            onLoad((AdRenderer) payload);
        }

        @Override
        public void dispatchLoaded(Object payload) {
            onLoaded((AdRenderer) payload);
        }

        @Override
        public void dispatchClicked(Object payload) {
            onClicked((AdRenderer) payload);
        }

        @Override
        public void dispatchLeave(Object payload) {
            onLeave((AdRenderer) payload);
        }
    }
}
