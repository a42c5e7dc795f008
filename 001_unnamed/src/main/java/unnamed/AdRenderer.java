/*
 * Base type for banner-style ads that load from a parameter map and show their content through a
 * View. The nested helpers share one event set. EmptyListener ignores every event.
 * CompositeListener forwards each event to several listeners in array order. ActionListener
 * cancels a TimeoutTimer once loading fails or succeeds, so a timeout can be disarmed by either
 * outcome. AdFactory creates the right subclass for a network and passes in a map built by
 * AdParams.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class AdRenderer {
	public static interface RendererListener extends AdEventListener<AdRenderer> {
	}

	public static class EmptyListener implements RendererListener {

		@Override
		public void onLoad(AdRenderer e) {

		}

		@Override
		public void onFailed(AdRenderer e, String message) {

		}

		@Override
		public void onLoaded(AdRenderer e) {

		}

		@Override
		public void onClicked(AdRenderer e) {
		}

		@Override
		public void onLeave(AdRenderer e) {
		}

	}

	public static class CompositeListener implements RendererListener {
		/**
		 * Stored without copying. A null array or null entries are skipped when an event is
		 * dispatched.
		 */
		final RendererListener[] listeners;

		public CompositeListener(RendererListener... listeners) {
			super();
			this.listeners = listeners;
		}

		@Override
		public void onLoad(AdRenderer e) {
			// A listener that throws stops the event from reaching the listeners after it.
			if (listeners != null) {
				for (final RendererListener listener : listeners) {
					if (listener != null) {
						listener.onLoad(e);
					}
				}
			}
		}

		@Override
		public void onFailed(AdRenderer e, String message) {
			if (listeners != null) {
				for (final RendererListener listener : listeners) {
					if (listener != null) {
						listener.onFailed(e, message);
					}
				}
			}
		}

		@Override
		public void onClicked(AdRenderer e) {
			if (listeners != null) {
				for (final RendererListener listener : listeners) {
					if (listener != null) {
						listener.onClicked(e);
					}
				}
			}
		}

		@Override
		public void onLoaded(AdRenderer e) {
			if (listeners != null) {
				for (final RendererListener listener : listeners) {
					if (listener != null) {
						listener.onLoaded(e);
					}
				}
			}
		}

		@Override
		public void onLeave(AdRenderer e) {
			if (listeners != null) {
				for (final RendererListener listener : listeners) {
					if (listener != null) {
						listener.onLeave(e);
					}
				}
			}
		}

	}
	/**
	 * Cancels the target timer when loading fails or succeeds. With no target set nothing happens.
	 */
	public static class ActionListener extends EmptyListener {
		/**
		 * Not cleared after cancel, so both events cancel the same timer if both occur.
		 */
		TimeoutTimer target;

		public void setTarget(TimeoutTimer target) {
			this.target = target;
		}

		@Override
		public void onFailed(AdRenderer e, String message) {
			if (target != null) {
				target.cancel();
			}
		}

		@Override
		public void onLoaded(AdRenderer e) {

			if (target != null) {
				target.cancel();
			}
		}

	}
    /**
     * The map keys are the constants in AdParams. AdFactory.loadAd never calls this on a null
     * renderer.
     */
    public abstract void load(Context context, Map<String, Object> params, RendererListener listener);

    public abstract View getView();

}
