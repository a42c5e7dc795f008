package unnamed;

/**
 * Callback set shared by every ad type. T is the object that raised the event. The events are
 * those of AdTracker: load started, loaded, failed, clicked and left the app; the dispatch
 * methods deliver the same events for an untyped payload.
 */
public interface AdEventListener<T> extends AdTracker {
	void onLoad(T e);

	void onLoaded(T e);

	void onFailed(T e, String message);

	void onClicked(T e);

	void onLeave(T e);

	@SuppressWarnings("unchecked")
	@Override
	default void dispatchLoad(Object payload) {
		onLoad((T) payload);
	}

	@SuppressWarnings("unchecked")
	@Override
	default void dispatchLoaded(Object payload) {
		onLoaded((T) payload);
	}

	@SuppressWarnings("unchecked")
	@Override
	default void dispatchClicked(Object payload) {
		onClicked((T) payload);
	}

	@SuppressWarnings("unchecked")
	@Override
	default void dispatchLeave(Object payload) {
		onLeave((T) payload);
	}
}
