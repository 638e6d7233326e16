/*
 * The negative button of the status note dialog: it closes the dialog and saves nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/** Leaves the note as it was. */
final class StatusCancelClickListener implements DialogInterface.OnClickListener {
	final IMSStatusFragment fragment;

	StatusCancelClickListener(IMSStatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel dismisses the dialog and triggers any cancel listener it has, rather than a plain
		// dismiss.
		dialog.cancel();
	}
}
