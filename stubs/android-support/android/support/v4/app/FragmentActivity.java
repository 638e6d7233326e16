// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.app.Activity;

/** An activity hosting support fragments, on the framework's fragment and loader managers. */
public class FragmentActivity extends Activity {
	FragmentManager m;
	LoaderManager l;

	public FragmentManager getSupportFragmentManager() {
		if (m == null)
			m = new FragmentManager(getFragmentManager());
		return m;
	}
	public LoaderManager getSupportLoaderManager() {
		if (l == null)
			l = new LoaderManager(getLoaderManager());
		return l;
	}

	/** Pops the fragment back stack first, as the real one does (Robolectric's Activity would only finish). */
	@Override public void onBackPressed() {
		android.app.FragmentManager f = getFragmentManager();
		if (f.isStateSaved() || !f.popBackStackImmediate())
			super.onBackPressed();
	}
}
