package unnamed;

import com.tendcloud.tenddata.cm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Finds earlier occurrences of the bytes at position within a sliding window of buffer. It keeps
 * the most recent tick per 2-, 3- and 4-byte hash. distances is a ring of cycleSize previous chain
 * entries, indexed by headIndex.
 */
public final class MatchFinder {
	int position = -1;
	private int cutoff = -1;

	private boolean finished = false;

	private int writePos = 0;
	private int pendingSkip = 0;
	private int headIndex = -1;

	final byte[] buffer;

	private final int maxMatchDist;
	private final int keepSize;
	final int maxMatchLen;
	final int niceLen;

	private final HashChain hashChain;

	private final int cycleSize;
	private final int[] distances;

	private int tick;

	private final cm result;

	private final int depthMax;

	MatchFinder(int dictSize, int keepBefore, int keepAfter, int niceLen,
			int maxMatchLen, int depthLimit) {
		buffer = new byte[estimateMemory(dictSize, keepBefore, keepAfter,
				maxMatchLen)];
		maxMatchDist = keepBefore + dictSize;
		keepSize = keepAfter + maxMatchLen;
		this.maxMatchLen = maxMatchLen;
		this.niceLen = niceLen;
		hashChain = new HashChain(dictSize);
		cycleSize = dictSize + 1;
		distances = new int[cycleSize];
		tick = cycleSize; // Starting above zero keeps empty table entries
		// out of range.
		result = new cm(niceLen - 1);
		// The default depth grows with niceLen: niceLen 64 gives 4 + 16 = 20 chain steps.
		depthMax = depthLimit > 0 ? depthLimit : 4 + niceLen / 4;
	}

	/**
	 * The slack beyond window plus lookahead is dictSize / 2 + 4096, capped at 512 MiB. For an 8
	 * MiB dictionary that is 4 MiB + 4096 bytes.
	 */
	private static int estimateMemory(int dictSize, int keepBefore,
			int keepAfter, int maxMatchLen) {
		final int ret = keepBefore + dictSize + keepAfter + maxMatchLen
				+ Math.min(512 * 1024 * 1024, dictSize / 2 + 4096);
		return ret;
	}

	/**
	 * Subtracts reduceOffset from every entry of positions, clamping the
	 * result at zero.
	 */
	static void reduceAll(int[] positions, int reduceOffset) {
		for (int i = 0; i < positions.length; ++i) {
			if (positions[i] <= reduceOffset)
				positions[i] = 0;
			else
				positions[i] -= reduceOffset;
		}
	}

	/**
	 * Steps position by one and returns the bytes available, or 0 when fewer than four remain (the
	 * step is then recorded as pending).
	 */
	private int advance() {
		final int ret = checkAvailable(4, 4);
		if (ret != 0) {
			if (++tick == Integer.MAX_VALUE) {
				// When tick hits Integer.MAX_VALUE, every stored tick is shifted down so tick
				// becomes cycleSize. Recent entries keep their distance, and entries clamped to 0
				// land exactly cycleSize back, out of range.
				final int reduceOffset = Integer.MAX_VALUE - cycleSize;
				hashChain.slide(reduceOffset);
				reduceAll(distances, reduceOffset);
				tick -= reduceOffset;
			}
			if (++headIndex == cycleSize)
				headIndex = 0;
		}
		return ret;
	}

	private void slideWindow() {
		// Keeps maxMatchDist bytes before the next byte and rounds the move down to a multiple of
		// 16. Position 1000 with maxMatchDist 100 gives (901 & ~15) = 896.
		final int moveOffset = position + 1 - maxMatchDist & ~15;
		final int moveSize = writePos - moveOffset;
		System.arraycopy(buffer, moveOffset, buffer, 0, moveSize);
		position -= moveOffset;
		cutoff -= moveOffset;
		writePos -= moveOffset;
	}

	/**
	 * Steps counted in pendingSkip already moved position without hashing. This rewinds and
	 * replays them once cutoff has moved past position.
	 */
	private void flushPendingSkip() {
		if (pendingSkip > 0 && position < cutoff) {
			position -= pendingSkip;
			final int skipSize = pendingSkip;
			pendingSkip = 0;
			skip(skipSize);
			assert pendingSkip < skipSize;
		}
	}

	/**
	 * Gets the number of bytes available from and including the current byte.
	 */
	public int available() {
		assert hasData();
		return writePos - position;
	}

	/**
	 * Gets the byte at backwardDistance bytes behind the current position.
	 * There must be at least backwardDistance bytes in the dictionary; that is,
	 * position - backwardDistance >= 0 must be true.
	 */
	public int peekByte(int backwardDistance) {
		return buffer[position - backwardDistance] & 0xFF;
	}

	/**
	 * Gets the byte at position + forwardDistance - backwardDistance.
	 */
	public int byteAtDistance(int forwardDistance, int backwardDistance) {
		return buffer[position + forwardDistance - backwardDistance] & 0xFF;
	}

	/**
	 * Counts how many bytes starting at position + forwardDistance equal the
	 * bytes backwardDistance + 1 before them, up to matchLenLimit.
	 * 
	 * @param forwardDistance
	 *            byte index relative to the current position
	 * @param backwardDistance
	 *            Distance relative to the byte at forwardDistance.
	 */
	public int countMatch(int forwardDistance, int backwardDistance,
			int matchLenLimit) {
		int ret;
		final int currentPos = position + forwardDistance;
		final int pointerA = currentPos - backwardDistance - 1;
		for (ret = 0; ret < matchLenLimit; ++ret)
			if (buffer[currentPos + ret] != buffer[pointerA + ret])
				break;
		return ret;
	}

	public int copyInput(byte[] buf, int off, int length) {
		assert !finished;
		if (position >= buffer.length - keepSize)
			slideWindow();
		// May accept fewer bytes than offered; the return value says how many were taken.
		if (length > buffer.length - writePos)
			length = buffer.length - writePos;
		System.arraycopy(buf, off, buffer, writePos, length);
		writePos += length;
		// cutoff stays -1 until keepSize bytes have been written, so nothing is matched before
		// then.
		if (writePos >= keepSize)
			cutoff = writePos - keepSize;
		flushPendingSkip();
		return length;
	}

	/**
	 * Moves to the next byte and finds matches for it using the hash tables
	 * and the hash chain.
	 */
	public cm getMatches() {
		int matchLenLimit = maxMatchLen;
		int niceLenLimit = niceLen;
		int lenBest = 0;

		// Matches are written as length in a and distance minus one in b, with c counting them.
		result.c = 0;

		final int avail = advance();
		if (avail < matchLenLimit) {
			if (avail == 0)
				return result;
			matchLenLimit = avail;
			if (niceLenLimit > avail)
				niceLenLimit = avail;
		}

		hashChain.hashBytes(buffer, position);

		// Distance is tick minus the stored tick. Empty slots hold 0, giving at least cycleSize,
		// which the range checks reject.
		final int distMatch2 = tick - hashChain.getHash2();
		int distMatch3 = tick - hashChain.getHash3();
		int distMatch0 = hashChain.getChain();
		hashChain.update(tick);
		distances[headIndex] = distMatch0;

		if (distMatch2 < cycleSize
				&& buffer[position - distMatch2] == buffer[position]) {
			result.a[0] = 2;
			result.b[0] = distMatch2 - 1;
			result.c = 1;
			lenBest = 2;
		}

		// Skips a 3-byte hit at the same distance as the 2-byte one. Otherwise distMatch3 takes
		// distMatch2, so the extension below always uses the last candidate found.
		if (distMatch2 != distMatch3 && distMatch3 < cycleSize
				&& buffer[position - distMatch3] == buffer[position]) {
			result.b[result.c++] = distMatch3 - 1;
			lenBest = 3;
		} else
			distMatch3 = distMatch2;

		if (result.c > 0) {
			while (lenBest < matchLenLimit
					&& buffer[position + lenBest - distMatch3] == buffer[position
							+ lenBest])
				++lenBest;

			result.a[result.c - 1] = lenBest;

			if (lenBest >= niceLenLimit)
				return result;
		}

		// Chain candidates must be longer than 3 to be recorded.
		if (lenBest < 3)
			lenBest = 3;

		int depth = depthMax;
		while (true) {
			final int delta = tick - distMatch0;

			// Stops after depthMax steps or when the chain points beyond the ring.
			if (depth-- == 0 || delta >= cycleSize)
				return result;

			// Maps delta back onto the ring: with cycleSize 10, headIndex 2 and delta 5, the slot
			// is 2 - 5 + 10 = 7.
			distMatch0 = distances[headIndex - delta
					+ (delta > headIndex ? cycleSize : 0)];

			// Tests the byte at lenBest first, because only a candidate longer than lenBest is
			// kept.
			if (buffer[position + lenBest - delta] == buffer[position
					+ lenBest]
					&& buffer[position - delta] == buffer[position]) {
				int len = 0;
				while (++len < matchLenLimit
						&& buffer[position + len - delta] == buffer[position
								+ len])
					;

				if (len > lenBest) {
					lenBest = len;
					result.a[result.c] = len;
					result.b[result.c] = delta - 1;
					++result.c;

					if (len >= niceLenLimit)
						return result;
				}
			}
		}
	}

	/**
	 * Lets all buffered input be processed without marking the input as
	 * finished.
	 */
	public void markEnd() {
		cutoff = writePos - 1;
		flushPendingSkip();
	}

	/**
	 * Advances newPosition bytes, updating the hash tables and the hash chain
	 * for each of them.
	 * 
	 * @param newPosition
	 *            how many bytes to skip; must be non-negative
	 */
	public void skip(int newPosition) {
		assert newPosition >= 0;
		while (true) {
			final int delta = newPosition--;
			if (delta <= 0)
				break;

			if (advance() != 0) {
				hashChain.hashBytes(buffer, position);
				distances[headIndex] = hashChain.getChain();
				hashChain.update(tick);
			}
		}
	}

	/**
	 * Copies at most maxn bytes from the end of the preset dictionary to the
	 * dictionary buffer and indexes them.
	 * 
	 * @param maxn
	 *            how many bytes to copy at maximum
	 * @param presetDictionary
	 *            byte array of the preset dictionary;
	 */
	public void loadDictionary(int maxn, byte[] presetDictionary) {
		assert !hasData();
		assert writePos == 0;
		if (presetDictionary != null) {
			final int copySize = Math.min(presetDictionary.length, maxn);
			// Takes the tail of the dictionary: length 100 with maxn 40 copies bytes 60..99.
			System.arraycopy(presetDictionary, presetDictionary.length
					- copySize, buffer, 0, copySize);
			writePos += copySize;
			skip(copySize);
		}
	}

	/**
	 * Writes len bytes starting dist - 1 bytes before the current position.
	 */
	public void writeTo(OutputStream out, int dist, int len)
			throws IOException {
		out.write(buffer, position + 1 - dist, len);
	}

	/**
	 * Checks if at least one byte has already been read into the dictionary.
	 */
	public boolean hasData() {
		return position != -1;
	}

	/**
	 * Checks whether the position n bytes back is still before the cutoff.
	 */
	public boolean canRewind(int n) {
		return position - n < cutoff;
	}

	/**
	 * Checks whether every match in mat still has its recorded length at the
	 * current position.
	 */
	public boolean matchesPrevious(cm mat) {
		final int maxLen = Math.min(available(), maxMatchLen);
		boolean ret = false;
		for (int i = 0; i < mat.c; ++i)
			if (matchAtDistance(mat.b[i], maxLen) != mat.a[i])
				return ret;
		ret = true;
		return ret;
	}

	/**
	 * Gets the current position in the buffer.
	 */
	public int position() {
		return (position);
	}

	public int matchAtDistance(int d, int limit) {
		int result = 0;
		final int distPos = position - d - 1;
		while (result < limit)
			if (buffer[position + result] != buffer[result + distPos])
				break;
			else
				++result;
		return result;
	}

	/**
	 * Marks the current position as the end of the input data.
	 */
	public void setFinished() {
		cutoff = writePos - 1;
		finished = true;
		flushPendingSkip();
	}

	/**
	 * n is the lookahead normally required and n2 the smaller amount accepted once finished.
	 * position advances even when 0 is returned.
	 */
	int checkAvailable(int n, int n2) {
		assert n >= n2;
		++position;
		int ret = writePos - position;
		if (ret < n && (ret < n2 || !finished)) {
			++pendingSkip;
			ret = 0;
		}
		return ret;
	}
}
