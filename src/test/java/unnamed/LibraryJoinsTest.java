package unnamed;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendalia.server.LocalPackageServer;
import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.NetworkVolley;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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
        // A 20 by 10 bitmap. Only the width is checked after loading, which rules out the height
        // being taken as the width.
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument has no effect here.
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap loaded = ImageLoader.getInstance().loadImageSync("file://" + png.getAbsolutePath());
        assertNotNull(loaded);
        assertEquals(20, loaded.getWidth());
    }

    @Test
    public void volleyRequestReachesTheParserAndListener() throws Exception {
        String path = "dictionaries/Places/cities--en_US.dict";
        LocalPackageServer server = startServer();
        AtomicReference<String> result = new AtomicReference<String>();
        try {
            // The path under /files/ is the same one read from stubs/server-data at the end, so
            // the two sides can be compared.
            new NetworkVolley(RuntimeEnvironment.getApplication()).requestAsync(server.getBaseUrl() + "/files/" + path, 0, null, null,
                    new INetworkAsync.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            result.set(response);
                        }

                        @Override
                        public void onError(SearchError error) {
                            // An error stores a marker, so the wait below ends either way and the
                            // final assertion fails with that text.
                            result.set("error");
                        }
                    }, new INetworkAsync.Parser<String>() {
                        @Override
                        public String parse(byte[] data, Map<String, String> headers) {
                            // new String(data) uses the default charset. The expected value at the
                            // end is decoded the same way, so equal bytes compare equal.
                            return new String(data);
                        }
                    }, 5000, "search");
            await(() -> result.get() != null);
        } finally {
            server.stop();
        }
        // The expected text is read relative to the working directory, so the test assumes it runs
        // from the project root.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server-data/" + path).toPath())), result.get());
    }
}
