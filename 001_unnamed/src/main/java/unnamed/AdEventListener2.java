package unnamed;

public interface AdEventListener2 {
    void onLoaded();

    void onOpened();

    void onError(String msg);
}
