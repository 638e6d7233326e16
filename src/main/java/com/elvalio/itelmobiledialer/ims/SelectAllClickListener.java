package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/** Ticks every loaded row, or none; with the box checked the delete takes all messages. */
final class SelectAllClickListener implements View.OnClickListener {
	final IMSHistoryFragment fragment;

	SelectAllClickListener(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.selectedIds.clear();
		Cursor c = fragment.cursor;
		if (fragment.selectAllCheckBox.isChecked() && c != null) {
			for (int i = 0; c.moveToPosition(i); i++) {
				String groupId = c.getString(c.getColumnIndex("groupid"));
				fragment.selectedIds.add(groupId == null ? c.getString(c.getColumnIndex("number")) : groupId);
			}
		}
		fragment.historyAdapter.notifyDataSetChanged();
	}
}
