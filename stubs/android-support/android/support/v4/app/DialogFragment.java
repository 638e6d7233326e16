// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

/** Base of dialog fragments. Its host shows onCreateView's view in a plain Dialog. */
public class DialogFragment extends Fragment {
	/** Adds this without a container and commits. */
	public int show(FragmentTransaction t, String tag) { return host().show(t.t, tag); }
}
