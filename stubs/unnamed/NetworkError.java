// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

/** A failed request: its kind (no network, or the HTTP status) and a message. */
public class NetworkError {
    public enum ErrorType {
        UNKNOWN_ERROR(0),
        NETWORK_UNAVAILABLE_ERROR(0),
        HTTP_BAD_REQUEST(400),
        HTTP_INTERNAL_SERVER_ERROR(500),
        HTTP_NOT_IMPLEMENTED(501),
        HTTP_BAD_GATEWAY(502),
        HTTP_SERVER_NOT_AVAILABLE(503),
        HTTP_GATEWAY_TIMEOUT(504),
        HTTP_VERSION_NOT_SUPPORTED(505);

        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        /** The type of an HTTP status code; UNKNOWN_ERROR for a code not listed. */
        static ErrorType fromHttpCode(int code) {
            for (ErrorType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN_ERROR;
        }
    }

    private final ErrorType errorType;
    private final String errorMessage;

    public NetworkError(ErrorType errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public ErrorType getErrorType() { return errorType; }
    public String getErrorMessage() { return errorMessage; }
}
