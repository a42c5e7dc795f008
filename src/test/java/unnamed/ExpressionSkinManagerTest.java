/*
 * Tests the sticker store and the skin loader against the Robolectric application. setUp points
 * the service client at a local base URL and nulls ExpressionDatabase's static fields, so the
 * first getInstance in each test builds a fresh database. The store test inserts and queries
 * packages directly, and the parse test runs ParsePkgTask on zips built by the zip helper. The
 * collect test waits for ExpressionManager to finish starting before it adds and removes an image.
 * The skin test saves a downloaded skin record through xUtils DbUtils and checks that a zip
 * without meta is rejected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.rendalia.entity.ExpressionItem;
import com.rendalia.entity.ExpressionItemDao;
import com.rendalia.entity.ExpressionPkgInfo;
import com.rendalia.ime.MainApp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sticker store (greenDAO through ExpressionDatabase, ExpressionManager as MainApp starts it) and
 * the skin rules of SkinManager. The package server's address is a closed local port.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionSkinManagerTest {

    /**
     * Set afresh in each setUp from the current Robolectric application.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImeServiceClient.getInstance().setBaseUrl("http://127.0.0.1:9/api");
        // ExpressionDatabase keeps its database in statics; each test has a new application and database
        for (String name : new String[] {"appContext", "daoMaster", "daoSession", "instance"}) {
            // The four names must match ExpressionDatabase's static fields; if one is renamed,
            // getDeclaredField throws and every test fails in setUp.
            Field f = ExpressionDatabase.class.getDeclaredField(name);
            f.setAccessible(true);
            // The target object is null because the fields are static.
            f.set(null, null);
        }
    }

    /**
     * Writes each name/text pair as one UTF-8 entry, in the given order; FileOutputStream
     * overwrites any existing file.
     */
    private static File zip(File file, String... namesAndTexts) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Closing writes the zip's central directory; without it the file could not be read back
        // as a zip.
        out.close();
        return file;
    }

    private static ExpressionItem item(String pkgId, String path, int type, long addTime) {
        // The three nulls are constructor values these tests do not need; type and addTime are the
        // ones the queries check.
        return new ExpressionItem(pkgId, path, null, null, null, type, addTime);
    }

    @Test
    public void storeKeepsFindsAndDeletesPackagesAndItems() {
        ExpressionDatabase em = ExpressionDatabase.getInstance(app);
        ExpressionPkgInfo pkg = new ExpressionPkgInfo("p1");
        pkg.setKey("emotion_9");
        pkg.setType(ExpressionPkgInfo.TYPE_EXP_PNG);
        // Items are given newest first (addTime 2, then 1), so the ordering check below proves the
        // query sorts by add time.
        pkg.setDatas(new ArrayList<ExpressionItem>(Arrays.asList(item("p1", "file:///s/b.gif", 3, 2L), item("p1", "file:///s/a.png", 0, 1L))));
        em.insertPkg(pkg);
        ExpressionDatabase.getDaoSession(app).clear(); // read back from the database, not the identity cache

        // The package comes back with its items reachable through getMItems.
        List<ExpressionPkgInfo> byType = em.queryPkgsByType(ExpressionPkgInfo.TYPE_EXP_PNG);
        assertEquals(1, byType.size());
        assertEquals("emotion_9", byType.get(0).getKey());
        assertEquals("file:///s/a.png", byType.get(0).getMItems().get(0).getPath()); // by add time
        assertEquals("p1", em.queryPkgsByKey("emotion_9").get(0).getPkgID());
        // b.gif was stored with type 3, and it is read back as an Integer.
        assertEquals(Integer.valueOf(3), em.queryItemByPath("file:///s/b.gif").getType());
        assertTrue(em.queryPkgsByType(ExpressionPkgInfo.TYPE_EXP_GIF).isEmpty());

        // Afterwards the key, the package id and the item path all query to null, so deletePkg
        // removes the items with the package.
        em.deletePkg("p1");
        // An unmatched key gives null here, while queryPkgsByType gave an empty list.
        assertNull(em.queryPkgsByKey("emotion_9"));
        assertNull(em.queryPkgByPkgId("p1"));
        assertNull(em.queryItemByPath("file:///s/a.png"));
    }

    @Test
    public void parsedStickerPackageIsStoredUnderItsKeyAndAPackageWithoutMetaIsNot() throws Exception {
        File dir = app.getDir("emotions", 0);
        String meta = "{\"id\":\"p7\",\"name\":\"dogs\",\"icon\":\"icon.png\",\"category\":3,\"title\":{\"en\":\"Dogs\"},"
                + "\"res\":[{\"path\":\"a.png\",\"type\":0,\"hint\":{\"en\":\"hi\"}},{\"text\":\":)\",\"type\":2}]}";
        // The res list has one image entry and one text entry, which is why two items are stored;
        // the zip also holds a.png and the icon.
        File file = zip(new File(dir, "7.zip"), "meta.json", meta, "a.png", "png", "icon.png", "png");
        for (int i = 0; i < 2; i++) { // a second download of the same package replaces the first
            // The download key emotion_7 is what the package is later found by; the package id p7
            // comes from meta.json.
            ExpressionManager.ParsePkgTask task = new ExpressionManager.ParsePkgTask(new PackageDownloadManager.DownloadItem(
                    "emotion_7", ExpressionManager.DOWNLOAD_TYPE_EMOTION, file.getPath(), null, null, 0, null), null, new ReentrantLock());
            // parsePkg must give a non-null result on both runs.
            assertNotNull(task.parsePkg());
        }
        ExpressionDatabase em = ExpressionDatabase.getInstance(app);
        ExpressionDatabase.getDaoSession(app).clear();
        List<ExpressionPkgInfo> stored = em.queryPkgsByKey("emotion_7");
        // Only one package after two parses, so the second replaced the first instead of adding
        // another.
        assertEquals(1, stored.size());
        assertEquals("p7", stored.get(0).getPkgID());
        assertEquals(2, stored.get(0).getMItems().size());
        // The image is unpacked next to the zip, into a directory named after it plus .dir, and
        // stored as a file URL with an absolute path.
        String png = "file://" + new File(file.getPath() + ".dir", "a.png").getAbsolutePath();
        assertEquals("p7", em.queryItemByPath(png).getPkgID());
        // Strips the scheme to check that the unpacked file exists on disk.
        assertTrue(new File(png.substring("file://".length())).isFile());

        File noMeta = zip(new File(dir, "8.zip"), "a.png", "png");
        // Without meta.json, parsePkg gives null and nothing is stored under emotion_8.
        assertNull(new ExpressionManager.ParsePkgTask(new PackageDownloadManager.DownloadItem("emotion_8",
                ExpressionManager.DOWNLOAD_TYPE_EMOTION, noMeta.getPath(), null, null, 0, null), null, new ReentrantLock()).parsePkg());
        assertNull(em.queryPkgsByKey("emotion_8"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void imagesAreCollectedAndUncollected() throws Exception {
        // ShareManager is held unstarted: starting the Facebook SDK would call its server
        Field components = MainApp.class.getDeclaredField("components");
        components.setAccessible(true);
        ((Map<Class<?>, Object>) components.get(MainApp.getInstance())).put(ShareManager.class, new ShareManager());
        ExpressionManager manager = ExpressionManager.getInstance();
        // Both callbacks count down, so the wait ends on an error too; isInitialized then tells
        // which one happened.
        final CountDownLatch ready = new CountDownLatch(1);
        manager.addInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
                ready.countDown();
            }

            @Override
            public void onError() {
                ready.countDown();
            }
        });
        // Fails if startup takes more than 30 seconds.
        assertTrue(ready.await(30, TimeUnit.SECONDS));
        assertTrue(manager.isInitialized());
        ExpressionDatabase em = ExpressionDatabase.getInstance(app);
        // Startup adds five built-in emoji packages.
        assertEquals(5, em.queryPkgsByType(ExpressionPkgInfo.TYPE_EXP_EMOJI).size()); // built in

        File image = new File(app.getCacheDir(), "c1.png");
        image.createNewFile();
        String path = "file://" + image.getAbsolutePath();
        // The same path is added twice, and only one item must result.
        manager.addCollect(Arrays.asList(image.getAbsolutePath()), null);
        manager.addCollect(Arrays.asList(image.getAbsolutePath()), null);
        ExpressionItemDao items = ExpressionDatabase.getDaoSession(app).getExpressionItemDao();
        // Counts through the DAO rather than queryItemByPath, which gives a single item.
        assertEquals(1, items.queryBuilder().where(ExpressionItemDao.Properties.Path.eq(path)).count());
        ExpressionItem collected = em.queryItemByPath(path);
        // Collected images are stored under the collect package id.
        assertEquals(ExpressionPkgInfo.COLLECT_DEFALUT_ID, collected.getPkgID());

        // removeCollectItems returns true, and afterwards the path finds nothing.
        assertTrue(manager.removeCollectItems(Arrays.asList(collected)));
        assertNull(em.queryItemByPath(path));
    }

    private SkinPackageRecord downloadedSkin(File zip) throws Exception {
        // Skin records live in the xUtils database from DatabaseHolder, not in the greenDAO
        // sticker database.
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        SkinBanner banner = JsonUtils.deserialize(("{\"id\":9,\"header\":{\"fileName\":\"9.zip\",\"url\":\"http://127.0.0.1:9/9.zip\"}}")
                .getBytes(StandardCharsets.UTF_8), SkinBanner.class);
        // With no existing records, mergeAndSave turns the one banner into one saved record, and
        // get(0) is that record.
        SkinPackageRecord record = DownloadableItem.mergeAndSave(db, Arrays.asList(banner), new ArrayList<SkinPackageRecord>(),
                SkinBanner.class, SkinPackageRecord.class).get(0);
        // Gives the record the zip's path as its local file.
        record.updateLocalPath(db, zip.getPath());
        return record;
    }

    @Test
    public void skinZipWithoutMetaIsRefused() throws Exception {
        SkinManager skins = SkinManager.getInstance();
        // Kept so the test can check that the refused skin leaves the current one in place.
        SkinPackage before = skins.getCurrentSkin();
        File file = zip(new File(app.getDir("skins", 0), "9.zip"), "bg.png", "png");
        // The zip holds only bg.png and no meta, so load returns null.
        assertNull(SkinPackage.load(SkinManager.SKIN_TYPE_DOWN, "9", file));
        // applyDownloadedSkin reports false, and the current skin remains the very same object.
        assertFalse(skins.applyDownloadedSkin(downloadedSkin(file)));
        assertSame(before, skins.getCurrentSkin());
    }
}
