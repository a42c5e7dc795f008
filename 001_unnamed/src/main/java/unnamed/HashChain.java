/*
 * Indexes byte positions for a match finder. hashBytes hashes the 2, 3 and 4 bytes at a position
 * into a 1024-slot table, a 65536-slot table and the chain table. The getters then return the tick
 * last stored in each selected slot, and update overwrites those slots with the new tick.
 * hashBytes must run before the getters and update, since they use the indexes it sets. slide
 * lowers every stored tick by an offset, clamping at zero.
 */
package unnamed;

final class HashChain {
	private static final int hash2Size = 1024;
	private static final int hash2Mask = hash2Size - 1;
	private static final int hash3Size = 64 * 1024;
	private static final int hash3Mask = hash3Size - 1;

	static final int[] crcTable = new int[256];
	static {
		// Builds the standard reflected CRC-32 byte table, which is used here only to spread bits
		// in the hashes.
		final int crcPolynomial = 0xEDB88320;
		for (int i = 0; i < 256; ++i) {
			int ret = i;
			for (int j = 0; j < 8; ++j)
				if ((ret & 1) != 0)
					ret = ret >>> 1 ^ crcPolynomial;
				else
					ret >>>= 1;
			crcTable[i] = ret;
		}
	}

	private final int[] hash2Table;
	private final int[] hash3Table;
	private final int[] chain;
	private final int chainMask;

	private int hash2Index = 0;

	private int hash3Index = 0;
	private int chainIndex = 0;

	HashChain(int dictSize) {
		hash2Table = new int[hash2Size];
		hash3Table = new int[hash3Size];
		chain = new int[computeChainSize(dictSize)];
		chainMask = chain.length - 1;
	}

	/**
	 * Gets the size of the hash chain required for the given dictionary size.
	 */
	static int computeChainSize(int dictSize) {
		// Fills the bits below the top bit of dictSize - 1, halves the result, raises it to at
		// least 0xFFFF, halves again above 1 << 24, and adds one. For example, dictSize 1 << 20
		// gives 0xFFFFF, then 0x7FFFF, then 0x80000.
		final int maxChainSize = 1 << 24;
		final int value = dictSize - 1;
		final int shift = 1;
		int ret = value;
		ret |= ret >>> 1;
		ret |= ret >>> shift * 2;
		ret |= ret >>> shift * 4;
		ret |= ret >>> shift * 8;
		ret >>>= 1;
		ret |= 0xFFFF;

		if (ret > maxChainSize)
			ret >>>= 1;
		ret += 1;
		return ret;
	}

	int getHash2() {
		final int ret = hash2Table[hash2Index];
		return ret;
	}

	void update(int tick) {
		hash2Table[hash2Index] = tick;
		hash3Table[hash3Index] = tick;
		// Readers must fetch the old ticks before this call, because it overwrites the very slots
		// they read.
		chain[chainIndex] = tick;
	}

	/**
	 * Calculates the 2-byte, 3-byte and 4-byte hash indexes for the bytes at
	 * position.
	 */
	void hashBytes(byte[] buf, int position) {
		// buf must hold bytes up to position + 3. Each wider hash XORs one more byte into the
		// previous value before masking.
		int hash2Value = (crcTable[buf[position] & 0xff] ^ buf[position + 1] & 0xff);
		hash2Index = hash2Value & hash2Mask;
		int hash3Value = (hash2Value ^ (buf[position + 2] & 0xFF) << 8);
		hash3Index = hash3Value & hash3Mask;
		final int hash4Value = (hash3Value ^ crcTable[buf[position + 3] & 0xFF] << 5);
		chainIndex = (hash4Value & chainMask);
	}

	int getHash3() {
		return hash3Table[hash3Index];
	}

	void slide(int reduceOffset) {
		MatchFinder.reduceAll(hash2Table, reduceOffset);
		MatchFinder.reduceAll(hash3Table, reduceOffset);
		MatchFinder.reduceAll(chain, reduceOffset);
	}

	int getChain() {
		return chain[chainIndex];
	}
}
