package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Applies the dialer's call updates ("call_state" and "duration", see DialerService) to the screen.
 */
final class CallFrameBroadcastReceiver extends BroadcastReceiver {

	final CallFrameGUIActivity activity;

	CallFrameBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra("call_state");
		if ("ringing".equals(state)) {
			this.activity.statusView.setText(this.activity.getString(R.string.ringing));
		} else if ("connected".equals(state)) {
			this.activity.showCallingState();
			this.activity.statusView.setText("");
			this.activity.timerView.setText("00:00");
		} else if ("ended".equals(state)) {
			this.activity.finish();
		}
		if (intent.hasExtra("duration")) {
			long seconds = intent.getLongExtra("duration", 0);
			this.activity.timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			// One reading every 10 s; a network-error reading sets no visibility, so the text and
			// image are shown here too, with the bar.
			if (seconds % 10 == 0) {
				CallFrameGUIActivity.updateLinkQuality(this.activity);
				this.activity.linkQualityText.setVisibility(View.VISIBLE);
				this.activity.linkQualityImage.setVisibility(View.VISIBLE);
				this.activity.qualityBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
