package com.rendalia.ime.keyboard.emoji;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class ExpContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.rendalia.ime.latin.exp";
	private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY;

	public static Uri buildContentUri(String path) {
		// The path is appended with no separator, so it must start with "/" to become the URI
		// path.
		return Uri.parse(CONTENT_AUTHORITY_SLASH + path);
	}

	public static final class ContentUriHelper {
		public static String buildUriString(Context context, String path) {
			return buildContentUri(path).toString();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String s,
			String[] as) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String s, String[] as) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		String str = uri.toString();
		if (str.endsWith(".png"))
			return "image/png";
		if (str.endsWith(".gif"))
			return "image/gif";
		if (str.endsWith(".jpg"))
			return "image/jpeg";
		if (str.endsWith(".webp"))
			return "image/webp";
		return "image/*";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		ParcelFileDescriptor frame = null;
		// The URI path is used directly as an absolute file system path.
		File file = new File(uri.getPath());
		try {
			// Returns null when the path is missing, is a directory, or cannot be opened.
			if (file.exists() && file.isFile()) {
				frame = ParcelFileDescriptor.open(file,
						ParcelFileDescriptor.MODE_READ_ONLY);
			}
		} catch (FileNotFoundException ffe) {
		}

		return frame;
	}

	@Override
	public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
		// The same list is returned for any URI, and mimeTypeFilter is not applied.
		String[] types = { "image/jpeg", "image/png", "image/gif",
				"image/webp", "image/*" };
		return types;
	}
}
