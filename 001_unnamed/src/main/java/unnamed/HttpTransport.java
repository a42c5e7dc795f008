/*
 * Each Thrift call writes its request into the buffer; flush() opens a new HttpURLConnection,
 * sends those bytes and reads the whole reply into memory, and read() then serves the protocol
 * from that copy until the next flush replaces it. No connection outlives a flush, so open() does
 * nothing and isOpen() always reports true. Per request the Listener is called in a fixed order:
 * onConnect, then the output wrap, then the input wrap once the status is 200. Headers of the
 * latest reply stay readable even when its status was not 200.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift transport over HTTP: writes are buffered, flush() POSTs them to the url and keeps the
 * whole response body for the reads that follow. The Listener may wrap both bodies.
 */
public class HttpTransport extends TTransport {

    /**
     * Each wrap returns the stream to use in place of the one passed in.
     */
    public interface Listener {
        InputStream wrapInputStream(URLConnection connection, InputStream stream) throws IOException;

        OutputStream wrapOutputStream(URLConnection connection, OutputStream stream) throws IOException;

        void onConnect(URLConnection connection);
    }

    private final String url;
    private final Listener listener;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    /**
     * Body of the last successful reply; null before the first flush and after close().
     */
    private InputStream response;
    private Map<String, List<String>> responseHeaders;
    private Hashtable<String, String> customHeaders;
    private int connectTimeout;
    private int readTimeout;

    public HttpTransport(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setCustomHeaders(Hashtable<String, String> headers) {
        customHeaders = headers;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(response);
        response = null;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // Without a successful flush there are no bytes to hand out.
        if (response == null) {
            throw new TTransportException("no response: nothing was sent");
        }
        try {
            int n = response.read(buf, off, len);
            // The buffered body is finite, so running out means the protocol wanted more bytes
            // than the server sent.
            if (n < 0) {
                throw new TTransportException(TTransportException.END_OF_FILE, "response body ended");
            }
            return n;
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        request.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        // Takes the bytes and empties the buffer before connecting, so a failed send leaves
        // nothing stale for the next request.
        byte[] body = request.toByteArray();
        request.reset();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Zero or negative values leave the connection's own timeouts in place.
            if (connectTimeout > 0) {
                conn.setConnectTimeout(connectTimeout);
            }
            if (readTimeout > 0) {
                conn.setReadTimeout(readTimeout);
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-thrift");
            conn.setRequestProperty("Accept", "application/x-thrift");
            // Set after the Thrift content headers, so a custom header of the same name replaces
            // them.
            if (customHeaders != null) {
                for (Map.Entry<String, String> e : customHeaders.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            conn.setDoOutput(true);
            if (listener != null) {
                // Called before the body is written, while request properties can still change.
                listener.onConnect(conn);
            }
            OutputStream out = conn.getOutputStream();
            if (listener != null) {
                out = listener.wrapOutputStream(conn, out);
            }
            try {
                out.write(body);
            } finally {
                out.close();    // a wrapping cipher writes its last block on close
            }
            int code = conn.getResponseCode();
            // Stored before the status check so a caller can inspect a rejected reply.
            responseHeaders = conn.getHeaderFields();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new TTransportException("HTTP response code: " + code);
            }
            InputStream in = conn.getInputStream();
            if (listener != null) {
                in = listener.wrapInputStream(conn, in);
            }
            // The whole body is copied before returning, so later reads never touch the network.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try {
                IoUtils.copy(in, data);
            } finally {
                in.close();
            }
            // Releases the previous reply before the new one takes its place.
            close();
            response = new ByteArrayInputStream(data.toByteArray());
        } catch (IOException e) {
            throw new TTransportException(e);
        } finally {
            if (conn != null) {
                // Disconnects on every path, success or failure.
                conn.disconnect();
            }
        }
    }
}
