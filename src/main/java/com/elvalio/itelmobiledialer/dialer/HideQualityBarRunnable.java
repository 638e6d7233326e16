package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Runs shortly after the user ended or declined the call: the bar goes and the screen closes,
 * whether or not the dialer's "ended" has come yet.
 */
final class HideQualityBarRunnable implements Runnable {

	final CallFrameGUIActivity activity;

	HideQualityBarRunnable(CallFrameGUIActivity activity, byte marker) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.qualityBar.setVisibility(View.GONE);
		this.activity.finish();
	}
}
