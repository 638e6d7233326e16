package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails off the main thread: an image file by its path, or a contact's photo by its
 * number, through a memory cache and a disk cache of scaled copies.
 */
public class AsyncImageLoader {
	final Context context;
	final int imageSize;
	final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Bitmap loadingImage;
	private ImageCacheParams params;
	LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
	volatile boolean exitTasksEarly;
	volatile boolean pauseWork;

	public AsyncImageLoader(Context context, int imageSize) {
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	public void setLoadingImage(Bitmap bitmap) {
		loadingImage = bitmap;
	}

	/** The manager would keep the caches over a configuration change; the params are enough here. */
	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		params = cacheParams;
	}

	public void initialize() {
		if (params != null) {
			params.diskCacheDir.mkdirs();
			// Counted in KB.
			memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memoryCacheSize)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return Math.max(1, value.getByteCount() / 1024);
				}
			};
		}
	}

	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
	}

	/** While set (during flings) the worker waits. */
	public void setPauseWork(boolean pause) {
		pauseWork = pause;
	}

	/** Disk entries are written as they are made: nothing is left to flush. */
	public void flushCache() {
	}

	public void closeCache() {
		executor.shutdownNow();
		memoryCache.evictAll();
	}

	/** forceReload skips both caches (a contact's new photo). */
	public void loadImage(String key, ImageView view, boolean forceReload) {
		Bitmap cached = forceReload ? null : memoryCache.get(key);
		view.setTag(key);
		view.setImageBitmap(cached != null ? cached : loadingImage);
		if (cached == null && !executor.isShutdown()) {
			executor.execute(new BitmapWorkerTask(this, key, view, forceReload));
		}
	}

	/** On the worker thread; null when there is no picture. */
	final Bitmap decode(String key, boolean forceReload) throws Exception {
		while (pauseWork && !exitTasksEarly) {
			Thread.sleep(50);
		}
		if (exitTasksEarly) {
			return null;
		}
		File cached = params == null ? null : new File(params.diskCacheDir, Integer.toHexString(key.hashCode()) + "_" + imageSize);
		Bitmap bitmap = cached != null && !forceReload && cached.exists() ? BitmapFactory.decodeFile(cached.getPath())
				: key.startsWith("/") ? decodeScaled(key) : ContactHelper.getContactPhoto(context, key);
		if (bitmap != null && cached != null && !cached.exists()) {
			FileOutputStream out = new FileOutputStream(cached);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	// The largest power-of-two step that keeps the short side at least imageSize.
	private Bitmap decodeScaled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= imageSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
