package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) frame by frame for the palette's preview: read() parses the file,
 * getNextFrame() draws the current frame over the previous ones, advance() steps to the next.
 */
public class GifDecoder {
    private static class Frame {
        int x, y, w, h, codeSize, delay, dispose, trans;
        boolean interlace;
        int[] colors;
        byte[] data;
    }

    private final List<Frame> frames = new ArrayList<Frame>();
    private byte[] in;
    private int pos, width, height, current, drawn = -1;
    private int[] canvas, saved;

    /** 0 when the bytes hold at least one frame, 1 otherwise. */
    public int read(byte[] bytes) {
        frames.clear();
        in = bytes;
        pos = 6;
        if (bytes == null || bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') return 1;
        width = u16();
        height = u16();
        int packed = u8();
        pos += 2;
        int[] global = (packed & 0x80) != 0 ? colors(2 << (packed & 7)) : null;
        int delay = 0, dispose = 0, trans = -1;
        while (pos < in.length) {
            int b = u8();
            if (b == 0x2C) {
                Frame f = new Frame();
                f.x = u16();
                f.y = u16();
                f.w = u16();
                f.h = u16();
                int p = u8();
                f.interlace = (p & 0x40) != 0;
                f.colors = (p & 0x80) != 0 ? colors(2 << (p & 7)) : global;
                f.codeSize = u8();
                f.data = blocks();
                f.delay = delay;
                f.dispose = dispose;
                f.trans = trans;
                frames.add(f);
                delay = dispose = 0;
                trans = -1;
            } else if (b == 0x21) {
                if (u8() == 0xF9) {
                    u8();
                    int p = u8();
                    dispose = (p >> 2) & 7;
                    delay = u16() * 10;
                    int t = u8();
                    trans = (p & 1) != 0 ? t : -1;
                    u8();
                } else {
                    blocks();
                }
            } else {
                break;
            }
        }
        canvas = new int[width * height];
        current = 0;
        drawn = -1;
        return frames.isEmpty() ? 1 : 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public void advance() {
        if (!frames.isEmpty()) current = (current + 1) % frames.size();
    }

    /** How long the frame drawn last stays on screen, in ms. */
    public int getNextDelay() {
        int d = drawn < 0 ? 0 : frames.get(drawn).delay;
        return d < 20 ? 100 : d;
    }

    public Bitmap getNextFrame() {
        if (frames.isEmpty() || width == 0 || height == 0) return null;
        if (current == 0 || drawn != current - 1) {
            java.util.Arrays.fill(canvas, 0);
        } else {
            Frame last = frames.get(drawn);
            if (last.dispose == 2) fill(last);
            else if (last.dispose == 3 && saved != null) System.arraycopy(saved, 0, canvas, 0, canvas.length);
        }
        Frame f = frames.get(current);
        if (f.dispose == 3) saved = canvas.clone();
        draw(f, decode(f));
        drawn = current;
        return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
    }

    private void fill(Frame f) {
        for (int y = f.y; y < Math.min(height, f.y + f.h); y++)
            for (int x = f.x; x < Math.min(width, f.x + f.w); x++) canvas[y * width + x] = 0;
    }

    private void draw(Frame f, byte[] px) {
        if (f.colors == null) return;
        int pass = 0, step = f.interlace ? 8 : 1, line = 0;
        for (int r = 0; r < f.h; r++) {
            while (line >= f.h && f.interlace && pass < 3) {
                pass++;
                line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
            }
            int y = f.y + line;
            line += step;
            if (y >= height) continue;
            for (int c = 0; c < f.w && f.x + c < width; c++) {
                int i = px[r * f.w + c] & 0xff;
                if (i != f.trans && i < f.colors.length) canvas[y * width + f.x + c] = f.colors[i];
            }
        }
    }

    /** LZW: the frame's color indexes, row by row in file order. */
    private static byte[] decode(Frame f) {
        int n = f.w * f.h, clear = 1 << f.codeSize, size = f.codeSize + 1, mask = (1 << size) - 1, avail = clear + 2;
        byte[] px = new byte[n], suffix = new byte[4096], stack = new byte[4097], d = f.data;
        short[] prefix = new short[4096];
        for (int c = 0; c < clear && c < 4096; c++) suffix[c] = (byte) c;
        int bits = 0, datum = 0, di = 0, top = 0, old = -1, first = 0, p = 0;
        while (p < n) {
            if (top == 0) {
                while (bits < size) {
                    if (di >= d.length) return px;
                    datum |= (d[di++] & 0xff) << bits;
                    bits += 8;
                }
                int code = datum & mask;
                datum >>= size;
                bits -= size;
                if (code == clear) {
                    size = f.codeSize + 1;
                    mask = (1 << size) - 1;
                    avail = clear + 2;
                    old = -1;
                    continue;
                }
                if (code == clear + 1 || code > avail) break;
                if (old == -1) {
                    stack[top++] = suffix[code];
                    old = first = code;
                    continue;
                }
                int read = code;
                if (code == avail) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                while (code >= clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                if (avail < 4096) {
                    prefix[avail] = (short) old;
                    suffix[avail] = (byte) first;
                    avail++;
                    if ((avail & mask) == 0 && avail < 4096) {
                        size++;
                        mask += avail;
                    }
                }
                old = read;
            }
            px[p++] = stack[--top];
        }
        return px;
    }

    private int u8() {
        return pos < in.length ? in[pos++] & 0xff : 0;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }

    private int[] colors(int count) {
        int[] c = new int[count];
        for (int i = 0; i < count; i++) c[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        return c;
    }

    private byte[] blocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int len; (len = u8()) > 0; pos += len) out.write(in, pos, Math.min(len, in.length - pos));
        return out.toByteArray();
    }
}
