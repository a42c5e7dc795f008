package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Base for ads driven by load followed by start rather than through a view.
 */
public abstract class AdController {
	public static interface ControllerListener extends AdEventListener<AdController> {
	}

	/**
	 * Forwards each event to every non-null listener in argument order. A null array makes every
	 * call a no-op.
	 */
	public static class CompositeControllerListener implements ControllerListener {
		final ControllerListener[] listeners;

		public CompositeControllerListener(ControllerListener... listeners) {
			super();
			this.listeners = listeners;
		}

		@Override
		public void onCompleted(AdController e) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onCompleted(e);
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
		public void onClosed(AdController e) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onClosed(e);
					}
				}
			}
		}

		@Override
		public void onImpression(AdController e) {
			if (listeners != null) {
				for (final ControllerListener listener : listeners) {
					if (listener != null) {
						listener.onImpression(e);
					}
				}
			}
		}

	}
	/**
	 * Empty implementation, so subclasses override only the events they handle.
	 */
	public static class EmptyControllerListener implements ControllerListener {

		@Override
		public void onCompleted(AdController e) {

		}

		@Override
		public void onFailed(AdController e, String message) {

		}

		@Override
		public void onClosed(AdController e) {

		}

		@Override
		public void onClicked(AdController e) {
		}

		@Override
		public void onImpression(AdController e) {
		}

	}
	/**
	 * Keeps a timer target but overrides no callback, so it never cancels the timer on its own.
	 */
	public static class ControllerActionListener extends EmptyControllerListener {
		TimeoutTimer target;

		public void setTarget(TimeoutTimer target) {
			this.target = target;
		}

	}
    public abstract void load(Context context, Map<String, Object> params, ControllerListener listener);

    public abstract void start();
}
