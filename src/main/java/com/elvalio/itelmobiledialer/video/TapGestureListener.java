package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap on the screen shows the controls, or keeps them up 5000 ms longer.
 */
final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
	final VideoCallFrameActivity activity;

	TapGestureListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		activity.toggleControls();
		return true;
	}
}
