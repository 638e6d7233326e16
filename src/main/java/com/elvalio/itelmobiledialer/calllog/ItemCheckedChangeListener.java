package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/** Keeps the selected ids in step with a row's box (in log_item, in the row holding the tag). */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CallLogAdapter adapter;

	ItemCheckedChangeListener(CallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		Long id = ((CallLogViewHolder) ((View) box.getParent().getParent()).getTag()).id;
		adapter.fragment.selectedIds.remove(id);
		if (checked) {
			adapter.fragment.selectedIds.add(id);
		} else {
			// Take action deletes the whole log while select-all is ticked.
			adapter.fragment.selectAllBox.setChecked(false);
		}
	}
}
