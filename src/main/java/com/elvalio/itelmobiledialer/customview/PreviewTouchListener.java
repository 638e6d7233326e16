/*
 * Sends each touch on the preview both to a gesture detector and to its own drag handling. On a
 * down it stores the gap between the view's position and the finger's raw screen point. On each
 * move it puts the view at the finger plus that gap, kept inside the container, so the grab point
 * stays under the finger. Taps recognised by the detector go to the activity.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Touch on the local preview: dragging moves it inside the container, a double tap switches it
 * between the medium and small sizes, a single tap works as a tap on the screen.
 */
public class PreviewTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	final VideoCallFrameActivity activity;
	final SurfaceView preview;
	final RelativeLayout container;
	final GestureDetector detector;
	float offsetX;
	float offsetY;

	public PreviewTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview,
			RelativeLayout container) {
		this.activity = activity;
		this.preview = preview;
		this.container = container;
		detector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector sees every event first, so taps are still recognised while down and move
		// also drive the drag.
		detector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			offsetX = preview.getX() - event.getRawX();
			offsetY = preview.getY() - event.getRawY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Clamped to the range 0 to container width minus preview width: for a container of
			// 1080 and a preview of 300, a target of 900 becomes 780; a preview wider than its
			// container goes to 0.
			float x = Math.max(0, Math.min(event.getRawX() + offsetX, container.getWidth() - preview.getWidth()));
			float y = Math.max(0, Math.min(event.getRawY() + offsetY, container.getHeight() - preview.getHeight()));
			preview.setX(x);
			preview.setY(y);
		}
		// Returning true keeps the later move and up events coming here.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if ("MEDIUM".equals(activity.cameraSizeMode))
			activity.setSmallPreview();
		else
			activity.setMediumPreview();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		activity.toggleControls();
		return true;
	}
}
