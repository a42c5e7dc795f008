/*
 * Wraps a failed ad request with its network response and turns the response's network error type
 * into an InmobiError reason once, when the object is built. Callers read the mapped reason
 * through getError(), and the raw error and its message through the other getters.
 */
package unnamed;

final class AdRequestError {
    private AdRequest2 request;
    private NetworkResponse response;
    private InmobiError error;

    public AdRequestError(AdRequest2 request, NetworkResponse response) {
        this.request = request;
        this.response = response;
        // With no error, no mapping runs and getError() returns null; response itself must be
        // non-null.
        if (this.response.getError() != null) {
            mapErrorToCode();
        }
    }

    /**
     * The five server-side HTTP types share the SERVER_ERROR reason. Any type without its own case
     * here falls through to INTERNAL_ERROR.
     */
    private void mapErrorToCode() {
        switch (response.getError().getErrorType()) {
            case NETWORK_UNAVAILABLE_ERROR:
                error = new InmobiError(InmobiError.AdErrorReason.NETWORK_UNREACHABLE);
                break;
            case HTTP_BAD_REQUEST:
                error = new InmobiError(InmobiError.AdErrorReason.REQUEST_INVALID);
                break;
            case HTTP_GATEWAY_TIMEOUT:
                error = new InmobiError(InmobiError.AdErrorReason.REQUEST_TIMED_OUT);
                break;
            case HTTP_INTERNAL_SERVER_ERROR:
            case HTTP_NOT_IMPLEMENTED:
            case HTTP_BAD_GATEWAY:
            case HTTP_SERVER_NOT_AVAILABLE:
            case HTTP_VERSION_NOT_SUPPORTED:
                error = new InmobiError(InmobiError.AdErrorReason.SERVER_ERROR);
                break;
            default:
                error = new InmobiError(InmobiError.AdErrorReason.INTERNAL_ERROR);
                break;
        }
    }

    public NetworkError getNetworkError() {
        return response.getError();
    }

    /**
     * This dereferences the network error, so it throws NullPointerException when the response
     * carried none. Check getNetworkError() first.
     */
    public String getMessage() {
        return response.getError().getErrorMessage();
    }

    public InmobiError getError() {
        return error;
    }

    public AdRequest2 getRequest() {
        return request;
    }
}
