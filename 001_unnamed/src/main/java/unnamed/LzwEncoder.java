package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class LzwEncoder - Encodes indexed pixel data with the variable-length
 * LZW compression used by GIF.
 */
class LzwEncoder {
	
	private int imageWidth, imageHeight;
	private byte[] pixels;
	private int initCodeSize;
	private int remaining;
	private int bytePos;
	
	/**
	 * @param width
	 * @param height
	 * @param pixels
	 * @param colorDepth
	 */
	LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
		this.imageWidth = width;
		this.imageHeight = height;
		this.pixels = pixels;
		// GIF requires a minimum code size of at least 2, even for 1-bit images.
		this.initCodeSize = Math.max(2, colorDepth);
	}
	
	// Algorithm: use open addressing double hashing (no chaining) on the 
	// prefix code / next character combination, with an exclusive-or first
	// probe and a relatively-prime secondary probe.  When all codes are used
	// up the code table is cleared and a special CLEAR code is generated
	// for the decompressor.
	
	int nBits; // number of bits/code
	int maxBits = BITS; // maximum number of bits/code
	int maxCode; // maximum code, given n_bits
	final static int BITS = 12;
	/**
	 * 4096 codes fit in 12 bits; reaching it triggers a table clear instead.
	 */
	int maxMaxCode = 1 << BITS; // should NEVER generate this code
	final static int HSIZE = 5003; // 80% occupancy
	
	int[] hashTable = new int[HSIZE];
	int[] codeTable = new int[HSIZE];
	int hashSize = HSIZE;
	
	int freeEnt = 0; // first unused entry
	
	// block compression parameters - after all codes are used up, 
	// start over.
	boolean clearFlag = false;
	private int initBits;
	
	int clearCode;
	int eofCode;
	
	// output
	
	int curAccum = 0;
	int curBits = 0;
	int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F,
		0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF,
		0xFFFF };
	
	//Number of characters so far in this 'packet'
	int accumCount;
	
	// Define the storage for the packet accumulator
	byte[] accum = new byte[256];
	
	private static final int EOF = -1;
	
	// encoding bitmap
	void encode(int initBits, OutputStream os) throws IOException {
		int fcode;
		int c;
		int ent;
		int disp;
		int hshift;
		
		// Set up the globals:  g_init_bits - initial number of bits
		this.initBits = initBits;
		
		// Set up the necessary values
		clearFlag = false;
		nBits = this.initBits;
		maxCode = maxCode(nBits);
		
		// With an 8-bit depth initBits is 9, so clear is 256, end is 257 and new codes start at
		// 258.
		clearCode = 1 << (initBits - 1);
		eofCode = clearCode + 1;
		freeEnt = clearCode + 2;
		
		accumCount = 0; // clear packet
		
		ent = readPixel();
		
		hshift = 0;
		int tmp = hashSize;
		// For 5003 this doubles four times, to 80048, giving hshift 8 - 4 = 4. Then (c << 4) ^ ent
		// stays below 4096, inside the table.
		while(tmp < 65536) {
			hshift++;
			tmp *= 2;
		}
		
		hshift = 8 - hshift; // set hash code range bound
		
		clearHash(hashSize); // clear hash table
		output(clearCode, os);
		
		outer_loop:
		while((c = readPixel()) != EOF) {
			// Packs prefix code and next pixel into one key; ent stays below 4096, so the two
			// parts never overlap.
			fcode = (c << maxBits) + ent;
			int i = (c << hshift) ^ ent; // xor hashing
			
			if (hashTable[i] == fcode) {
				ent = codeTable[i];
				continue;
			} else if (hashTable[i] >= 0) { // non-empty slot
				disp = hashSize - i; // secondary hash (after G. Knott)
				// Slot 0 would give a step equal to the table size, so a step of 1 is used.
				if (i == 0) disp = 1;
				
				do {
					if ((i -= disp) < 0) i += hashSize;
					
					if (hashTable[i] == fcode) {
						ent = codeTable[i];
						continue outer_loop;
					}
				} while (hashTable[i] >= 0);
			}
			output(ent, os);
			ent = c;
			
			if (freeEnt < maxMaxCode) {
				// New codes are added only while below 4096; otherwise the table is reset and a
				// clear code sent.
				codeTable[i] = freeEnt++; // code -> hashtable
				hashTable[i] = fcode;
			} else {
				clearBlock(os);
			}
		}
		// Put out the final code.
		output(ent, os);
		output(eofCode, os);
	}
	
	// returns the maximum code for 
	// a number of bits
	final int maxCode(int nBits) {
		return (1 << nBits) - 1;
	}
	
	// Adds a character to the end of the current packet, and
	// will flush the packet to the stream if necessary.
	void addCharToAccum(byte c, OutputStream os) throws IOException {
		accum[accumCount++] = c;
		// Packets are capped below 255 bytes because each is preceded by a one-byte length.
		if (accumCount >= 254) {
			flushChars(os);
		}
	}
	
	// Table clear for block compress
	void clearBlock(OutputStream os) throws IOException {
		clearHash(hashSize);
		freeEnt = clearCode + 2;
		clearFlag = true;
		output(clearCode, os);
	}
	
	// Reset code table
	void clearHash(int hsize) {
		for (int i = 0; i < hsize; ++i) {
			// -1 marks a free slot; real keys are never negative.
			hashTable[i] = -1;
		}
	}
	
	// Packs the given code into the bit accumulator and writes out
	// every complete byte; at the EOF code the rest is flushed.
	void output(int code, OutputStream outs) throws IOException {
		
		// Keeps only the bits still pending from earlier codes.
		curAccum &= masks[curBits];
		
		if (curBits > 0) {
			curAccum |= (code << curBits);
		} else {
			curAccum = code;
		}
		
		// Codes are packed least-significant bit first.
		curBits += nBits;
		
		while (curBits >= 8) {
			addCharToAccum((byte) (curAccum & 0xFF), outs);
			curAccum >>= 8;
			curBits -= 8;
		}
		
		// If the next entry is going to be too big for the code size,
		// then increase it, if possible.
		if (freeEnt > maxCode || clearFlag) {
			
			// Width grows only after the code that used the old width; after a clear it drops back
			// to initBits. At 12 bits maxCode becomes 4096, so it stops growing.
			if (clearFlag) {
				maxCode = maxCode(nBits = initBits);
				clearFlag = false;
			} else {
				++nBits;
				if (nBits == maxBits) maxCode = maxMaxCode;
				else maxCode = maxCode(nBits);
			}
		}
		
		if (code == eofCode) {
			// At EOF, write the rest of the buffer.
			while (curBits > 0) {
				addCharToAccum((byte) (curAccum & 0xFF), outs);
				curAccum >>= 8;
				curBits -= 8;
			}
			
			flushChars(outs);
		}
	}
	
	void encodeStart(OutputStream os) throws IOException {
		os.write(this.initCodeSize);
		remaining = this.imageWidth * this.imageHeight; // reset navigation
															// variables
		bytePos = 0;
		// Encoding uses one bit more than the minimum code size written above.
		this.encode(initCodeSize + 1, os); // encode the image
		// A zero-length block ends the image data.
		os.write(0); // write out an empty block to terminate
	}
	
	// Flush the packet to the stream, and reset the accumulator
	void flushChars(OutputStream os) throws IOException {
		if (accumCount > 0) {
			os.write(accumCount);
			os.write(accum, 0, accumCount);
			accumCount = 0;
		}
	}
	
	private int readPixel() {
		if (remaining == 0) {
			return EOF;
		} else {
			--remaining;
			// Masked to 0..255 so no pixel can equal EOF (-1).
			int pix = ((int) pixels[bytePos++]) & 0xFF;
			return pix;
		}
	}
	
	
}
