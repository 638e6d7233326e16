/*
 * Applies the background resource captured at construction to the invite screen's registration
 * status image. As a Runnable it can be posted to the UI thread, the only thread allowed to change
 * views.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class SetStatusBackgroundRunnable implements Runnable {

	final InviteFriendsActivity activity;
	final int backgroundRes;

	SetStatusBackgroundRunnable(InviteFriendsActivity activity, int backgroundRes) {
		this.activity = activity;
		this.backgroundRes = backgroundRes;
	}

	@Override
	public final void run() {
		ImageView statusInfoImageView = (ImageView) activity.findViewById(R.id.registration_status);
		statusInfoImageView.setBackgroundResource(this.backgroundRes);
	}

}
