/*
 * Tells whether the running platform's API level, from Build.VERSION.SDK_INT, is 8 or more.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class StorageUtil {

	private StorageUtil() {
	}

	/** Environment.getExternalStoragePublicDirectory exists from API 8. */
	public static boolean hasPublicStorageDirectory() {
		return Build.VERSION.SDK_INT >= 8;
	}
}
