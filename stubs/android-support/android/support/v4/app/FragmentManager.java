// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

/** The support fragment manager over a framework one. */
public class FragmentManager {
	final android.app.FragmentManager m;

	FragmentManager(android.app.FragmentManager m) { this.m = m; }

	static Fragment o(android.app.Fragment f) { return f instanceof Fragment.H ? ((Fragment.H) f).o : null; }

	public FragmentTransaction beginTransaction() { return new FragmentTransaction(m.beginTransaction()); }
	public Fragment findFragmentByTag(String tag) { return o(m.findFragmentByTag(tag)); }
	public Fragment findFragmentById(int id) { return o(m.findFragmentById(id)); }
}
