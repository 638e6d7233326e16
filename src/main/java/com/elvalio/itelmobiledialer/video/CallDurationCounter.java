package com.elvalio.itelmobiledialer.video;

import android.os.CountDownTimer;

/**
 * Counts the call up, once a second, as mm:ss in timerView. It never finishes by itself;
 * onDestroy cancels it.
 */
final class CallDurationCounter extends CountDownTimer {
	final VideoCallFrameActivity activity;

	CallDurationCounter(VideoCallFrameActivity activity) {
		super(Long.MAX_VALUE / 2, 1000);
		this.activity = activity;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		long seconds = (Long.MAX_VALUE / 2 - millisUntilFinished) / 1000;
		activity.timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	public final void onFinish() {
	}
}
