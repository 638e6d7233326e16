/*
 * Links the speaker gain bar to playback. Seek bar progress counts from 0, but the level counts
 * from 1. Each change clears the bar's label highlight, marks the label for the new level, and
 * writes that level to RtpAudio.outLevel.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.media.RtpAudio;

/**
 * The speaker gain bar: level = progress + 1, highlighted in its labels and applied to the audio.
 */
final class OutControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final CallFrameGUIActivity activity;

	OutControlSeekBarListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Cleared first so only the label for the new level stays marked.
		CallFrameGUIActivity.resetSeekBarLabel(this.activity, bar);
		CallFrameGUIActivity.highlightSeekBarLabel(this.activity, bar, progress + 1);
		// Also runs when the code moves the bar, because fromUser is ignored. Progress 0 gives
		// level 1, and progress 4 gives level 5.
		RtpAudio.outLevel = progress + 1;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
