/*
 * Callbacks reporting that an ad loaded, opened, or failed with a message.
 */
package unnamed;

public interface AvAdListener {
    void onLoaded();

    void onOpened();

    void onError(String msg);
}
