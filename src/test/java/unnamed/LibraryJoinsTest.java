package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.NetworkVolley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code's library copies, joined to the served libraries, do their work. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJoinsTest {

    @Test
    public void imageLoaderIsSetUpAtStartAndLoadsAFile() throws Exception {
        assertTrue(ImageLoader.getInstance().isInited());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(png);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap loaded = ImageLoader.getInstance().loadImageSync("file://" + png.getAbsolutePath());
        assertNotNull(loaded);
        assertEquals(20, loaded.getWidth());
    }

    @Test
    public void volleyRequestReachesTheParserAndListener() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/q", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "answer".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        final AtomicReference<String> result = new AtomicReference<String>();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/q";
            new NetworkVolley(RuntimeEnvironment.getApplication()).requestAsync(url, 0, null, null,
                    new INetworkAsync.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            result.set(response);
                        }

                        @Override
                        public void onError(SearchError error) {
                            result.set("error");
                        }
                    }, new INetworkAsync.Parser<String>() {
                        @Override
                        public String parse(byte[] data, Map<String, String> headers) {
                            return new String(data) + "/" + data.length;
                        }
                    }, 5000, "search");
            for (int i = 0; i < 100 && result.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals("answer/6", result.get());
    }
}
