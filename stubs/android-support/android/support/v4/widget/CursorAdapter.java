// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

/** A cursor adapter. */
public abstract class CursorAdapter extends android.widget.CursorAdapter {
	public CursorAdapter(Context c, Cursor cursor, boolean autoRequery) { super(c, cursor, autoRequery); }
}
