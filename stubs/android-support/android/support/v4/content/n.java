// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** LocalBroadcastManager under its obfuscated names; the one instance of both. */
public class n extends LocalBroadcastManager {
	static n i;

	n(Context c) { super(c); }

	/** getInstance. A new application (as in each test) starts a new registry. */
	public static synchronized n a(Context c) {
		Context x = c.getApplicationContext();
		if (x == null)
			x = c;
		if (i == null || i.c != x)
			i = new n(x);
		return i;
	}
	/** registerReceiver. */
	public void a(BroadcastReceiver b, IntentFilter f) { registerReceiver(b, f); }
	/** unregisterReceiver. */
	public void a(BroadcastReceiver b) { unregisterReceiver(b); }
}
