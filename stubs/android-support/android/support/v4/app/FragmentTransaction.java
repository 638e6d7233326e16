// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

/** A fragment transaction over a framework one. */
public class FragmentTransaction {
	final android.app.FragmentTransaction t;

	FragmentTransaction(android.app.FragmentTransaction t) { this.t = t; }

	public FragmentTransaction add(int container, Fragment f) { t.add(container, f.host()); return this; }
	public FragmentTransaction replace(int container, Fragment f, String tag) { t.replace(container, f.host(), tag); return this; }
	public FragmentTransaction remove(Fragment f) { t.remove(f.f); return this; }
	public FragmentTransaction addToBackStack(String name) { t.addToBackStack(name); return this; }
	public int commit() { return t.commit(); }
}
