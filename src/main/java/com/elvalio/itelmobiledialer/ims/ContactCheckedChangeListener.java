package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/** Keeps the adapter's selectedNumbers in step with the row's checkbox, each number once. */
final class ContactCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final IMSContactSelectionAdapter adapter;
	final String number;

	ContactCheckedChangeListener(IMSContactSelectionAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		adapter.selectedNumbers.remove(number);
		if (isChecked) {
			adapter.selectedNumbers.add(number);
		}
	}
}
