/*
 * Holds the outcome of one NetworkRequest: a body and headers on success, or an error. isError
 * treats any non-null error as a failure, whether or not a body was also set.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class NetworkResponse {

    private NetworkRequest request;

    private NetworkError error;

    private String body;

    private Map<String, List<String>> headers;

    public NetworkResponse(NetworkRequest request) {
        this.request = request;
    }

    public NetworkError getError() {
        return error;
    }

    public String getBody() {
        return body;
    }

    public void setError(NetworkError error) {
        this.error = error;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }


    public boolean isError() {
        return error != null;
    }
}
