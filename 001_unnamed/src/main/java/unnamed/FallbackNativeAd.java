/*
 * Tries native ad sources one after another until one reports loaded. The sources come from a
 * PlaceIterator built from the params. The first renderer to load becomes currentAd, and every
 * getter and bindView delegates to it, returning null or doing nothing before that. Each attempt
 * runs as a Runnable posted to the main handler. A source's failure reposts the same Runnable,
 * which asks the iterator for the next source, and an exhausted iterator ends the process with
 * onFailed. The overall timeout timer, the load dispatch and the timer start are set up in load
 * itself.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 顺序排列多个加载，直至获取原生广告
 */
public class FallbackNativeAd extends NativeAdRenderer {
    static final Logger logger = LoggerFactory.getLogger("AdNativeFall");
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This field is set by the first source that reports loaded and is not cleared anywhere in
     * this class.
     */
    NativeAdRenderer currentAd = null;

    final ListenerAdapters.NativeListenerAdapter listener = new ListenerAdapters.NativeListenerAdapter();
    /**
     * Each source that is tried has its own tracker added here, next to this instance's recorder.
     */
    final CompositeEventListener composite = new CompositeEventListener(listener);


    @Override
    public AdTracker getNativeAd() {
        return listener;
    }

    @Override
    public Object getTitleObject() {
        return currentAd != null ? currentAd.getTitleObject() : null;
    }

    @Override
    public String getTitle() {
        return currentAd != null ? currentAd.getTitle() : null;
    }

    @Override
    public void load(final Context context, Map<String, Object> params, NativeListener listener) {
        NativeActionListener actionListener = new NativeActionListener();
        final NativeListener compositeListener = new CompositeNativeListener(this.listener, actionListener, listener);

        // The iterator keeps its position between calls, so each run of the Runnable below
        // receives the next group.
        final PlaceIterator<NativeAdRenderer> placeIterator = PlaceIteratorFactory.create(params);
        final TimeoutTimer timeoutTimer = new TimeoutTimer(AdParams.getLong(params, "timeout", -1L), new Runnable() {
            public void run() {
                logger.info("onAdTimeout");
                compositeListener.onFailed(FallbackNativeAd.this, "timeout");
            }
        });
        actionListener.setTarget(timeoutTimer);

        logger.info("loadAd");
        handler.post(new Runnable() {
            public void run() {
                // Inside run, `this` is the anonymous Runnable itself. Reposting it continues the
                // loop through the handler instead of by recursion, so other main-thread messages
                // can run between attempts.
                final Runnable retry = this;
                logger.info("next");
                final Pair<NativeAdRenderer, Map<String, Object>> next = placeIterator.next();
                // A null result means the iterator is exhausted or has no slot info or mapper. It
                // is the only path that ends the loop with a failure, apart from the timeout.
                if (next == null) {
                    logger.info("onFailed");
                    compositeListener.onFailed(FallbackNativeAd.this, "next is null");
                } else {
                    final NativeAdRenderer banner = next != null ? next.first : null;
                    final Map<String, Object> newParams = next != null ? next.second : null;

                    // A pair whose renderer or params is null is skipped by moving straight on to
                    // the next attempt.
                    if (banner == null || newParams == null) {
                        handler.post(retry);
                    } else {
                        composite.addListener(banner.getNativeAd());
                        banner.load(context, newParams, new NativeAdRenderer.NativeListener() {
                            // Guards against one source answering twice. Only its first onLoaded
                            // can claim currentAd, and only its first onFailed moves on to the
                            // next source.
                            boolean responded;

                            public void onLoad(NativeAdRenderer payload) {

                            }

                            public void onLoaded(NativeAdRenderer payload) {
                                if(!responded) {
                                    // Suppose a source fails and later reports loaded anyway. By
                                    // then responded is already true, so it cannot claim
                                    // currentAd, and the equality check below keeps its loaded
                                    // event from reaching the caller.
                                    if (currentAd == null) {
                                        currentAd = payload;
                                    }
                                }
                                responded = true;
                                // Every loaded event from the winning source is forwarded,
                                // including repeats.
                                if (currentAd == payload) {
                                    logger.info("onLoaded");
                                    compositeListener.dispatchLoaded(FallbackNativeAd.this);
                                }
                            }

                            @Override
                            public void onFailed(NativeAdRenderer payload, String cause) {
                                // The failure cause of a single source is not forwarded. The
                                // caller sees onFailed only when the sources run out or the
                                // timeout fires.
                                if(!responded) {
                                    responded = true;
                                    handler.post(retry);
                                }
                            }

                            // Clicks and leaves are forwarded from whichever source reports them,
                            // without checking currentAd.
                            public void onClicked(NativeAdRenderer payload) {
                                logger.info("onClicked");
                                compositeListener.dispatchClicked(FallbackNativeAd.this);
                            }

                            public void onLeave(NativeAdRenderer payload) {
                                logger.info("onLeaveApplication");
                                compositeListener.dispatchLeave(FallbackNativeAd.this);
                            }

                            // The generic dispatch calls cast the payload, so a source must report
                            // with a NativeAdRenderer.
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
                        });
                    }
                }
            }
        });
        // When load is called on the main thread, these two lines run before the first attempt,
        // because the posted Runnable waits until the current message has finished.
        compositeListener.dispatchLoad(this);
        timeoutTimer.start();
    }

    @Override
    public void bindView(View rootView) {
        if (currentAd != null) {
            currentAd.bindView(rootView);
        }
    }

    @Override
    public void bindView(Object loaded, View targetView) {
        if (currentAd != null) {
            currentAd.bindView(loaded, targetView);
        }
    }

    @Override
    public Object getExtras() {
        return currentAd != null ? currentAd.getExtras() : null;
    }

    @Override
    public String getDescription() {
        return currentAd != null ? currentAd.getDescription() : null;
    }
}
