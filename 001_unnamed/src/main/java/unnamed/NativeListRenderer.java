package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Base for renderers that load several native ads at once and expose them as a list once loaded.
 */
public abstract class NativeListRenderer {
	public static interface ListListener extends AdEventListener<NativeListRenderer> {
	}

	/**
	 * Passes each event to the listeners in order and skips null entries. A null array means every
	 * call does nothing.
	 */
	public static class CompositeListRenderListener implements ListListener {
		final ListListener[] listeners;

		public CompositeListRenderListener(ListListener... listeners) {
			super();
			this.listeners = listeners;
		}

		@Override
		public void onCompleted(NativeListRenderer e) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onCompleted(e);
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
		public void onClosed(NativeListRenderer e) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onClosed(e);
					}
				}
			}
		}

		@Override
		public void onImpression(NativeListRenderer e) {
			if (listeners != null) {
				for (final ListListener listener : listeners) {
					if (listener != null) {
						listener.onImpression(e);
					}
				}
			}
		}

	}
	/**
	 * No-op listener for subclasses to override selectively.
	 */
	public static class EmptyListListener implements ListListener {

		@Override
		public void onCompleted(NativeListRenderer e) {

		}

		@Override
		public void onFailed(NativeListRenderer e, String message) {

		}

		@Override
		public void onClosed(NativeListRenderer e) {

		}

		@Override
		public void onClicked(NativeListRenderer e) {
		}

		@Override
		public void onImpression(NativeListRenderer e) {
		}

	}
	/**
	 * Stores a timeout timer but overrides no callback, so no event cancels it here.
	 */
	public static class ListActionListener extends EmptyListListener {
		TimeoutTimer target;

		public void setTarget(TimeoutTimer target) {
			this.target = target;
		}

	}
    public abstract void load(Context context, Map<String, Object> params, ListListener listener);

    public abstract List<NativeAdRenderer> getNativeAds();

}
