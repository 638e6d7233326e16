// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

/** The fragment transaction under its obfuscated names. */
public class aj extends FragmentTransaction {
	aj(android.app.FragmentTransaction t) { super(t); }

	/** replace. */
	public aj b(int container, Fragment f, String tag) { replace(container, f, tag); return this; }
	/** commit. */
	public int b() { return commit(); }
	/** remove. */
	public aj b(Fragment f) { t.remove(f.f); return this; }
	/** addToBackStack. */
	public aj a(String name) { addToBackStack(name); return this; }
}
