// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/** A cursor adapter. Each pair forwards both ways; a subclass overrides one name of each. */
public abstract class e extends CursorAdapter {
	public e(Context c, boolean autoRequery) { super(c, null, autoRequery); }

	/** swapCursor. */
	public Cursor b(Cursor c) { return swapCursor(c); }

	@Override public void bindView(View v, Context x, Cursor c) { a(v, x, c); }
	public void a(View v, Context x, Cursor c) { bindView(v, x, c); }
	@Override public View newView(Context x, Cursor c, ViewGroup p) { return a(x, c, p); }
	public View a(Context x, Cursor c, ViewGroup p) { return newView(x, c, p); }
}
