package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** Select-all box: checks or clears every loaded row; take action then deletes every missed call. */
final class MissedSelectAllListener implements View.OnClickListener {
	final MissedCallLogFragment fragment;

	MissedSelectAllListener(MissedCallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectedIds.clear();
		// _id is the cursor's first column.
		for (int i = 0; fragment.selectAllBox.isChecked() && fragment.cursor.moveToPosition(i); i++) {
			fragment.selectedIds.add(fragment.cursor.getLong(0));
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
