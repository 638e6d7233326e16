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
 * number. Results stay in a memory cache (ImageCacheParams.memoryCacheSize KB) and in a disk cache
 * of scaled copies; the view shows the loading image meanwhile.
 */
public class AsyncImageLoader {
	final Context context;
	final int imageSize;
	final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Object pauseLock = new Object();
	private Bitmap loadingImage;
	private ImageCacheParams params;
	LruCache<String, Bitmap> memoryCache;
	volatile boolean exitTasksEarly;
	private boolean pauseWork;

	public AsyncImageLoader(Context context, int imageSize) {
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
	}

	public void setLoadingImage(Bitmap bitmap) {
		loadingImage = bitmap;
	}

	/** The manager would keep the cache over a configuration change; here the params are enough. */
	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		params = cacheParams;
	}

	public void initialize() {
		memoryCache = new LruCache<String, Bitmap>(params == null ? 4096 : Math.max(1, params.memoryCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
		if (params != null) {
			params.diskCacheDir.mkdirs();
		}
	}

	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
	}

	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	/** Disk entries are written as they are made; nothing waits to be flushed. */
	public void flushCache() {
	}

	public void closeCache() {
		executor.shutdownNow();
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	/** forceReload skips both caches (a contact's new photo). */
	public void loadImage(String key, ImageView view, boolean forceReload) {
		Bitmap cached = forceReload || memoryCache == null ? null : memoryCache.get(key);
		view.setTag(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageBitmap(loadingImage);
		if (!executor.isShutdown()) {
			executor.execute(new BitmapWorkerTask(this, key, view, forceReload));
		}
	}

	final void waitWhilePaused() throws InterruptedException {
		synchronized (pauseLock) {
			while (pauseWork && !exitTasksEarly) {
				pauseLock.wait();
			}
		}
	}

	/** On the worker thread. */
	final Bitmap decode(String key, boolean forceReload) throws Exception {
		File cached = params == null ? null : new File(params.diskCacheDir, Integer.toHexString(key.hashCode()) + "_" + imageSize);
		if (cached != null && !forceReload && cached.exists()) {
			return BitmapFactory.decodeFile(cached.getPath());
		}
		Bitmap bitmap = key.startsWith("/") ? decodeScaled(key) : ContactHelper.getContactPhoto(context, key);
		if (bitmap != null && cached != null) {
			FileOutputStream out = new FileOutputStream(cached);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		if (bitmap != null && memoryCache != null) {
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	// A power-of-two sample size keeps the decoded image at least imageSize on its short side.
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
