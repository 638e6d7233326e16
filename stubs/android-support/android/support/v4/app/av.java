// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.support.v4.content.Loader;
import android.support.v4.content.j;

/**
 * Loader callbacks under their obfuscated names. Each pair forwards both ways; an implementer
 * overrides one name of each. Those that override the j names get only loaders from a_, which are j.
 */
public interface av extends LoaderManager.LoaderCallbacks {
	/** onCreateLoader. */
	default Loader a_(int id) { return onCreateLoader(id); }
	@Override default Loader onCreateLoader(int id) { return a_(id); }
	/** onLoadFinished. */
	default void a(j loader, Object data) { onLoadFinished(loader, data); }
	@Override default void onLoadFinished(Loader loader, Object data) { a((j) loader, data); }
	/** onLoaderReset. */
	default void a(j loader) { onLoaderReset(loader); }
	@Override default void onLoaderReset(Loader loader) { a((j) loader); }
}
