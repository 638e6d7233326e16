// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

/** The support loader manager over a framework one. */
public class LoaderManager {
	final android.app.LoaderManager m;

	LoaderManager(android.app.LoaderManager m) { this.m = m; }

	public interface LoaderCallbacks {
		Loader onCreateLoader(int id, Bundle args);
		void onLoadFinished(Loader loader, Object data);
		void onLoaderReset(Loader loader);
	}

	public Loader initLoader(int id, Bundle args, LoaderCallbacks c) { return (Loader) m.initLoader(id, args, w(c)); }
	public Loader restartLoader(int id, Bundle args, LoaderCallbacks c) { return (Loader) m.restartLoader(id, args, w(c)); }

	static android.app.LoaderManager.LoaderCallbacks w(final LoaderCallbacks c) {
		return new android.app.LoaderManager.LoaderCallbacks() {
			public android.content.Loader onCreateLoader(int id, Bundle b) { return c.onCreateLoader(id, b); }
			public void onLoadFinished(android.content.Loader l, Object d) { c.onLoadFinished((Loader) l, d); }
			public void onLoaderReset(android.content.Loader l) { c.onLoaderReset((Loader) l); }
		};
	}
}
