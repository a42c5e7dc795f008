/*
 * Base type for native ads: it loads from a parameter map, then exposes a title, a description, a
 * title object and extras for the caller to lay out. bindView attaches the ad to a view the caller
 * supplies. The nested helpers give one event set for native renderers. CompositeNativeListener
 * forwards each event to several listeners. EmptyNativeListener ignores every event.
 * NativeActionListener cancels a TimeoutTimer once loading fails or succeeds. AdFactory picks the
 * subclass by network, or FallbackNativeAd for a FALLBACK slot, and builds the map through
 * AdParams.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class NativeAdRenderer {
	public static interface NativeListener extends AdEventListener<NativeAdRenderer> {
	}

	public static class CompositeNativeListener implements NativeListener {
		/**
		 * Used as passed. A null array or null entries are skipped when an event is dispatched.
		 */
		final NativeListener[] listeners;

		public CompositeNativeListener(NativeListener... listeners) {
			super();
			this.listeners = listeners;
		}

		@Override
		public void onLoad(NativeAdRenderer e) {
			// Events go out in array order, and an exception from one listener stops the rest.
			if (listeners != null) {
				for (final NativeListener listener : listeners) {
					if (listener != null) {
						listener.onLoad(e);
					}
				}
			}
		}

		@Override
		public void onFailed(NativeAdRenderer e, String message) {
			if (listeners != null) {
				for (final NativeListener listener : listeners) {
					if (listener != null) {
						listener.onFailed(e, message);
					}
				}
			}
		}

		@Override
		public void onClicked(NativeAdRenderer e) {
			if (listeners != null) {
				for (final NativeListener listener : listeners) {
					if (listener != null) {
						listener.onClicked(e);
					}
				}
			}
		}

		@Override
		public void onLoaded(NativeAdRenderer e) {
			if (listeners != null) {
				for (final NativeListener listener : listeners) {
					if (listener != null) {
						listener.onLoaded(e);
					}
				}
			}
		}

		@Override
		public void onLeave(NativeAdRenderer e) {
			if (listeners != null) {
				for (final NativeListener listener : listeners) {
					if (listener != null) {
						listener.onLeave(e);
					}
				}
			}
		}

	}
	public static class EmptyNativeListener implements NativeListener {

		@Override
		public void onLoad(NativeAdRenderer e) {

		}

		@Override
		public void onFailed(NativeAdRenderer e, String message) {

		}

		@Override
		public void onLoaded(NativeAdRenderer e) {

		}

		@Override
		public void onClicked(NativeAdRenderer e) {
		}

		@Override
		public void onLeave(NativeAdRenderer e) {
		}

	}
	/**
	 * Cancels the target timer when loading fails or succeeds.
	 */
	public static class NativeActionListener extends EmptyNativeListener {
		/**
		 * Stays set after cancelling, so a failure after a success cancels the timer again.
		 */
		TimeoutTimer target;

		public void setTarget(TimeoutTimer target) {
			this.target = target;
		}

		@Override
		public void onFailed(NativeAdRenderer e, String message) {
			if (target != null) {
				target.cancel();
			}
		}

		@Override
		public void onLoaded(NativeAdRenderer e) {
			if (target != null) {
				target.cancel();
			}
		}

	}
    /**
     * When loaded through AdFactory with a slot, the map also carries the slot under
     * AdParams.AD_PLACE_INFO.
     */
    public abstract void load(Context context, Map<String, Object> params, NativeListener renderListener);

    public abstract void bindView(View view);

    public abstract void bindView(Object titleObject, View root);

    public abstract String getTitle();

    public abstract String getDescription();

    /**
     * Gives the ad as an AdTracker, the same interface AdEventListener extends, so callers can
     * send it events through untyped dispatch methods.
     */
    public abstract AdTracker getNativeAd();

    public abstract Object getTitleObject();

    public abstract Object getExtras();

}
