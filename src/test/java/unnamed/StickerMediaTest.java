/*
 * Checks two results the sticker screens depend on. The first builds three synthetic frames and
 * encodes them with the app's GifEncoder. It then decodes the GIF with the JDK's own ImageIO
 * reader and compares every pixel's RGB. The second loads a red photo with a blue square into
 * TouchImageView and drags it by touch events. It checks that captureBitmap holds the photo
 * shifted by the drag, with transparent pixels outside it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.rendalia.ime.latin.view.TouchImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the sticker screens rest on: a saved GIF holds the frames given; a crop keeps the chosen area. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerMediaTest {
    private static final int W = 24, H = 16;
    /**
     * Six opaque colours. The bands below cycle through them.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFF000000, 0xFFFDD835};

    /**
     * Frame k: bands of four rows, colours shifted by k, and row 5k in a colour of its own. Whole
     * rows (24 px) are always sampled at quality 20, so every colour reaches the palette.
     */
    private static Bitmap frame(int k) {
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            // Row is i / W and band is row / 4, giving colour index (band + k) % 6. For k = 1, row
            // 0 takes COLORS[1] and row 5 takes the frame's own colour rgb(57, 65, 150). The
            // special row is row 0, 5 and 10 for k = 0, 1 and 2.
            px[i] = i / W == 5 * k ? Color.rgb(40 * k + 17, 60 * k + 5, 200 - 50 * k) : COLORS[(i / W / 4 + k) % COLORS.length];
        }
        return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void gifEncoderOutputDecodesToTheFramesGiven() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        encoder.setQuality(20); // as AnimationPackage.saveAsGif
        // Repeat and delay only copy the saving settings; no assertion checks them.
        encoder.setRepeat(0);
        encoder.setDelay(200);
        Bitmap[] frames = {frame(0), frame(1), frame(2)};
        for (Bitmap f : frames) {
            encoder.addFrame(f);
        }
        encoder.finish();

        // The JDK's GIF reader decodes independently of the encoder under test.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(out.toByteArray())));
        // Passing true lets the reader scan the whole stream to count the frames.
        assertEquals(frames.length, reader.getNumImages(true));
        for (int k = 0; k < frames.length; k++) {
            BufferedImage decoded = reader.read(k);
            assertEquals(W, decoded.getWidth());
            assertEquals(H, decoded.getHeight());
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // Alpha is masked off and RGB must match exactly, which holds only if the
                    // palette kept every colour used.
                    assertEquals("frame " + k + " at " + x + "," + y, frames[k].getPixel(x, y) & 0xFFFFFF,
                            decoded.getRGB(x, y) & 0xFFFFFF);
                }
            }
        }
    }

    @Test
    public void cropKeepsTheChosenArea() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A 10 by 10 blue square covers x 20 to 29 and y 10 to 19 on the 40 by 30 red photo.
        for (int y = 10; y < 20; y++) {
            for (int x = 20; x < 30; x++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        view.setBitmap(photo);
        // the user drags the photo 50 px right and 70 px down
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The move from (100,100) to (150,170) is a drag of 50 px right and 70 px down.
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 170, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 170, 0));

        Bitmap crop = view.captureBitmap();
        // The points are the photo's corners, the square's corners and centre, and the red pixels
        // just left of the square and just past its lower right corner. Each must appear in the
        // capture shifted by (50, 70).
        int[][] points = {{0, 0}, {39, 29}, {19, 15}, {20, 10}, {29, 19}, {25, 15}, {30, 20}};
        for (int[] p : points) {
            assertEquals(p[0] + "," + p[1], photo.getPixel(p[0], p[1]), crop.getPixel(p[0] + 50, p[1] + 70));
        }
        // (49, 69) lies one pixel left of and above the shifted photo, and (90, 100) lies just
        // past its far edges (40 + 50, 30 + 70). Both must be transparent.
        assertEquals(Color.TRANSPARENT, crop.getPixel(49, 69));
        assertEquals(Color.TRANSPARENT, crop.getPixel(90, 100));
    }
}
