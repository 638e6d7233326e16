package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Decodes on the loader's thread, then runs again on the main thread to show the result. */
final class BitmapWorkerTask implements Runnable {
	final AsyncImageLoader loader;
	final String key;
	final ImageView view;
	final boolean forceReload;
	private Bitmap result;

	BitmapWorkerTask(AsyncImageLoader loader, String key, ImageView view, boolean forceReload) {
		this.loader = loader;
		this.key = key;
		this.view = view;
		this.forceReload = forceReload;
	}

	@Override
	public final void run() {
		if (result == null) {
			try {
				result = loader.decode(key, forceReload);
			} catch (Exception e) {
				return;
			}
			if (result != null) {
				loader.handler.post(this);
			}
		} else if (key.equals(view.getTag())) {
			// Unless the (recycled) view was given another key meanwhile.
			view.setImageBitmap(result);
		}
	}
}
