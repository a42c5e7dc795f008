/*
 * Base type for ad objects that are loaded with a parameter map and then started. The nested
 * listeners all implement the same event set. CompositeControllerListener forwards each event to
 * several listeners. EmptyControllerListener ignores every event, so a subclass can override only
 * what it needs. ControllerActionListener builds on it to cancel a TimeoutTimer once loading ends.
 * AdFactory.loadAd calls load with a map built by AdParams.toParams.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public abstract class AdController {
	public static interface ControllerListener extends AdEventListener<AdController> {
	}

	public static class CompositeControllerListener implements ControllerListener {
		/**
		 * Kept exactly as passed in. A null array, or null entries inside it, are skipped at
		 * dispatch time rather than rejected here.
		 */
		final ControllerListener[] listeners;

		public CompositeControllerListener(ControllerListener... listeners) {
			super();
			this.listeners = listeners;
		}

		@Override
		public void onLoad(AdController e) {
			// Listeners are called in array order. A listener that throws stops the events from
			// reaching the ones after it.
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onLoad(e);
					}
				}
			}
		}

		@Override
		public void onFailed(AdController e, String message) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onFailed(e, message);
					}
				}
			}
		}

		@Override
		public void onClicked(AdController e) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onClicked(e);
					}
				}
			}
		}

		@Override
		public void onLoaded(AdController e) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onLoaded(e);
					}
				}
			}
		}

		@Override
		public void onLeave(AdController e) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onLeave(e);
					}
				}
			}
		}

	}
	public static class EmptyControllerListener implements ControllerListener {

		@Override
		public void onLoad(AdController e) {

		}

		@Override
		public void onFailed(AdController e, String message) {

		}

		@Override
		public void onLoaded(AdController e) {

		}

		@Override
		public void onClicked(AdController e) {
		}

		@Override
		public void onLeave(AdController e) {
		}

	}
	/**
	 * Cancels the target timer when loading fails or succeeds.
	 */
	public static class ControllerActionListener extends EmptyControllerListener {
		/**
		 * Left in place after cancelling, so a later failure or success event calls cancel on the
		 * same timer again.
		 */
		TimeoutTimer target;

		public void setTarget(TimeoutTimer target) {
			this.target = target;
		}

		@Override
		public void onFailed(AdController e, String message) {
			if (target != null) {
				target.cancel();
			}
		}

		@Override
		public void onLoaded(AdController e) {
			if (target != null) {
				target.cancel();
			}
		}

	}
    /**
     * AdFactory.loadAd skips this call entirely when the controller is null, so in that case the
     * listener gets no event at all.
     */
    public abstract void load(Context context, Map<String, Object> params, ControllerListener listener);

    public abstract void start();
}
