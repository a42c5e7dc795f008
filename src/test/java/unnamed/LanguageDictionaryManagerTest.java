/*
 * Checks the language and dictionary managers as the app's start leaves them. The first test, run
 * with no server, waits for the language-init broadcast, then checks the en_US subtype and that
 * its dictionary loads. The second serves a folder whose only dictionary is a zip. It then has the
 * manager update, download, unpack and load it, and finally delete it and its unpacked folder.
 */
package unnamed;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.awaitBroadcast;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LanguageManager and DictionaryManager as MainApp starts them: the bundled language, and a zipped dictionary. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDictionaryManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstStartWithoutTheServerHasTheBundledLanguage() throws Exception {
        LanguageManager languages = LanguageManager.getInstance();
        // The manager initialises on its own, so nothing is read before its init broadcast.
        awaitBroadcast(LanguageManager.ACTION_LANGUAGE_INITED);
        assertEquals("en_US", languages.getCurrentSubtype().getLocale());
        LoadedDictionary dictionary = languages.getDictionary(new Locale("en", "US"));
        assertNotNull(dictionary);
        // The dictionary is closed once checked, so the loaded handle is released.
        dictionary.close();
    }

    @Test
    public void zippedDictionaryIsUnpackedLoadedAndDeleted() throws Exception {
        DictionaryManager dictionaries = DictionaryManager.getInstance();
        // The manager's own update broadcast is awaited before the test drives it with the calls
        // below.
        awaitBroadcast(DictionaryManager.ACTION_DICTIONARY_UPDATE);
        // a server whose only dictionary is a zip holding its word list
        File data = tmp.newFolder();
        // The file keeps a .dict name but holds a zip. Its place in the tree gives the category
        // and the en_US locale.
        File dict = new File(data, "dictionaries/Medical/medical--en_US.dict");
        dict.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dict));
        // A single entry named for the locale, holding a two-word list.
        zip.putNextEntry(new ZipEntry("en_US.dict"));
        zip.write("hello\nworld\n".getBytes("UTF-8"));
        zip.close();
        LocalPackageServer server = startServer(data);
        try {
            dictionaries.updateFromServer();
            assertTrue(dictionaries.downloadDictionary("1"));
            // Downloading and loading run asynchronously; the handle list reaches one entry once
            // the dictionary is loaded.
            await(() -> dictionaries.getDictionaryHandles().size() == 1);
        } finally {
            // The server is stopped even if the download fails. The checks after this read only
            // local files.
            server.stop();
        }
        String path = dictionaries.getDictionaries().get(0).getLocalPath();
        // The zip is unpacked into a folder named after the downloaded file plus ".dir".
        assertTrue(new File(path + ".dir/en_US.dict").isFile());
        assertTrue(((DictionaryData) dictionaries.getDictionaryHandles().get(0)).isValid());

        assertTrue(dictionaries.deleteDictionary("1"));
        // Deleting removes the zip, its unpacked folder and the loaded handle.
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".dir").exists());
        assertTrue(dictionaries.getDictionaryHandles().isEmpty());
    }
}
