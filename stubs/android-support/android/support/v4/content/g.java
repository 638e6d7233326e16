// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** A cursor loader: queries the content resolver and reloads when the data changes. */
public class g extends j {
	final Uri u;
	final String[] p;
	final String s, o;
	final ForceLoadContentObserver w = new ForceLoadContentObserver(); // made here: it needs a looper

	public g(Context c, Uri uri, String[] projection, String selection, String sortOrder) {
		super(c);
		u = uri;
		p = projection;
		s = selection;
		o = sortOrder;
	}

	@Override public Object loadInBackground() {
		Cursor c = getContext().getContentResolver().query(u, p, s, null, o);
		if (c != null) {
			c.getCount();
			c.registerContentObserver(w);
		}
		return c;
	}
}
