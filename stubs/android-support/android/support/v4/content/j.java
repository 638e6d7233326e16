// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.content;

import android.content.Context;

/** A loader under another name. */
public abstract class j extends Loader {
	public j(Context c) { super(c); }
}
