/*
 * Maps touch events on the record button to the fragment's static start and stop calls, so holding
 * the button records.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.MotionEvent;
import android.view.View;

/** Press to record, release (or a cancelled touch) to stop and send. */
final class RecordTouchListener implements View.OnTouchListener {
	final SoundRecorderFragment fragment;

	RecordTouchListener(SoundRecorderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoundRecorderFragment.startRecording(fragment);
		} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& fragment.recorder != null) {
			SoundRecorderFragment.stopRecording(fragment);
		}
		// Returning true consumes the down event, which is needed for the matching up or cancel
		// events to reach this listener.
		return true;
	}
}
