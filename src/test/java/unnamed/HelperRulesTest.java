package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the first commit's helpers that the packages and pictures rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipEntryOutsideTheTargetIsRefused() throws Exception {
        File zip = tmp.newFile("evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("../evil.dict"));
        out.write(1);
        out.close();
        assertEquals(-1, ZipUtils.unzip(zip, tmp.newFolder("target")));
        assertFalse(new File(tmp.getRoot(), "evil.dict").exists());
    }

    /** The sample size is rounded up to a power of two up to 8, then to a multiple of 8. */
    @Test
    public void sampleSizeKeepsDecodedImageUnderThePixelCap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(8, ImageUtils.calculateSampleSize(options, -1, 256 * 1500));
        options.outWidth = 1700;
        options.outHeight = 1700;
        assertEquals(24, ImageUtils.calculateSampleSize(options, -1, 10000));
    }
}
