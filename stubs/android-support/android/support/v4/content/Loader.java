// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.content;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * A loader on the framework's AsyncTaskLoader: subclasses give loadInBackground. It keeps its last
 * result, hands it again on restart, and closes cursors it no longer hands out.
 */
public abstract class Loader extends AsyncTaskLoader {
	Object r;

	public Loader(Context c) { super(c); }

	/** getId. */
	public int j() { return getId(); }

	static void close(Object o) {
		if (o instanceof Cursor)
			((Cursor) o).close();
	}

	@Override public void deliverResult(Object o) {
		if (isReset()) {
			close(o);
			return;
		}
		Object p = r;
		r = o;
		if (isStarted())
			super.deliverResult(o);
		if (p != o)
			close(p);
	}
	@Override protected void onStartLoading() {
		if (r != null)
			deliverResult(r);
		if (takeContentChanged() || r == null)
			forceLoad();
	}
	@Override protected void onStopLoading() { cancelLoad(); }
	@Override public void onCanceled(Object o) { close(o); }
	@Override protected void onReset() {
		onStopLoading();
		close(r);
		r = null;
	}
}
