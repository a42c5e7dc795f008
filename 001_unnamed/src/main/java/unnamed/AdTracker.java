/*
 * Defines the event codes and the tracker interface shared by the ad loaders. Codes are grouped by
 * ad kind in hundreds: 100s banner, 200s interstitial, 300s native, 400s native list, 500s URL.
 * Within each group the last digit is the lifecycle step: 0 load, 1 loaded, 2 failed, 3 clicked, 4
 * leave, and interstitials add 5 shown and 6 dismissed. EventRecord stores one event as a payload,
 * a code and a timestamp.
 */
package unnamed;

public interface AdTracker {
    int BANNER_ON_LOAD = 100;
    int BANNER_ON_LOADED = 101;
    int BANNER_ON_FAILED = 102;
    int BANNER_ON_CLICKED = 103;
    int BANNER_ON_LEAVE_APPLICATION = 104;

    int NATIVE_ON_LOAD = 300;
    int NATIVE_ON_LOADED = 301;
    int NATIVE_ON_FAILED = 302;
    int NATIVE_ON_CLICKED = 303;
    int NATIVE_ON_LEAVE_APPLICATION = 304;

    int INTERSTITIAL_ON_LOAD = 200;
    int INTERSTITIAL_ON_LOADED = 201;
    int INTERSTITIAL_ON_FAILED = 202;
    int INTERSTITIAL_ON_CLICKED = 203;
    int INTERSTITIAL_ON_LEAVE_APPLICATION = 204;
    int INTERSTITIAL_ON_SHOWN = 205;
    int INTERSTITIAL_ON_DISMISSED = 206;

    int URL_ON_LOAD = 500;
    int URL_ON_LOADED = 501;
    int URL_ON_FAILED = 502;
    int URL_ON_CLICKED = 503;
    int URL_ON_LEAVE_APPLICATION = 504;

    int NATIVE_LIST_ON_LOAD = 400;
    int NATIVE_LIST_ON_LOADED = 401;
    int NATIVE_LIST_ON_FAILED = 402;
    int NATIVE_LIST_ON_CLICKED = 403;
    int NATIVE_LIST_ON_LEAVE_APPLICATION = 404;

    /**
     * The payload is an untyped Object so that one tracker type can serve every ad kind. The
     * adapters in ListenerAdapters cast it back to their own renderer type, so a payload of
     * another type throws ClassCastException there.
     */
    void dispatchLoad(Object payload);

    void dispatchLoaded(Object payload);

    void dispatchClicked(Object payload);

    void dispatchLeave(Object payload);

    class EventRecord {
        public final Object payload;
        public final int code;
        public final long timestamp;

        public EventRecord(Object payload, int code, long timestamp) {
            this.payload = payload;
            this.code = code;
            this.timestamp = timestamp;
        }
    }
}
