package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Paths behind the Uris pickers return. */
public final class FileChooserUtil {

	private FileChooserUtil() {
	}

	/** file:// gives its path, content:// its "_data" column; null when neither resolves. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
				}
			} catch (RuntimeException e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** True for a path on this phone, false for a remote URL. */
	public static boolean isLocal(String path) {
		return path != null && !path.startsWith("http://") && !path.startsWith("https://");
	}
}
