package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/** Sizes and place of AsyncImageLoader's caches. */
public class ImageCacheParams {
	/** In KB. */
	public int memoryCacheSize = 4096;
	public final File diskCacheDir;

	public ImageCacheParams(Context context, String diskCacheDirName) {
		diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
	}
}
