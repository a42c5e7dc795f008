/*
 * Lays the MP4 out in one pass: the constructor writes the ftyp box and an mdat header whose size
 * is still zero, each writeData call appends one length-prefixed frame and records its stored
 * size, and finish() patches the mdat size, appends the moov index built from those sizes and
 * closes the file. The first frame supplies the width, height, SPS and PPS for the sample
 * description. Calls must go constructor, then writeData any number of times, then finish once;
 * after finish the file is closed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes coded H.264 frames into an MP4 file (ISO base media, one video track), frames per second
 * given. Frames go into the media data as they come; finish() writes the index that players read.
 */
public class FileWriterBase {
    private static final int HEADER = 32; // ftyp (24 bytes) + mdat header (8)
    private final RandomAccessFile file;
    private final int fps;
    /**
     * Stored size of each sample, the frame plus its 4-byte prefix, in the order the frames were
     * written.
     */
    private final List<Integer> sizes = new ArrayList<Integer>();
    private DataEncoder.Frame first;

    public FileWriterBase(File output, int fps) throws IOException {
        // Clamped to at least 1 so the duration in moov() never divides by zero.
        this.fps = Math.max(1, fps);
        file = new RandomAccessFile(output, "rw");
        // Truncates any older content so its tail cannot outlive the new data.
        file.setLength(0);
        file.write(box("ftyp", "isom".getBytes("US-ASCII"), new byte[]{0, 0, 2, 0}, "isomavc1".getBytes("US-ASCII")));
        file.writeInt(0); // mdat size, set by finish()
        file.writeBytes("mdat");
    }

    public void writeData(DataEncoder.Frame frame) throws IOException {
        if (first == null) {
            // Only the first frame is kept, for its dimensions and parameter sets.
            first = frame;
        }
        file.writeInt(frame.slice.length); // 4-byte NAL length prefix, as avcC declares
        file.write(frame.slice);
        sizes.add(frame.slice.length + 4);
    }

    public void finish() throws IOException {
        try {
            long end = file.getFilePointer();
            // Goes back to the mdat size word at offset 24; the size counts the 8 header bytes
            // plus every frame byte, so 1000 frame bytes end at 1032 and give 1008.
            file.seek(HEADER - 8);
            file.writeInt((int) (end - HEADER + 8));
            file.seek(end);
            // With no frames there is no SPS to describe, so the file keeps an empty mdat and gets
            // no index.
            if (first != null) {
                file.write(moov());
            }
        } finally {
            // Closed even when patching or writing the index fails.
            file.close();
        }
    }

    private byte[] moov() throws IOException {
        // The movie timescale is 1000, so 90 frames at 30 fps give 3000 ms; the media header below
        // uses fps as its timescale with one unit per frame.
        int n = sizes.size(), w = first.width, h = first.height, ms = n * 1000 / fps;
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = full("mvhd", 0, ints(0, 0, 1000, ms, 0x10000), new byte[]{1, 0}, new byte[10], matrix, new byte[24], ints(2));
        // Flags 3 mark the track enabled and in the movie; width and height are 16.16 fixed point,
        // hence the shift by 16.
        byte[] tkhd = full("tkhd", 3, ints(0, 0, 1, 0, ms, 0, 0, 0), new byte[4], matrix, ints(w << 16, h << 16));
        byte[] mdhd = full("mdhd", 0, ints(0, 0, fps, n), new byte[]{0x55, (byte) 0xC4, 0, 0});
        byte[] hdlr = full("hdlr", 0, ints(0), "vide".getBytes("US-ASCII"), new byte[12], "VideoHandler\0".getBytes("US-ASCII"));
        byte[] vmhd = full("vmhd", 1, new byte[8]);
        // Flag 1 on the url entry says the samples lie in this same file.
        byte[] dinf = box("dinf", full("dref", 0, ints(1), full("url ", 1)));
        DataEncoder.Frame f = first;
        // Profile, compatibility and level are bytes 1 to 3 of the SPS, after its one-byte NAL
        // header; 0xFF declares 4-byte length prefixes, matching writeData, and 0xE1 declares one
        // SPS.
        byte[] avcC = box("avcC", new byte[]{1, f.sps[1], f.sps[2], f.sps[3], (byte) 0xFF, (byte) 0xE1},
                shortLen(f.sps), f.sps, new byte[]{1}, shortLen(f.pps), f.pps);
        byte[] avc1 = box("avc1", new byte[6], new byte[]{0, 1}, new byte[16], new byte[]{(byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h},
                ints(0x480000, 0x480000, 0), new byte[]{0, 1}, new byte[32], new byte[]{0, 0x18, (byte) 0xFF, (byte) 0xFF}, avcC);
        // stsz holds a zero default size, then the sample count, then each sample's size.
        int[] stsz = new int[n + 2];
        stsz[1] = n;
        for (int i = 0; i < n; i++) {
            stsz[i + 2] = sizes.get(i);
        }
        // Each frame lasts one timescale unit, all frames form a single chunk, and that chunk
        // starts at HEADER because writeData appends frames right after the mdat header.
        byte[] stbl = box("stbl", full("stsd", 0, ints(1), avc1), full("stts", 0, ints(1, n, 1)),
                full("stsc", 0, ints(1, 1, n, 1)), full("stsz", 0, ints(stsz)), full("stco", 0, ints(1, HEADER)));
        byte[] minf = box("minf", vmhd, dinf, stbl);
        return box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
    }

    /**
     * Sizes the box as 8 header bytes plus all parts before writing them, so nested boxes built
     * first report their full length.
     */
    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int size = 8;
        for (byte[] p : parts) {
            size += p.length;
        }
        out.writeInt(size);
        out.writeBytes(type);
        for (byte[] p : parts) {
            out.write(p);
        }
        return bytes.toByteArray();
    }

    /** A box with version 0 and the given flags. */
    private static byte[] full(String type, int flags, byte[]... parts) throws IOException {
        byte[][] all = new byte[parts.length + 1][];
        // The leading int carries version 0 in its top byte and the flags in the lower three, so
        // flags must stay below 2^24.
        all[0] = ints(flags);
        System.arraycopy(parts, 0, all, 1, parts.length);
        return box(type, all);
    }

    /**
     * Big-endian, as MP4 requires: 0x10000 becomes 00 01 00 00.
     */
    private static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                b[i * 4 + k] = (byte) (values[i] >> (24 - 8 * k));
            }
        }
        return b;
    }

    /**
     * Two-byte big-endian length placed before each parameter set in avcC.
     */
    private static byte[] shortLen(byte[] nal) {
        return new byte[]{(byte) (nal.length >> 8), (byte) nal.length};
    }
}
