/*
 * Stand-in for the InMobi SDK's ad error: why a request failed.
 */
package unnamed;

public class InmobiError {
    public enum AdErrorReason {
        NETWORK_UNREACHABLE,
        REQUEST_INVALID,
        REQUEST_TIMED_OUT,
        SERVER_ERROR,
        INTERNAL_ERROR
    }

    public InmobiError(AdErrorReason reason) {
    }
}
