package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** Tap on a row: in edit mode it toggles the row's box, otherwise the number is called back. */
final class ItemClickListener implements View.OnClickListener {
	final CallLogAdapter adapter;
	final String number;
	final CallLogViewHolder holder;

	ItemClickListener(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (adapter.fragment.editMode) {
			holder.selectBox.toggle();
		} else {
			CallLogFragment.passToRootActivity(adapter.fragment, number);
		}
	}
}
