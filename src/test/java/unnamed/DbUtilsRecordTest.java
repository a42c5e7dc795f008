package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The xUtils stand-in on Robolectric's SQLite, through a record shaped like the app's package
 * records (the records themselves still miss app classes): fields inherited from an abstract base,
 * a TEXT id given by the record, a transient field.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsRecordTest {

    abstract static class BaseRecord {
        @Id(column = "id")
        @NotNull
        @NoAutoIncrement
        String id;
        @Column(column = "url")
        String url;
        @Column(column = "length")
        long length;
        @Column(column = "downloads")
        int downloads;
        @Column(column = "data")
        byte[] data;
        @Column(column = "checked")
        boolean checked;
        @Column(column = "updateAt")
        long updateAt;
        @Transient
        int localDownloads;
    }

    @Table(name = "SkinPackageRecord")
    static class Record extends BaseRecord {
        @Transient
        String localNameId;
    }

    private static Record record(String id, String url) {
        Record r = new Record();
        r.id = id;
        r.url = url;
        r.length = 1L << 40;
        r.downloads = 7;
        r.data = new byte[] {1, 2, 3};
        r.checked = true;
        r.localDownloads = 9;
        r.localNameId = "name";
        return r;
    }

    @Test
    public void saveUpdateAndFindAllRoundTrip() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "records.db");
        db.save(record("1", "http://a/it's\"; DROP TABLE SkinPackageRecord;--"));
        db.save(record("2", "http://b"));

        Record changed = record("2", "http://changed");
        changed.checked = false;
        changed.updateAt = 42;
        changed.downloads = 100;
        db.update(changed, "updateAt", "checked"); // only these two columns are written

        List<Record> all = db.findAll(Record.class);
        assertEquals(2, all.size());
        Record one = all.get(0).id.equals("1") ? all.get(0) : all.get(1);
        Record two = one == all.get(0) ? all.get(1) : all.get(0);
        assertEquals("http://a/it's\"; DROP TABLE SkinPackageRecord;--", one.url);
        assertEquals(1L << 40, one.length);
        assertArrayEquals(new byte[] {1, 2, 3}, one.data);
        assertTrue(one.checked);
        assertEquals(0, one.localDownloads);
        assertNull(one.localNameId);
        assertFalse(two.checked);
        assertEquals(42, two.updateAt);
        assertEquals("http://b", two.url);
        assertEquals(7, two.downloads);

        try {
            db.save(record("1", "dup"));
            fail("a second row with the same id was saved");
        } catch (DbException expected) {
        }
        try {
            db.update(changed, "localNameId");
            fail("a transient field was written");
        } catch (DbException expected) {
        }
    }
}
