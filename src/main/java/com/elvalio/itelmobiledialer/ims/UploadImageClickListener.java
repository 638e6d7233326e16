package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Offers the camera apps and the gallery for a new profile picture. */
final class UploadImageClickListener implements View.OnClickListener {
	final IMSStatusFragment fragment;

	UploadImageClickListener(IMSStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		IMSStatusFragment.openImageChooser(fragment);
	}
}
