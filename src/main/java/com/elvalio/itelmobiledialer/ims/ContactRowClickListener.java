/*
 * A tap anywhere on a people-picker row toggles that row's checkbox. The checkbox's own change
 * listener then updates the adapter's selection.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** A tap anywhere on the row toggles its checkbox. */
final class ContactRowClickListener implements View.OnClickListener {
	final IMSContactSelectionAdapter adapter;
	final ContactItemHolder holder;

	ContactRowClickListener(IMSContactSelectionAdapter adapter, ContactItemHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.selectCheckBox.toggle();
	}
}
