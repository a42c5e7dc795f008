package unnamed;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Median-cut colour reduction to at most 256 entries for GifEncoder. Works on 3-byte pixels in
 * whatever channel order they come (GifEncoder passes BGR); the table and map() use that order.
 * Every quality-th pixel is sampled (1 = all); an image of at most 256 sampled colours keeps them
 * all exactly.
 */
public class ColorQuantizer {
    private static final int MAX_COLORS = 256;

    private final byte[] pixels;
    private final int length;
    private final int step;
    private int[] colors;
    private int[] counts;
    private int[] palette;
    private final HashMap<Integer, Integer> cache = new HashMap<Integer, Integer>();

    public ColorQuantizer(byte[] pixels, int len, int quality) {
        this.pixels = pixels;
        this.length = len;
        this.step = Math.max(1, quality);
    }

    /** Builds the palette; returns a new table of 3 bytes per entry. */
    public byte[] process() {
        int n = length / 3;
        int[] sampled = new int[(n + step - 1) / step];
        for (int i = 0, k = 0; i < n; i += step) {
            int p = i * 3;
            sampled[k++] = (pixels[p] & 0xff) << 16 | (pixels[p + 1] & 0xff) << 8 | (pixels[p + 2] & 0xff);
        }
        Arrays.sort(sampled);
        colors = new int[sampled.length];
        counts = new int[sampled.length];
        int distinct = 0;
        for (int i = 0; i < sampled.length; i++) {
            if (distinct == 0 || colors[distinct - 1] != sampled[i]) {
                colors[distinct++] = sampled[i];
            }
            counts[distinct - 1]++;
        }
        // boxes are ranges [lo, hi) of colors; the widest one is cut at its weighted median
        int[] lo = new int[MAX_COLORS], hi = new int[MAX_COLORS], span = new int[MAX_COLORS], axis = new int[MAX_COLORS];
        int boxes = distinct > 0 ? 1 : 0;
        hi[0] = distinct;
        measure(0, lo, hi, span, axis);
        while (boxes < MAX_COLORS) {
            int best = -1;
            for (int b = 0; b < boxes; b++) {
                if (span[b] > 0 && (best < 0 || span[b] > span[best])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            sortBy(lo[best], hi[best], axis[best]);
            long total = 0, half = 0;
            for (int i = lo[best]; i < hi[best]; i++) {
                total += counts[i];
            }
            int cut = lo[best] + 1;
            for (int i = lo[best]; i < hi[best] - 1; i++) {
                half += counts[i];
                cut = i + 1;
                if (half * 2 >= total) {
                    break;
                }
            }
            lo[boxes] = cut;
            hi[boxes] = hi[best];
            hi[best] = cut;
            measure(best, lo, hi, span, axis);
            measure(boxes++, lo, hi, span, axis);
        }
        palette = new int[boxes];
        byte[] table = new byte[boxes * 3];
        for (int b = 0; b < boxes; b++) {
            long c0 = 0, c1 = 0, c2 = 0, total = 0;
            for (int i = lo[b]; i < hi[b]; i++) {
                c0 += (long) (colors[i] >> 16 & 0xff) * counts[i];
                c1 += (long) (colors[i] >> 8 & 0xff) * counts[i];
                c2 += (long) (colors[i] & 0xff) * counts[i];
                total += counts[i];
            }
            int r0 = (int) ((c0 + total / 2) / total), r1 = (int) ((c1 + total / 2) / total), r2 = (int) ((c2 + total / 2) / total);
            palette[b] = r0 << 16 | r1 << 8 | r2;
            table[b * 3] = (byte) r0;
            table[b * 3 + 1] = (byte) r1;
            table[b * 3 + 2] = (byte) r2;
        }
        return table;
    }

    /** Index of the palette entry nearest to the colour, channels in the order of the pixels. */
    public int map(int c0, int c1, int c2) {
        Integer key = c0 << 16 | c1 << 8 | c2;
        Integer hit = cache.get(key);
        if (hit != null) {
            return hit;
        }
        int best = 0, dmin = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length && dmin > 0; i++) {
            int d0 = c0 - (palette[i] >> 16 & 0xff), d1 = c1 - (palette[i] >> 8 & 0xff), d2 = c2 - (palette[i] & 0xff);
            int d = d0 * d0 + d1 * d1 + d2 * d2;
            if (d < dmin) {
                dmin = d;
                best = i;
            }
        }
        cache.put(key, best);
        return best;
    }

    /** Widest channel of box b (as a bit shift) and its range; 0 for a box of one colour. */
    private void measure(int b, int[] lo, int[] hi, int[] span, int[] axis) {
        span[b] = 0;
        for (int shift = 0; shift <= 16 && hi[b] - lo[b] > 1; shift += 8) {
            int min = 255, max = 0;
            for (int i = lo[b]; i < hi[b]; i++) {
                int v = colors[i] >> shift & 0xff;
                if (v < min) {
                    min = v;
                }
                if (v > max) {
                    max = v;
                }
            }
            if (max - min > span[b]) {
                span[b] = max - min;
                axis[b] = shift;
            }
        }
    }

    /** Stable counting sort of colors[lo, hi) (with their counts) by one channel. */
    private void sortBy(int lo, int hi, int shift) {
        int[] c = Arrays.copyOfRange(colors, lo, hi), n = Arrays.copyOfRange(counts, lo, hi);
        int[] start = new int[257];
        for (int x : c) {
            start[(x >> shift & 0xff) + 1]++;
        }
        for (int i = 0; i < 256; i++) {
            start[i + 1] += start[i];
        }
        for (int i = 0; i < c.length; i++) {
            int p = lo + start[c[i] >> shift & 0xff]++;
            colors[p] = c[i];
            counts[p] = n[i];
        }
    }
}
