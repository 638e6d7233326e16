package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the fragment's selectedIds in step with a row's box: the group id for groups, the number
 * for one-to-one chats. The row's holder names it, not the id given here, because binding a
 * reused row sets its box while the listener of the row before is still on it.
 */
final class HistoryItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final IMSHistoryAdapter adapter;

	HistoryItemCheckedChangeListener(IMSHistoryAdapter adapter, String groupId) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		View row = box;
		while (!(row.getTag() instanceof HistoryItemHolder)) {
			row = (View) row.getParent();
		}
		HistoryItemHolder holder = (HistoryItemHolder) row.getTag();
		String key = holder.groupId == null ? holder.number : holder.groupId;
		adapter.owner.selectedIds.remove(key);
		if (checked) {
			adapter.owner.selectedIds.add(key);
		}
	}
}
