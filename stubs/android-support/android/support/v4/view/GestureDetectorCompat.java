// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorCompat {
	final GestureDetector d;

	public GestureDetectorCompat(Context c, GestureDetector.OnGestureListener l) { d = new GestureDetector(c, l); }

	public boolean onTouchEvent(MotionEvent e) { return d.onTouchEvent(e); }
}
