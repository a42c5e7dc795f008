// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

/** Why an ad request failed. */
public class InmobiError {
    public enum AdErrorReason {
        NETWORK_UNREACHABLE,
        REQUEST_INVALID,
        REQUEST_TIMED_OUT,
        SERVER_ERROR,
        INTERNAL_ERROR
    }

    private final AdErrorReason reason;

    public InmobiError(AdErrorReason reason) {
        this.reason = reason;
    }
}
