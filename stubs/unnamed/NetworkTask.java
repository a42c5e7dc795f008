// Plain stand-in for an InMobi SDK internal class, used only by the leftover request classes of package unnamed (NetworkRequest, NetworkTask, AdRequestError).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends a NetworkRequest with HttpURLConnection (GET with the query string, or POST of the form
 * body) and returns the response: the body (decrypted when the request is encrypted) and headers,
 * or an error of the HTTP status, or NETWORK_UNAVAILABLE_ERROR when no connection is made.
 */
public class NetworkTask {
    private final NetworkRequest request;

    public NetworkTask(NetworkRequest request) {
        this.request = request;
    }

    public NetworkResponse execute() {
        NetworkResponse response = new NetworkResponse(request);
        request.prepareParams();
        HttpURLConnection conn = null;
        try {
            String url = request.getUrl();
            if (request.getMethod() == NetworkRequest.HttpMethod.GET) {
                String query = request.getQueryString();
                if (query.length() != 0) {
                    url = url + "?" + query;
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            conn.setUseCaches(request.isUseCache());
            conn.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == NetworkRequest.HttpMethod.POST) {
                byte[] body = request.getPostBody().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            response.setHeaders(conn.getHeaderFields());
            if (code < 200 || code >= 300) {
                response.setError(new NetworkError(NetworkError.ErrorType.fromHttpCode(code),
                        "HTTP " + code + " " + conn.getResponseMessage()));
                return response;
            }
            String body = read(conn.getInputStream());
            response.setBody(request.isEncrypted() ? request.decryptBody(body) : body);
        } catch (IOException e) {
            response.setError(new NetworkError(NetworkError.ErrorType.NETWORK_UNAVAILABLE_ERROR, e.toString()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
