// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process. There is one instance, made by getInstance.
 * Receivers get intents their filter matches, later, on the main thread.
 */
public class LocalBroadcastManager {
	final Context c;
	final Handler h = new Handler(Looper.getMainLooper());
	final List<Object[]> r = new ArrayList<>(); // {receiver, filter}

	static LocalBroadcastManager i;

	LocalBroadcastManager(Context c) { this.c = c; }

	/** A new application (as in each test) starts a new registry. */
	public static synchronized LocalBroadcastManager getInstance(Context c) {
		Context x = c.getApplicationContext();
		if (x == null)
			x = c;
		if (i == null || i.c != x)
			i = new LocalBroadcastManager(x);
		return i;
	}

	/** A null receiver is ignored. */
	public void registerReceiver(BroadcastReceiver b, IntentFilter f) {
		if (b != null)
			synchronized (r) { r.add(new Object[] {b, f}); }
	}
	public void unregisterReceiver(BroadcastReceiver b) {
		synchronized (r) { r.removeIf(e -> e[0] == b); }
	}
	public boolean sendBroadcast(final Intent i) {
		final List<Object[]> t = new ArrayList<>();
		synchronized (r) {
			for (Object[] e : r)
				if (((IntentFilter) e[1]).match(i.getAction(), i.resolveTypeIfNeeded(c.getContentResolver()),
						i.getScheme(), i.getData(), i.getCategories(), "LocalBroadcastManager") >= 0)
					t.add(e);
		}
		if (t.isEmpty())
			return false;
		h.post(() -> {
			for (Object[] e : t) {
				boolean live;
				synchronized (r) { live = r.contains(e); }
				if (live) // not unregistered meanwhile
					((BroadcastReceiver) e[0]).onReceive(c, i);
			}
		});
		return true;
	}
}
