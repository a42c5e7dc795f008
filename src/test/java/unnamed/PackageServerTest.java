package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.latin.R;
import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.apache.thrift.TException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's client, records and downloader against the local package server (stubs/), started on a free port
 * with the catalogue of stubs/server-data.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageServerTest {

    private static final File DATA = new File("stubs/server-data");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalPackageServer server;
    private File serverDir;
    private ImeServiceClient client;
    private DbUtils db;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        serverDir = tmp.newFolder("server");
        server = new LocalPackageServer(DATA, serverDir);
        server.start(0);
        // MainApp has already set ServerUrls' address, read once when ServerUrls was loaded: point the client here
        client = ImeServiceClient.getInstance();
        client.setBaseUrl(server.getBaseUrl() + "/api");
        db = DatabaseHolder.getInstance().getDbUtils();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void configCarriesTheUpdateEntry() throws Exception {
        UpdateConfig config = client.loadConfig(new ConfigRequest(ImeApiUtils.buildCommonParams()));
        assertEquals(ConfigStatus.SUCCESS.getValue(), ImeApiUtils.getStatusCode(config));
        UpdateCheckResult update = config.getWrapper().getResult();
        assertTrue(update.getVersionCode() > AppInfo2.getVersionCode(app));
        assertEquals(UpdateType.APK.getValue(), update.getType());
        assertHeader(update.getDetail(), "update/rendalia-ime-2.apk");
        assertEquals("rendalia-ime-2", update.getDetail().getFileName());
    }

    @Test
    public void skinListBecomesRecords() throws Exception {
        SkinPackageInfos infos = client.loadSkinPackageInfos(new SkinPackageRequest(ImeApiUtils.buildCommonParams(), null));
        assertEquals(ConfigStatus.SUCCESS.getValue(), ImeApiUtils.getStatusCode(infos));
        SkinPackageRecord skin = saveAndLoad(infos.getItems(), SkinBanner.class, SkinPackageRecord.class);
        assertEquals("blue", skin.getName());
        assertEquals(server.getBaseUrl() + "/files/skins/blue.png", skin.getDescImgUrl());
        assertHeader(skin.getPackageInfo(), "skins/blue.zip");
        assertEquals(skin.getPackageInfoMd5(), skin.getMd5());
    }

    @Test
    public void languageListBecomesRecords() throws Exception {
        LanguagePackageInfos infos = client.loadLanguagePackageInfos(new LanguagePackageRequest(ImeApiUtils.buildCommonParams(), null));
        assertEquals(ConfigStatus.SUCCESS.getValue(), ImeApiUtils.getStatusCode(infos));
        assertEquals(2, infos.getItems().size()); // en_US, then fr
        LanguagePackageRecord language = saveAndLoad(infos.getItems().subList(0, 1), LanguagePackageInfo.class, LanguagePackageRecord.class);
        assertEquals("EN_US", language.getId());
        assertEquals(ConfigStatus.ENABLED.getValue(), language.getStatus());
        assertHeader(language.getPackageInfo(), "languages/en_US.zip");
    }

    @Test
    public void dictionaryListBecomesRecords() throws Exception {
        DictionaryPackageInfos infos = client.loadDictionaryPackageInfos(new DictionaryPackageRequest(ImeApiUtils.buildCommonParams(), null));
        assertEquals(ConfigStatus.SUCCESS.getValue(), ImeApiUtils.getStatusCode(infos));
        DictionaryCategoryRecord category = saveAndLoad(infos.getCategories(), CategoryRecord.class, DictionaryCategoryRecord.class);
        assertEquals("Places", category.getName());
        DictionaryPackageRecord dictionary = saveAndLoad(infos.getDictionaryInfos(), DictionaryPackageInfo.class, DictionaryPackageRecord.class);
        assertEquals(Integer.parseInt(category.getId()), dictionary.getCategoryId());
        assertEquals(Arrays.asList("en_US"), dictionary.getLangs());
        assertHeader(dictionary.getPackageInfo(), "dictionaries/Places/cities--en_US.dict");
    }

    @Test
    public void stickerListBecomesRecords() throws Exception {
        EmotionPackageInfos infos = client.loadEmotionPackageInfos(new EmotionPackageRequest(ImeApiUtils.buildCommonParams(), null));
        assertEquals(ConfigStatus.SUCCESS.getValue(), ImeApiUtils.getStatusCode(infos));
        assertEquals(2, infos.getDetails().size()); // cats, then wink (the GIF package)
        EmotionPackageRecord sticker = saveAndLoad(infos.getDetails().subList(0, 1), EmotionPackageDetail.class, EmotionPackageRecord.class);
        assertEquals("cats", sticker.getName());
        assertEquals(server.getBaseUrl() + "/files/stickers/cats.png", sticker.getIconImgUrl());
        assertHeader(sticker.getPackageInfo(), "stickers/cats.zip");
        CustomEmotionPackageRecord pack = saveAndLoad(infos.getInfos(), EmotionPackageInfo.class, CustomEmotionPackageRecord.class);
        assertEquals("jump", pack.getName());
        assertHeader(pack.getPackageInfo(), "emotions/jump.zip");
    }

    @Test
    public void downloadIsCheckedAgainstItsMd5() throws Exception {
        DictionaryHeader header = client.loadSkinPackageInfos(new SkinPackageRequest()).getItems().get(0).getHeader();
        File target = new File(tmp.getRoot(), "app_skins/" + header.getFileName());
        Download good = download("skin_1", target, header);
        assertTrue(good.succeeded);
        assertEquals(header.getMd5(), FileHashUtils.getMd5(target));
        SkinPackage skin = SkinPackage.load(2, "1", target);
        assertNotNull(skin);
        assertEquals("Blue", skin.name);

        DictionaryHeader wrong = new DictionaryHeader(header.getFileName(), header.getUrl(),
                "0123456789abcdef0123456789abcdef", header.getLength(), 0, 0);
        Download bad = download("skin_1_wrong", new File(tmp.getRoot(), "other/" + header.getFileName()), wrong);
        assertFalse(bad.succeeded);
        assertFalse(bad.cancelled);
        assertEquals(app.getString(R.string.download_error_network_poor), bad.msg);
    }

    @Test
    public void feedbackArrives() throws Exception {
        final List<FeedbackResponse> responses = new Vector<FeedbackResponse>();
        client.sendFeedbackAsync(feedback("The keys are too small"), new ImeServiceClient.ResponseCallback<FeedbackResponse>() {
            @Override
            public void onSuccess(FeedbackResponse response, Map<String, List<String>> headers) {
                responses.add(response);
            }
        });
        await(() -> !responses.isEmpty());
        assertEquals(ConfigStatus.SUCCESS.getValue(), responses.get(0).getResult().getCode());
        assertEquals(Arrays.asList("{\"email\":\"jo@mail.example.com\",\"content\":\"The keys are too small\",\"images\":1}"),
                server.getFeedback());
        assertEquals(server.getFeedback(), Files.readAllLines(new File(serverDir, "feedback.log").toPath()));
    }

    @Test
    public void statIsSent() throws Exception {
        client.sendStat(ResourceKeys.DICTIONARY_DOWNLOAD, "7");
        await(() -> !server.getStats().isEmpty());
        assertEquals(Arrays.asList("{\"key\":3,\"ids\":\"7\"}"), server.getStats());
        assertEquals(server.getStats(), Files.readAllLines(new File(serverDir, "stat.log").toPath()));
    }

    @Test
    public void failedCallsAreReportedAsFailed() throws Exception {
        client.setBaseUrl(server.getBaseUrl() + "/missing"); // answered 404
        try {
            client.loadSkinPackageInfos(new SkinPackageRequest());
            fail("a 404 was taken as an answer");
        } catch (TException expected) {
        }

        client.setBaseUrl(server.getBaseUrl() + "/api");
        server.stop();
        final List<Integer> codes = new Vector<Integer>();
        client.sendFeedbackAsync(feedback("lost"), new ImeServiceClient.ResponseCallback<FeedbackResponse>() {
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
        assertEquals(Arrays.asList(ConfigStatus.GENERAL_ERROR.getValue()), codes);
        assertTrue(server.getFeedback().isEmpty());
    }

    // -- helpers -- //

    private <P extends PackageData, R extends DownloadableItem<P>> R saveAndLoad(List<P> items, Class<P> type, Class<R> recordType)
            throws Exception {
        assertEquals(1, items.size());
        DownloadableItem.mergeAndSave(db, items, new ArrayList<R>(), type, recordType);
        List<R> records = DownloadableItem.loadAll(db, recordType);
        assertEquals(1, records.size());
        return records.get(0);
    }

    /** The header points at the file on the server, with the file's own md5 and length. */
    private void assertHeader(DictionaryHeader header, String path) throws Exception {
        File file = new File(DATA, path);
        assertEquals(server.getBaseUrl() + "/files/" + path, header.getUrl());
        assertEquals(FileHashUtils.getMd5(file), header.getMd5());
        assertEquals(file.length(), header.getLength());
    }

    private static FeedbackRequest feedback(String content) {
        FeedbackRequest request = new FeedbackRequest();
        request.setCommonParams(ImeApiUtils.buildCommonParams());
        request.setContent(content);
        request.setEmail("jo@mail.example.com");
        ImagePayload image = new ImagePayload();
        image.setData(new byte[] {1, 2, 3});
        request.setImages(new Vector<ImagePayload>(Arrays.asList(image)));
        return request;
    }

    static class Download extends DownloadManager2.DownloadListener2 {
        volatile boolean done, succeeded, cancelled;
        volatile String msg;

        @Override
        public void onSuccess(DownloadManager2.DownloadItem item) {
            succeeded = done = true;
        }

        @Override
        public void onFinished(DownloadManager2.DownloadItem item, boolean cancelled, String msg) {
            this.cancelled = cancelled;
            this.msg = msg;
            done = true;
        }
    }

    private static Download download(String key, File target, DictionaryHeader header) throws Exception {
        final Download download = new Download();
        DownloadManager2.getInstance().startDefaultDownload(key, target.getPath(), header, null, download);
        await(() -> download.done);
        return download;
    }

    /** Background threads run for real; their results are posted to the paused main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
