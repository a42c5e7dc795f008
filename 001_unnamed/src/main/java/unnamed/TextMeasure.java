/*
 * Measures glyph bounds with Paint.getTextBounds and loads an icon typeface. Character width and
 * height come from one-character probes, 'M' for both and '8' for digit width, and are cached in
 * two SparseArrays keyed by character, integer text size and typeface; each cache and its Rect are
 * guarded by locking that cache. The icon typeface is loaded from a raw resource through a
 * temporary file and kept in a static field.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.rendalia.ime.latin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TextMeasure {
	private static final char[] widthProbe = new char[] { 'M' };

	private static final char[] digitProbe = new char[] { '8' };

	private static final SparseArray<Float> heightCache = new SparseArray<Float>();

	private static final Rect heightBounds = new Rect();

	private static final SparseArray<Float> widthCache = new SparseArray<Float>();

	private static final Rect widthBounds = new Rect();

	/**
	 * Used by measureTextWidth under its own lock, so concurrent calls do not overwrite each
	 * other's bounds.
	 */
	private static final Rect sharedBounds = new Rect();

	private static Typeface iconTypeface = null;

	public static float getCharHeight(final Paint paint) {
		return cachedCharHeight(widthProbe, paint);
	}

	public static float measureTextWidth(final String text, final Paint paint) {
		synchronized (sharedBounds) {
			paint.getTextBounds(text, 0, text.length(), sharedBounds);
			// This is the width of the glyphs' bounding box, which can differ from the advance
			// width given by Paint.measureText.
			return sharedBounds.width();
		}
	}

	private static float cachedCharHeight(final char[] ch, final Paint paint) {
		final int key = glyphCacheKey(ch[0], paint);
		synchronized (heightCache) {
			// A key of -1 marks an uncacheable typeface, so the lookup is skipped and the result
			// is not stored.
			final Float cached = key == -1 ? null : heightCache.get(key);
			if (cached != null) {
				return cached.floatValue();
			}
			paint.getTextBounds(ch, 0, 1, heightBounds);
			final float height = heightBounds.height();
			if (key != -1) {
				heightCache.put(key, height);
			}
			return height;
		}
	}

	// Combines the character, text size and typeface into a single cache key.
	private static int glyphCacheKey(final char c, final Paint paint) {
		final int textSize = (int) paint.getTextSize();
		final Typeface typeface = paint.getTypeface();
		// The character is shifted 15 bits and the truncated text size added, e.g. 'M' (77) at
		// 40.7px gives 77 * 32768 + 40 = 2,523,176; bold adds 4096 and monospace 8192.
		final int base = (c << 15) + textSize;
		// A paint without a typeface draws with the default one.
		if (typeface == null || typeface == Typeface.DEFAULT) {
			return base;
		}
		if (typeface == Typeface.DEFAULT_BOLD) {
			return base + 4096;
		}
		if (typeface == Typeface.MONOSPACE) {
			return base + 8192;
		}
		// Any other typeface gets no key (-1) and is measured without caching.
		return -1;
	}

	public static Typeface getIconTypeface(final Context context) {
		// Typeface.DEFAULT is what loadFontFromRaw returns on an IOException, so a failed load is
		// tried again on the next call.
		if (iconTypeface == null || iconTypeface == Typeface.DEFAULT) {
			iconTypeface = loadFontFromRaw(context, R.raw.yssdk_yahoo_search_sdk_font, "tmpicon.raw");
		}
		return iconTypeface;
	}

	// Copies the raw font to the cache dir, loads it from there and deletes the copy.
	private static Typeface loadFontFromRaw(final Context context, final int rawFontId, final String cacheFontFilename) {
		final InputStream stream = context.getResources().openRawResource(rawFontId);
		final String fontPath = context.getCacheDir().getAbsolutePath() + "/" + cacheFontFilename;
		FileOutputStream fostream = null;
		try {
			final byte[] buffer = new byte[stream.available()];
			fostream = new FileOutputStream(fontPath);

			// The loop copies in chunks of the buffer's size until read returns 0 or -1.
			int byteCount = 0;

			while ((byteCount = stream.read(buffer)) > 0) {
				fostream.write(buffer, 0, byteCount);
			}
			fostream.flush();

			final Typeface tmpFont = Typeface.createFromFile(fontPath);
			(new File(fontPath)).delete();
			return tmpFont;
		} catch (final IOException e) {
			return Typeface.DEFAULT;
		} finally {
			try {
				stream.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}

			if (fostream != null) {
				try {
					fostream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public static float getCharWidth(final Paint paint) {
		return cachedCharWidth(widthProbe, paint);
	}

	private static float cachedCharWidth(final char[] ch, final Paint paint) {
		final int key = glyphCacheKey(ch[0], paint);
		synchronized (widthCache) {
			final Float cached = key == -1 ? null : widthCache.get(key);
			if (cached != null) {
				return cached.floatValue();
			}
			paint.getTextBounds(ch, 0, 1, widthBounds);
			final float width = widthBounds.width();
			if (key != -1) {
				widthCache.put(key, width);
			}
			return width;
		}
	}

	public static float getDigitWidth(final Paint paint) {
		return cachedCharWidth(digitProbe, paint);
	}
}
