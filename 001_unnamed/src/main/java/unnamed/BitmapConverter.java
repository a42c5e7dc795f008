/*
 * Reads the bitmap's ARGB pixels and walks them in 2x2 blocks. Each pixel gets its own luma
 * sample, and each block's averaged colour gives one Cb and one Cr sample in the quarter-size
 * chroma planes.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Turns a Bitmap into the 4:2:0 YCbCr planes (BT.601, video range) that DataEncoder codes. Odd
 * sizes are rounded up to even by repeating the last column or row; alpha is ignored.
 */
public class BitmapConverter {

    public static final class Picture {
        final int width, height;
        final byte[] y, cb, cr;

        Picture(int width, int height) {
            this.width = width;
            this.height = height;
            y = new byte[width * height];
            // Width and height are always even here, so a quarter of the pixel count is exact.
            cb = new byte[width * height / 4];
            cr = new byte[width * height / 4];
        }
    }

    public static Picture convert(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        return convert(argb, w, h);
    }

    static Picture convert(int[] argb, int w, int h) {
        // Rounds each side up to even; 5x3 becomes 6x4.
        Picture p = new Picture((w + 1) & ~1, (h + 1) & ~1);
        for (int j = 0; j < p.height; j += 2) {
            for (int i = 0; i < p.width; i += 2) {
                int sr = 0, sg = 0, sb = 0;
                for (int k = 0; k < 4; k++) {
                    int x = i + (k & 1), yy = j + (k >> 1);
                    // Clamping to the last column or row supplies the padding pixels; the source
                    // stride stays w.
                    int c = argb[Math.min(yy, h - 1) * w + Math.min(x, w - 1)];
                    int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
                    // White (255, 255, 255) gives (56100 + 128) >> 8 = 219, plus 16 = 235.
                    p.y[yy * p.width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    sr += r;
                    sg += g;
                    sb += b;
                }
                // Integer averages of the block; at indexes the half-width chroma plane.
                int r = sr / 4, g = sg / 4, b = sb / 4, at = (j / 2) * (p.width / 2) + i / 2;
                // For white, the weights cancel to 0, so Cb and Cr both land on 128.
                p.cb[at] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                p.cr[at] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        return p;
    }
}
