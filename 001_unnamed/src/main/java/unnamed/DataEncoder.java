package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Codes one picture as an H.264 (Constrained Baseline) IDR frame made only of I_PCM macroblocks:
 * the samples are stored as they are, so it needs no transform or entropy coder and any H.264
 * decoder shows the picture exactly. Frames are large (1.5 bytes per pixel); stickers are small.
 */
public class DataEncoder {
    private static final AtomicInteger idrPicId = new AtomicInteger();

    /** One coded frame with the parameter sets it uses (NAL units without start codes). */
    public static final class Frame {
        final int width, height;
        final byte[] sps, pps, slice;

        Frame(int width, int height, byte[] sps, byte[] pps, byte[] slice) {
            this.width = width;
            this.height = height;
            this.sps = sps;
            this.pps = pps;
            this.slice = slice;
        }
    }

    public static Frame encode(BitmapConverter.Picture p) {
        int mbw = (p.width + 15) / 16, mbh = (p.height + 15) / 16;
        Bits sps = new Bits();
        sps.put(66, 8).put(0xC0, 8).put(40, 8); // baseline, constraint_set0/1, level 4.0
        sps.ue(0).ue(0).ue(2).ue(0).put(0, 1); // sps id, log2_max_frame_num-4, poc type 2, no refs
        sps.ue(mbw - 1).ue(mbh - 1).put(1, 1).put(1, 1); // size in macroblocks, frame_mbs_only, direct_8x8
        boolean crop = mbw * 16 != p.width || mbh * 16 != p.height;
        sps.put(crop ? 1 : 0, 1);
        if (crop) {
            sps.ue(0).ue((mbw * 16 - p.width) / 2).ue(0).ue((mbh * 16 - p.height) / 2);
        }
        sps.put(0, 1); // no VUI
        Bits pps = new Bits();
        pps.ue(0).ue(0).put(0, 1).put(0, 1).ue(0).ue(0).ue(0).put(0, 1).put(0, 2); // ids, CAVLC, 1 slice group
        pps.ue(0).ue(0).ue(0).put(0, 1).put(0, 1).put(0, 1); // qp/qs/chroma offsets 0, flags off
        Bits s = new Bits();
        s.ue(0).ue(7).ue(0).put(0, 4).ue(idrPicId.getAndIncrement() & 0xFFFF); // first mb, I slice, pps, frame_num
        s.put(0, 1).put(0, 1).ue(0); // dec_ref_pic_marking, slice_qp_delta
        for (int my = 0; my < mbh; my++) {
            for (int mx = 0; mx < mbw; mx++) {
                s.ue(25).align(); // I_PCM, then byte-aligned samples
                for (int j = 0; j < 16; j++) {
                    for (int i = 0; i < 16; i++) {
                        s.put(sample(p.y, p.width, p.height, mx * 16 + i, my * 16 + j), 8);
                    }
                }
                for (byte[] plane : new byte[][]{p.cb, p.cr}) {
                    for (int j = 0; j < 8; j++) {
                        for (int i = 0; i < 8; i++) {
                            s.put(sample(plane, p.width / 2, p.height / 2, mx * 8 + i, my * 8 + j), 8);
                        }
                    }
                }
            }
        }
        return new Frame(p.width, p.height, sps.nal(0x67), pps.nal(0x68), s.nal(0x65));
    }

    /** Sample at (x, y), repeating the edge past the picture; never 0. */
    private static int sample(byte[] plane, int w, int h, int x, int y) {
        return Math.max(1, plane[Math.min(y, h - 1) * w + Math.min(x, w - 1)] & 0xff);
    }

    /** Bit writer for an RBSP; nal() adds the trailing bits, the header and emulation prevention. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int acc, n;

        Bits put(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                acc = acc << 1 | (value >> i & 1);
                if (++n == 8) {
                    out.write(acc);
                    acc = n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return put(0, len - 1).put(v + 1, len);
        }

        Bits align() {
            return n == 0 ? this : put(0, 8 - n);
        }

        byte[] nal(int header) {
            put(1, 1).align();
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream nal = new ByteArrayOutputStream(rbsp.length + rbsp.length / 64 + 1);
            nal.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros == 2 && (b & 0xff) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }
}
