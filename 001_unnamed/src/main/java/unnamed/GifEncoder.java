package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.OutputStream;

/**
 * class GifEncoder - Encodes a GIF file consisting of one or more
 * frames.
 */
public class GifEncoder {
	/**
	 * Width of frames
	 */
	protected int width;
	/**
	 * Height of frames
	 */
	protected int height;
	/**
	 * Transparent color if given
	 */
	protected int transparentColor = -1;
	/**
	 * Transparent index in color table
	 */
	protected int transIndex;
	/**
	 * -1 = no repeat, 0 = forever, anything else is repeat count
	 */
	protected int repeat = -1;
	/**
	 * Frame delay (hundredths)
	 */
	protected int delay = 0;
	/**
	 * Ready to output frames
	 */
	protected boolean started = false;
	/**
	 * Output stream
	 */
	protected OutputStream out;
	/**
	 * Current frame
	 */
	protected Bitmap bitmap;
	/**
	 * BGR byte array from frame
	 */
	protected byte[] pixels;
	/**
	 * Converted frame indexes
	 */
	protected byte[] indexedPixels;
	/**
	 * Number of bit planes
	 */
	protected int colorDepth;
	/**
	 * RGB palette
	 */
	protected byte[] colorTable;
	/**
	 * Color used -- used to select from color table
	 */
	protected boolean[] usedEntry = new boolean[256];
	/**
	 * Flag for first frame
	 */
	protected boolean firstFrame = true;
	/**
	 * Allows GIF offset
	 */
	protected int offsetX = 0;
	/**
	 * Allows GIF offset
	 */
	protected int offsetY = 0;
	/**
	 * Color palette depth
	 */
	protected int paletteDepth = 7;
	/**
	 * Disposal code; -1 keeps the default
	 */
	protected int disposal = -1;
	/**
	 * Flag if stream must be closed
	 */
	protected boolean closeStream = false;
	/**
	 * Flag indicating if size was set
	 */
	protected boolean sizeSet = false;

    // Sample quality for color quantization
    protected int quality = 10;

	/**
	 * Find closest matching define color to specified
	 * color.
	 *
	 * @return the palette entry that is closest for 
	 * specified color r, g, b, or -1 if there is no palette.
	 */
	protected int findClosestColor(int c) {
        if (colorTable == null)
            return -1;
        // Unpacks an RGB int, so the transparent color is read as 0xRRGGBB and any alpha byte is
        // ignored.
        int r = (c >> 16) & 0xFF;
        int g = (c >> 8) & 0xFF;
        int b = (c >> 0) & 0xFF;
        int minpos = 0;
        // Starts above the largest possible distance, 3 * 255 * 255 = 195075, so the first used
        // entry always wins. If no entry is marked used, index 0 is returned.
        int dmin = 256 * 256 * 256;
        int len = colorTable.length;
        for (int i = 0; i < len;) {
            int dr = r - (colorTable[i++] & 0xff);
            int dg = g - (colorTable[i++] & 0xff);
            int db = b - (colorTable[i] & 0xff);
			int d = dr * dr + dg * dg + db * db;
			// i now points at the blue byte of the triple, so i / 3 is the entry number; for
			// example i = 5 gives entry 1.
			int index = i / 3;
            if (usedEntry[index] && (d < dmin)) {
                dmin = d;
                minpos = index;
            }
            // Steps past the blue byte to the next triple.
            i++;
        }

        return minpos;
    }
	
	/**
	 * Generates the palette from the pixels.
	 * Unused entry will have false in usedEntry
	 */
	protected void generatePalette() {
        int pixsize = pixels.length;
        int colorNum = pixsize / 3;
        indexedPixels = new byte[colorNum];

        ColorQuantizer nq = new ColorQuantizer(pixels, pixsize,
                quality);
        // The quantizer works on the BGR bytes from convertPixels, so its table comes back in BGR
        // order and is swapped below.
        colorTable = nq.process(); // create reduced palette
        // convert map from BGR to RGB
        for (int i = 0; i < colorTable.length; i += 3) {
            byte temp = colorTable[i];
            colorTable[i] = colorTable[i + 2];
            colorTable[i + 2] = temp;
            // Marks are cleared here and set again only for entries this frame's pixels map to,
            // which is what findClosestColor searches.
            usedEntry[i / 3] = false;
        }
        // map image pixels to new palette
        int k = 0;
        for (int i = 0; i < colorNum; i++) {
            int index = nq
                    .map((pixels[k++] & 0xff), (pixels[k++] & 0xff),
                            (pixels[k++] & 0xff));
            usedEntry[index] = true;
            indexedPixels[i] = (byte) index;
        }
        // The BGR bytes are dropped once indexed; only indexedPixels is used by the writers.
        pixels = null;
        colorDepth = 8;
        // Depth 7 declares a 256-entry table (2^(7+1)), matching the padding in writePalette.
        paletteDepth = 7;
        
     // get closest match to transparent color if specified
        if (transparentColor != -1) {
        	// Recomputed per frame because every frame gets its own palette.
        	transIndex = findClosestColor(transparentColor);
        }
    }
	
	/**
	 * Set frame rate in frames per second.  Equivalent to
	 * setDelay(1000/fps).
	 *
	 * @param fps float frame rate.
	 */
	public void setFrameRate(float fps) {
		if (fps != 0f) {
	    	// Delay is kept in hundredths of a second, so 25 fps gives 100 / 25 = 4. A rate of 0
	    	// leaves the delay unchanged.
	    	delay = (int) (100 / fps);
		}
	}
	
	/**
	 * Set delay time between frames, in milliseconds.
	 *
	 * @param increment int delay time.
	 */
	public void setDelay(int increment) {
		// Milliseconds to hundredths: 250 ms becomes 25, and anything below 10 ms becomes 0.
		delay = increment / 10;
	}
	
	/**
	 * Set size of frames
	 *
	 * @param width int width
	 * @param height int height
	 */
	public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Non-positive sizes fall back to 320 by 240.
        if (this.width < 1) this.width = 320;
        if (this.height < 1) this.height = 240;
        this.sizeSet = true;
    }
	
	/**
	 * Writes GIF data to output stream
	 */
	protected void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
	    	// Only the low 8 bits of each char are written, so strings must be ASCII.
	    	this.out.write((byte) s.charAt(i));
		}
	}
	
	/**
	 * Finishes the GIF encoding process by writing the trailer.
	 * The output stream is closed only if closeStream is set.
	 *
	 * @return boolean success flag
	 */
	public boolean finish() {
		if (!this.started) return false;
		boolean success = false;
		// Cleared before writing, so a second call returns false even if this write fails.
		this.started = false;
		
		// An IOException is swallowed and leaves success false; the reset below still runs.
		try {
	    	this.out.write(0x3b); // GIF trailer
	    	this.out.flush();
	    	if (this.closeStream) this.out.close();
	    	success = true;
		} catch (IOException e) {}
		
		// reset for subsequent use
		this.transIndex = 0;
		// Size, delay, repeat, quality and transparency are kept, so a later start() reuses them.
		this.out = null;
		this.bitmap = null;
		this.pixels = null;
		this.indexedPixels = null;
		this.colorTable = null;
		this.closeStream = false;
		this.firstFrame = true;
		
		return success;
	}
	
	/**
	 * Adds next Bitmap frame to GIF
	 *
	 * @return boolean success flag
	 */
	public boolean addFrame(Bitmap im) {
		boolean success = true;
		try {
			if ((im == null) || !this.started) return false;
			// The first frame fixes the size when setSize was not called; later frames of another
			// size are redrawn to it in convertPixels.
			if (!this.sizeSet) setSize(im.getWidth(), im.getHeight());
			this.bitmap = im;
			convertPixels(); // convert to correct format
			generatePalette();
			// The screen descriptor and global table come only once, right after the header; the
			// looping extension must follow the global table and precede the first image.
			if (this.firstFrame) {
		    	writeLogicalScreenDescriptor();  // logical screen descriptor
		    	writePalette();  // global color table
		    	if (this.repeat >= 0) {
					writeNetscapeExt();  // use NS app extension to indicate reps
		    	}
			}
			writeGraphicControlExt(); // write graphic control extension
			writeImageDesc(); // image descriptor
			// The local table must follow the image descriptor, which flags it for every frame
			// after the first.
			if (!this.firstFrame) writePalette(); // local color table
			writePixels(); // encode and write pixel data
			// Reached only when all writes succeeded.
			this.firstFrame = false;
		} catch (IOException e) {
			success = false;
		}
		return success;
	}
	
	/**
	 * Starts encoding to the given stream by writing the GIF header.
	 * The stream is not closed by finish().
	 *
	 * @return boolean success flag
	 */
	public boolean start(OutputStream os) {
		if (os == null) return false;
		boolean success = true;
		// A stream passed here is never closed by finish.
		this.closeStream = false;
		this.out = os;
		try {
	    	writeString("GIF89a"); // header
		} catch (IOException e) {
			success = false;
		}
		// addFrame and finish do nothing until the header was written successfully.
		return this.started = success;
	}
	
	/**
	 * Returns array of ints of all pixel values in an image
	 *
	 * @return int[]
	 */
	protected int[] getPixels(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w*h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}
	
	/**
	 * Extracts image pixels into byte array "pixels"
	 */
	protected void convertPixels() {
		int w = this.bitmap.getWidth();
		int h = this.bitmap.getHeight();
		// A frame of another size is drawn at the top-left of a width-by-height RGB_565 bitmap, so
		// larger frames are cropped.
		if (w != width || h != height) {
			Bitmap temp = Bitmap.createBitmap(width, height, 
				Bitmap.Config.RGB_565);
			Canvas c = new Canvas(temp);
			Paint p = new Paint();
			c.drawBitmap(this.bitmap, 0, 0, p);
			this.bitmap = temp;
		}
		int[] pixelvals = getPixels(this.bitmap);
		int i = 0;
		int index = 0;
		pixels = new byte[pixelvals.length * 3];
		int value;
		for (i = 0; i < pixelvals.length; i++) {
			value = pixelvals[i];
			index = i * 3;
			// Bytes go out blue, green, red from the ARGB int; alpha is dropped.
			pixels[index++] = (byte) (value >> 0 & 0xFF);
			pixels[index++] = (byte) (value >> 8 & 0xFF);
			pixels[index] = (byte) (value >> 16 & 0xFF);
		}
	}
	 
	/**
	 * Sets the number of times the set of GIF frames
	 * should be played.  Default is -1 (no repeat); 0 means play
	 * indefinitely.  Must be invoked before the first
	 * image is added.
	 */
	public void setRepeat(int iter) {
		// Negative values are ignored, so once set, looping cannot be switched back off here.
		if(iter >= 0) this.repeat = iter;
	}
	
	/**
	 * Writes Graphic Control Extension
	 */
	protected void writeGraphicControlExt() throws IOException {
		
		int dis, trn, delay;
		
		this.out.write(0x21); // extension introducer
		this.out.write(0xf9); // GCE label
		this.out.write(4); // data block size
		
		if (this.transparentColor == -1) {
			dis = 0; // dispose = no action
			trn = 0; // 1 - transparent color is given
		} else {
			dis = 2;
			trn = 1;
		}
		
		if (this.disposal >= 0) {
			// An explicit disposal overrides the default and is masked to the 3-bit field.
			dis = this.disposal & 7;
		}
		delay = this.delay;
		
		// Disposal goes in bits 2-4 and the transparency flag in bit 0; with a transparent color
		// and default disposal this gives (2 << 2) | 1 = 0x09.
		int packed = 0 | (dis << 2) | 0 | trn; // packed fields
		int trns = transIndex;
		
		this.out.write(packed);
		writeShort(delay); // delay x 1/100 sec
		this.out.write(trns); // transparent color index
		this.out.write(0); // block terminator
		
	}
	
	/**
	 * Sets the GIF frame quality; values below 1 are raised to 1.
	 */
	public void setQuality(int quality) {
		this.quality = quality < 1 ? 1 : quality;
	}
	
	/**
	 * Writes Image Descriptor
	 */
	protected void writeImageDesc() throws IOException {
		// For later frames the packed byte is 0x80 | 7 = 0x87, flagging a 256-entry local table.
		this.out.write(0x2c); // image separator
		writeShort(this.offsetX); // image position x,y
		writeShort(this.offsetY);
		writeShort(width); // image size
		writeShort(height);
		// packed fields
		if (this.firstFrame) {
			// no LCT  - GCT is used for first (or only) frame
			this.out.write(0x00);
		} else {
			// specify normal LCT
			this.out.write(0x80 | this.paletteDepth);
		}
	}
	
	/**
	 * Writes Unsigned short to output stream in byte form.
	 */
	protected void writeShort(int shrt) throws IOException {
		// Little-endian, low 16 bits only: 300 is written as 0x2C, 0x01.
		this.out.write(shrt & 0xff);
		this.out.write((shrt >> 8) & 0xff);
	}
	
	/**
	 * Writes Logical Screen Descriptor
	 */
	protected void writeLogicalScreenDescriptor() throws IOException {
		
		writeShort(width); // logical screen width
		writeShort(height); // logical screen height
		// 0xF7 sets the global table flag, color resolution 7 and a table size of 2^(7+1) = 256
		// entries.
		this.out.write(0xF0 | this.paletteDepth);
		this.out.write(0x00); // background color index
		this.out.write(0x00); // pixel aspect ratio - assume 1:1
	}
	
	/**
	 * Write the Netscape Application Extension
	 */
	protected void writeNetscapeExt() throws IOException {
		this.out.write(0x21); // extension introducer
		this.out.write(0xFF); // app extension label
		this.out.write(11); // byte size of block
		writeString("NETSCAPE2.0");
		this.out.write(3); // byte size of block
		this.out.write(1); // app block ID
		// 0 makes viewers loop forever; other values are the repeat count.
		writeShort(this.repeat); // repeat count
		this.out.write(0); // block terminator
	}
	
	/**
	 * Writes the color table, padded to 256 entries.
	 */
	protected void writePalette() throws IOException {
		this.out.write(this.colorTable, 0, this.colorTable.length);
		
		// pad with zeroes to reach 256 * 3 bytes
		int n = (3 * 256) - this.colorTable.length;
		// Padding is needed because the descriptors always declare 256 entries; a longer table
		// gives a negative count and no padding.
		for (int i = 0; i < n; i++) {
	    	this.out.write(0);
		}
	}
	
	/**
	 * Encodes and writes pixel data
	 */
	protected void writePixels() throws IOException {
		// The encoder reads width * height indexes, so indexedPixels must hold at least that many.
		LzwEncoder encoder = new LzwEncoder(
			this.width, this.height, this.indexedPixels, this.colorDepth);
		encoder.encodeStart(out);
	}
}
