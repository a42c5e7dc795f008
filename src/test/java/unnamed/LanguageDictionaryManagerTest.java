package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodSubtype;

import com.lidroid.xutils.DbUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LanguageManager and DictionaryManager as MainApp starts them: subtypes from xml/method_local, zipped
 * packages served over local HTTP, downloaded, unpacked, loaded, switched and removed. The package
 * server's RPC address answers 404, so the lists come from the records stored beforehand.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageDictionaryManagerTest {

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ImeServiceClient.getInstance().setBaseUrl(base + "/api");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void firstStartWithoutTheServerHasTheBundledLanguage() throws Exception {
        LanguageManager lm = LanguageManager.getInstance();
        awaitBroadcast(LanguageManager.ACTION_LANGUAGE_INITED);
        assertEquals("en_US", lm.getCurrentSubtype().getLocale());
        LoadedDictionary dictionary = lm.getDictionary(new Locale("en", "US"));
        assertNotNull(dictionary);
        dictionary.close();
    }

    @Test
    public void languagesParsedDownloadedSwitchedAndRemoved() throws Exception {
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        DownloadableItem.mergeAndSave(db, Arrays.asList(language("en_US"), language("fr")),
                new ArrayList<LanguagePackageRecord>(), LanguagePackageInfo.class, LanguagePackageRecord.class);
        final LanguageManager lm = LanguageManager.getInstance();

        assertEquals("KeyboardLayoutSet=qwertz,AsciiCapable", subtype(lm, "de").getExtraValue());
        assertEquals("KeyboardLayoutSet=arabic", subtype(lm, "ar").getExtraValue());
        assertEquals("keyboard", subtype(lm, "en_US").getMode());
        awaitBroadcast(LanguageManager.ACTION_LANGUAGE_UPDATE);
        assertEquals(2, lm.getPackages().size());

        // en_US is the bundled one
        assertEquals("en_US", lm.getCurrentSubtype().getLocale());
        assertEquals("qwerty", lm.getKeyboardLayout());

        assertTrue(lm.startDownload("FR"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return lm.getEnabledSubtypes().size() == 2 && "fr".equals(lm.getCurrentSubtype().getLocale());
            }
        });
        String frPath = record(lm, "FR").getLocalPath();
        assertTrue(new File(frPath + ".dir/fr.dict").isFile());
        LoadedDictionary dictionary = lm.getDictionary(Locale.FRENCH);
        assertNotNull(dictionary);
        dictionary.close();
        lm.switchLanguage(null, record(lm, "EN_US"));
        assertEquals("en_US", lm.getCurrentSubtype().getLocale());
        lm.switchLanguage(null, record(lm, "FR"));
        assertEquals("azerty", lm.getKeyboardLayout());

        // removing the current language deletes its files and falls back to the one still enabled
        assertTrue(lm.removePackage("FR"));
        assertFalse(new File(frPath).exists());
        assertFalse(new File(frPath + ".dir").exists());
        assertFalse(record(lm, "FR").isDownloaded());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return lm.getEnabledSubtypes().size() == 1 && "en_US".equals(lm.getCurrentSubtype().getLocale());
            }
        });
    }

    @Test
    public void zippedDictionaryDownloadedLoadedAndDeleted() throws Exception {
        byte[] zip = zip("en_US.dict");
        files.put("/files/medical.zip", zip);
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        DownloadableItem.mergeAndSave(db, Arrays.asList(JsonUtils.deserialize("{\"id\":7}".getBytes("UTF-8"),
                CategoryRecord.class)), new ArrayList<DictionaryCategoryRecord>(), CategoryRecord.class,
                DictionaryCategoryRecord.class);
        String info = "{\"id\":11,\"categoryId\":7,\"langs\":[\"en_US\"],\"header\":{\"fileName\":\"medical.zip\","
                + "\"url\":\"" + base + "/files/medical.zip\",\"md5\":\"" + md5(zip) + "\",\"length\":" + zip.length + "}}";
        DownloadableItem.mergeAndSave(db, Arrays.asList(JsonUtils.deserialize(info.getBytes("UTF-8"),
                DictionaryPackageInfo.class)), new ArrayList<DictionaryPackageRecord>(), DictionaryPackageInfo.class,
                DictionaryPackageRecord.class);
        final DictionaryManager dm = DictionaryManager.getInstance();
        awaitBroadcast(DictionaryManager.ACTION_DICTIONARY_UPDATE);
        assertEquals(1, dm.getCategoryDictionaries().get(7).size());

        assertTrue(dm.downloadDictionary("11"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dm.getDictionaryHandles().size() == 1;
            }
        });
        String path = dm.getDictionaries().get(0).getLocalPath();
        assertTrue(new File(path + ".dir/en_US.dict").isFile());
        assertTrue(((DictionaryData) dm.getDictionaryHandles().get(0)).isValid());

        assertTrue(dm.deleteDictionary("11"));
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".dir").exists());
        assertFalse(dm.getDictionaries().get(0).isDownloaded());
        assertTrue(dm.getDictionaryHandles().isEmpty());
    }

    private LanguagePackageInfo language(String locale) throws Exception {
        byte[] zip = zip(locale + ".dict");
        files.put("/files/" + locale, zip);
        return new LanguagePackageInfo(0, locale, LanguageConstants.Defaults.nameOf(locale),
                ConfigStatus.ENABLED.getValue(), 0, new DictionaryHeader(locale + ".zip", base + "/files/" + locale,
                        md5(zip), zip.length, 1L, 0));
    }

    private static InputMethodSubtype subtype(LanguageManager lm, String locale) {
        for (InputMethodSubtype subtype : lm.getSubtypes()) {
            if (subtype.getLocale().equals(locale)) return subtype;
        }
        throw new AssertionError("no subtype " + locale);
    }

    private static LanguagePackageRecord record(LanguageManager lm, String id) {
        for (LanguagePackageRecord record : lm.getPackages()) {
            if (record.getId().equals(id)) return record;
        }
        throw new AssertionError("no package " + id);
    }

    private static byte[] zip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write("hello\nworld\n".getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    // the list is in place once the sync with the server has ended
    private static void awaitBroadcast(final String action) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (action.equals(intent.getAction())) return true;
                }
                return false;
            }
        });
    }

    // the managers work on their own threads and report through the paused main looper
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
