/*
 * Passes the position of the tapped grid cell to the fragment's option listener as the chosen
 * attachment kind, in the order OnOptionClickedListener lists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SharingClickListener implements View.OnClickListener {
	final MultimediaGridAdapter adapter;
	final int position;

	SharingClickListener(MultimediaGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.optionListener.onAttachmentSelected(position);
	}
}
