/*
 * Tests the skin package records stored through the app's database and the static list filters of
 * DownloadableItem. skin() builds server-shaped entries from JSON. The merge test saves two skins
 * and marks one as downloaded. It then merges a new server list and checks which fields come from
 * the stored record and which from the new data. The filter test builds records in memory and
 * checks each filter's result and order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.DbUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The package records in the app's database (through DatabaseHolder), and the list filters of
 * DownloadableItem.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageRecordTest {

    /** A skin as the server lists it (the JSON form the records keep in their data column). */
    private static SkinBanner skin(int id, String md5, String url, int extras) {
        // The length 1L << 40 (1099511627776) is beyond int range, so the record must keep it as a
        // long. The downloads count is 7 and the name text sits under the "zz" key.
        String json = "{\"id\":" + id + ",\"limit\":" + extras + ",\"requestInfo\":{\"strings\":{\"zz\":\"skin " + id + "\"}},"
                + "\"header\":{\"fileName\":\"" + id + ".zip\",\"url\":\"" + url + "\",\"md5\":\"" + md5
                + "\",\"length\":" + (1L << 40) + ",\"downloads\":7}}";
        return JsonUtils.deserialize(json.getBytes(StandardCharsets.UTF_8), SkinBanner.class);
    }

    private static SkinPackageRecord find(List<SkinPackageRecord> records, String id) {
        for (SkinPackageRecord record : records) {
            if (record.getId().equals(id)) {
                return record;
            }
        }
        // Throws instead of returning null, so a missing record fails with its id named.
        throw new AssertionError("no record " + id);
    }

    @Test
    public void mergeKeepsWhatWasDownloadedAndTakesTheNewData() throws Exception {
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        // The first merge, against an empty stored list, creates records for skins 1 and 2.
        List<SkinPackageRecord> saved = DownloadableItem.mergeAndSave(db, Arrays.asList(skin(1, "aa", "http://a", 0),
                skin(2, "bb", "http://b", 0)), new ArrayList<SkinPackageRecord>(), SkinBanner.class, SkinPackageRecord.class);
        // Giving skin 1 a local path is what makes it count as downloaded.
        saved.get(0).updateLocalPath(db, "/data/app_skins/1.zip");

        // the server lists skin 1 again with a new file, and a new skin 3
        List<SkinPackageRecord> stored = DownloadableItem.loadAll(db, SkinPackageRecord.class);
        // The new list drops skin 2, changes skin 1's md5 from "aa" to "cc" and adds skin 3.
        DownloadableItem.mergeAndSave(db, Arrays.asList(skin(1, "cc", "http://a", 0), skin(3, "dd", "http://d", 0)),
                stored, SkinBanner.class, SkinPackageRecord.class, false);

        stored = DownloadableItem.loadAll(db, SkinPackageRecord.class);
        // Three records remain: skin 2 is kept though the new list no longer has it.
        assertEquals(3, stored.size());
        SkinPackageRecord one = find(stored, "1");
        assertEquals("/data/app_skins/1.zip", one.getLocalPath());
        assertTrue(one.isChecked());
        assertEquals(1L << 40, one.getLength());
        // The md5 of the stored file stays "aa", while the listed package md5 takes the new "cc".
        // Their mismatch marks an update.
        assertEquals("aa", one.getMd5());
        assertEquals("cc", one.getPackageInfoMd5());
        assertFalse(one.isMd5Valid()); // the stored file is not the listed one: an update is there
        assertEquals(7, one.getLocalDownloads());
        assertEquals("skin 1", one.getName());
        SkinPackageRecord three = find(stored, "3");
        assertFalse(three.isChecked());
        assertFalse(three.isDownloaded());
    }

    @Test
    public void listFiltersTakeOnlyMatchingItemsOnce() {
        SkinPackageRecord checked = record(1, "/skins/1.zip", true, 0);
        SkinPackageRecord downloaded = record(2, "/skins/2.zip", false, 0);
        SkinPackageRecord offered = record(3, null, false, 0);
        SkinPackageRecord hidden = record(4, null, false, DictionaryExtras.HIDDEN.getValue());
        // A null entry is included to check that the filters skip nulls.
        List<SkinPackageRecord> all = Arrays.asList(checked, downloaded, offered, hidden, null);

        // Available means having a local path, in input order. The hidden record shows up in none
        // of the lists, not even the not-downloaded one.
        assertEquals(Arrays.asList(checked, downloaded), DownloadableItem.getAvailable(all));
        assertEquals(Arrays.asList(checked), DownloadableItem.getDownloadedAndChecked(all));
        assertEquals(Arrays.asList(offered), DownloadableItem.getNotDownloaded(all));
        // A null list gives an empty result rather than an exception.
        assertTrue(DownloadableItem.getAvailable(null).isEmpty());
    }

    private static SkinPackageRecord record(int id, String localPath, boolean checked, int extras) {
        SkinPackageRecord record = DownloadableItem.create(skin(id, "00", "http://s/" + id, extras), SkinPackageRecord.class);
        record.setLocalPath(localPath);
        record.setChecked(checked);
        return record;
    }
}
