/*
 * Exercises the failure paths of the app's service client and package downloader against a local
 * server started before each test and stopped after it. One test downloads a served skin with a
 * wrong MD5 and checks the message in the listener's finish callback. The other checks that a 404
 * answer throws a TException, and that an async call made after the server stops reaches onFailure
 * with the general error code.
 */
package unnamed;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.rendalia.ime.latin.R;
import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.thrift.TException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error paths of the app's client and downloader against the local package server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class PackageServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalPackageServer server;
    private ImeServiceClient client;

    @Before
    public void startLocalServer() throws Exception {
        server = startServer();
        client = ImeServiceClient.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadNotMatchingItsMd5Fails() throws Exception {
        // The first skin's header is taken from the server's real answer, so the URL, file name
        // and length are the served ones.
        DictionaryHeader header = client.loadSkinPackageInfos(new SkinPackageRequest()).getItems().get(0).getHeader();
        DictionaryHeader wrong = new DictionaryHeader(header.getFileName(), header.getUrl(),
                "0123456789abcdef0123456789abcdef", header.getLength(), 0, 0);
        final String[] result = new String[1];
        PackageDownloadManager.getInstance().startDefaultDownload("skin_1", new File(tmp.getRoot(), header.getFileName()).getPath(),
                wrong, null, new PackageDownloadManager.DownloadListener() {
                    @Override
                    public void onSuccess(PackageDownloadManager.DownloadItem item) {
                        result[0] = "success";
                    }

                    @Override
                    public void onFinished(PackageDownloadManager.DownloadItem item, boolean cancelled, String msg) {
                        // The cancelled flag and the message are joined into one string, so a
                        // single assertion covers both.
                        result[0] = cancelled + " " + msg;
                    }
                });
        await(() -> result[0] != null);
        Context app = RuntimeEnvironment.getApplication();
        // The MD5 mismatch is reported as not cancelled, with the poor-network message.
        assertEquals("false " + app.getString(R.string.download_error_network_poor), result[0]);
    }

    @Test
    public void failedCallsAreReportedAsFailed() throws Exception {
        client.setBaseUrl(server.getBaseUrl() + "/missing"); // answered 404
        try {
            client.loadSkinPackageInfos(new SkinPackageRequest());
            fail("a 404 was taken as an answer");
        } catch (TException expected) {
        }

        // The base URL is set back to the real API path before stopping the server. The call then
        // fails from having no listener rather than from a wrong path.
        client.setBaseUrl(server.getBaseUrl() + "/api");
        server.stop();
        // A Vector is synchronized, because the callback may run on another thread than the one
        // reading the list.
        final List<Integer> codes = new Vector<Integer>();
        FeedbackRequest feedback = new FeedbackRequest();
        feedback.setCommonParams(ImeApiUtils.buildCommonParams());
        feedback.setContent("lost");
        client.sendFeedbackAsync(feedback, new ImeServiceClient.ResponseCallback<FeedbackResponse>() {
            @Override
            public void onSuccess(FeedbackResponse response, Map<String, List<String>> headers) {
                fail("no server, yet a success");
            }

            @Override
            public void onFailure(int statusCode, String message, Map<String, List<String>> headers, Throwable error) {
                codes.add(statusCode);
            }
        });
        await(() -> !codes.isEmpty());
        // Exactly one failure, with the general error code, since no HTTP status exists without a
        // response.
        assertEquals(Arrays.asList(ConfigStatus.GENERAL_ERROR.getValue()), codes);
    }
}
