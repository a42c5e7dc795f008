package unnamed;

/**
 * Callback set shared by every ad type. T is the object that raised the event.
 */
public interface AdEventListener<T> {
	void onCompleted(T e);

	void onFailed(T e, String message);

	void onClicked(T e);

	void onClosed(T e);

	void onImpression(T e);

}
