package com.elvalio.itelmobiledialer.ims;

/** The share grid's choice: 0 photo, 1 video, 2 gallery, 3 file chooser (MultimediaGridAdapter order). */
public interface OnOptionClickedListener {
	void onAttachmentSelected(int clickedId);
}
