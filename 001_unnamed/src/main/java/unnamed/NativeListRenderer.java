/*
 * Base type for a renderer that loads several native ads in one request and returns them as a list
 * of NativeAdRenderer items. Each item can then be bound like a single native ad. The nested
 * helpers mirror the other renderer types. CompositeListRenderListener forwards each event to
 * several listeners. EmptyListListener ignores every event. ListActionListener cancels a
 * TimeoutTimer on failure or success. AdFactory creates the only subclass it knows, for FACEBOOK,
 * and builds the load map through AdParams.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class NativeListRenderer {
	public static interface ListListener extends AdEventListener<NativeListRenderer> {
	}

	public static class CompositeListRenderListener implements ListListener {
		/**
		 * Kept as passed. A null array or null entries are skipped at dispatch.
		 */
		final ListListener[] listeners;

		public CompositeListRenderListener(ListListener... listeners) {
			super();
			this.listeners = listeners;
		}

		@Override
		public void onLoad(NativeListRenderer e) {
			// Listeners are called in array order, and one that throws stops the rest.
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onLoad(e);
					}
				}
			}
		}

		@Override
		public void onFailed(NativeListRenderer e, String message) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onFailed(e, message);
					}
				}
			}
		}

		@Override
		public void onClicked(NativeListRenderer e) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onClicked(e);
					}
				}
			}
		}

		@Override
		public void onLoaded(NativeListRenderer e) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onLoaded(e);
					}
				}
			}
		}

		@Override
		public void onLeave(NativeListRenderer e) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onLeave(e);
					}
				}
			}
		}

	}
	public static class EmptyListListener implements ListListener {

		@Override
		public void onLoad(NativeListRenderer e) {

		}

		@Override
		public void onFailed(NativeListRenderer e, String message) {

		}

		@Override
		public void onLoaded(NativeListRenderer e) {

		}

		@Override
		public void onClicked(NativeListRenderer e) {
		}

		@Override
		public void onLeave(NativeListRenderer e) {
		}

	}
	/**
	 * Cancels the target timer when loading fails or succeeds.
	 */
	public static class ListActionListener extends EmptyListListener {
		/**
		 * Not cleared after cancelling, so both terminal events reach the same timer.
		 */
		TimeoutTimer target;

		public void setTarget(TimeoutTimer target) {
			this.target = target;
		}

		@Override
		public void onFailed(NativeListRenderer e, String message) {
			if (target != null) {
				target.cancel();
			}
		}

		@Override
		public void onLoaded(NativeListRenderer e) {
			if (target != null) {
				target.cancel();
			}
		}

	}
    /**
     * The map's keys are those in AdParams. AdFactory never calls this on a null renderer.
     */
    public abstract void load(Context context, Map<String, Object> params, ListListener listener);

    /**
     * Each item has the single native ad type, so callers bind and read it the same way as one ad.
     */
    public abstract List<NativeAdRenderer> getNativeAds();

}
