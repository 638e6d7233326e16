// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** A cursor loader: queries the content resolver and reloads when the data changes. */
public class CursorLoader extends Loader {
	Uri u;
	String[] p, a;
	String s, o;
	final ForceLoadContentObserver w = new ForceLoadContentObserver(); // made here: it needs a looper

	/** For subclasses that give their own loadInBackground. */
	public CursorLoader(Context c) { super(c); }

	public CursorLoader(Context c, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		super(c);
		u = uri;
		p = projection;
		s = selection;
		a = selectionArgs;
		o = sortOrder;
	}

	@Override public Cursor loadInBackground() {
		Cursor c = getContext().getContentResolver().query(u, p, s, a, o);
		if (c != null) {
			c.getCount();
			c.registerContentObserver(w);
		}
		return c;
	}
}
