/*
 * Performs plain HTTP GET requests. openResponseStream connects with one-minute connect and read
 * timeouts and hands back the body stream only for a 200 reply. fetchText reads that stream whole
 * as UTF-8 text and closes it. Connection problems are reported as null rather than thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    public static final String TAG = "HttpUtil";
    public static InputStream openResponseStream(String url){
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL url1 = new URL(url);
            conn = (HttpURLConnection)url1.openConnection();
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200, such as 204 or 404, disconnects and returns null. On
            // success the caller owns the returned stream and must close it.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                conn.disconnect();
            }
        }catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            inputStream = null;
        }
        return inputStream;
    }

    public static String fetchText(String url) throws IOException {
        InputStream inputStream = openResponseStream(url);
        // Null covers both failed connections and non-200 replies, so callers cannot tell them
        // apart.
        if (inputStream == null) return null;

        try {
            String reqMsg = StringUtils.readString(inputStream, "utf-8");
            return reqMsg;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

}
