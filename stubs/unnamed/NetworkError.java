/*
 * Stand-in for the InMobi SDK's failed-request error: its type and message.
 */
package unnamed;

public class NetworkError {
    public enum ErrorType {
        NETWORK_UNAVAILABLE_ERROR,
        HTTP_BAD_REQUEST,
        HTTP_INTERNAL_SERVER_ERROR,
        HTTP_NOT_IMPLEMENTED,
        HTTP_BAD_GATEWAY,
        HTTP_SERVER_NOT_AVAILABLE,
        HTTP_GATEWAY_TIMEOUT,
        HTTP_VERSION_NOT_SUPPORTED
    }

    private final ErrorType errorType;
    private final String errorMessage;

    public NetworkError(ErrorType errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
