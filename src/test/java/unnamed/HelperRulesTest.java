/*
 * Checks three helpers. ZipUtils.unzip must refuse an entry that climbs out of its target folder,
 * and ImageUtils.calculateSampleSize must keep a decoded image under a pixel cap.
 * TextCollapseHelper must draw each state's text with its own colour, gravity and position. Files
 * live in a TemporaryFolder, and the text test records drawText calls through a Canvas subclass
 * instead of reading pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the first commit's helpers that the packages, pictures and views rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    /**
     * Gives each test a fresh folder, which is deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipEntryOutsideTheTargetIsRefused() throws Exception {
        File zip = tmp.newFile("evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The ../ prefix would place the file beside target, in the folder's root.
        out.putNextEntry(new ZipEntry("../evil.dict"));
        out.write(1);
        out.close();
        // unzip returns -1 when it refuses, and nothing is written outside target.
        assertEquals(-1, ZipUtils.unzip(zip, tmp.newFolder("target")));
        assertFalse(new File(tmp.getRoot(), "evil.dict").exists());
    }

    /** The sample size is rounded up to a power of two up to 8, then to a multiple of 8. */
    @Test
    public void sampleSizeKeepsDecodedImageUnderThePixelCap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 is 12,000,000 pixels; the cap of 384,000 needs 31.25 times fewer, about 5.6
        // per side. That rounds up to 8, giving 500x375 = 187,500 pixels, while 4 would leave
        // 750,000.
        assertEquals(8, ImageUtils.calculateSampleSize(options, -1, 256 * 1500));
        options.outWidth = 1700;
        options.outHeight = 1700;
        // 1700x1700 is 2,890,000 pixels, so each side must shrink about 17 times, which is past 8.
        // Sixteen would leave 106x106 = 11,236, over the cap, so the result is rounded up to 24,
        // giving 70x70 = 4,900.
        assertEquals(24, ImageUtils.calculateSampleSize(options, -1, 10000));
    }

    /** Fraction 0 draws the expanded state and 1 the collapsed one, each with its own colour and gravity, and the latest text. */
    @Test
    public void collapsingTextKeepsEachStatesColourGravityAndTheLatestText() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Laid out at 200x200 so the bounds below fit inside the view.
        view.layout(0, 0, 200, 200);
        TextCollapseHelper helper = new TextCollapseHelper(view);
        helper.setExpandedBounds(0, 100, 200, 200);
        helper.setCollapsedBounds(0, 0, 200, 50);
        helper.setExpandedTextSize(20);
        helper.setExpandedTextColor(Color.RED);
        helper.setCollapsedTextColor(Color.BLUE);
        helper.setExpandedTextGravity(Gravity.TOP);
        helper.setCollapsedTextGravity(Gravity.BOTTOM);
        // Setting the text twice checks that the second value replaces the first.
        helper.setText("old");
        helper.setText("new");
        final List<Object[]> drawn = new ArrayList<Object[]>();
        // The override records the text, baseline y and paint colour of each call instead of
        // drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(new Object[]{text.toString(), y, paint.getColor()});
            }
        };
        // Drawn once before the fraction changes, which gives the expanded record at index 0.
        helper.draw(canvas);
        helper.setExpansionFraction(1f);
        helper.draw(canvas);
        assertEquals("new", drawn.get(0)[0]);
        assertEquals(Color.RED, drawn.get(0)[2]);
        // Top gravity in the bounds from 100 to 200 with 20-pixel text puts the baseline in the
        // upper half, from 100 up to 150.
        assertTrue((Float) drawn.get(0)[1] >= 100 && (Float) drawn.get(0)[1] < 150);
        assertEquals(Color.BLUE, drawn.get(1)[2]);
        // Bottom gravity puts the collapsed baseline on the bottom edge of its bounds, at 50.
        assertEquals(50f, (Float) drawn.get(1)[1], 0.01f);

        int error = ContextCompat.getColor(view.getContext(), android.support.design.R.color.design_error);
        // Setting only the collapsed appearance leaves the expanded colour red.
        helper.setCollapsedTextAppearance(android.support.design.R.style.TextAppearance_Design_Error);
        assertEquals(Color.RED, helper.getExpandedTextColor());
        helper.setExpandedTextAppearance(android.support.design.R.style.TextAppearance_Design_Error);
        // Only once the expanded appearance is set does the expanded colour become the design
        // library's error colour.
        assertEquals(error, helper.getExpandedTextColor());
    }
}
