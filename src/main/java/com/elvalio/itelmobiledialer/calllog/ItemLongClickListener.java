package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** Unhandled outside edit mode, so the list's context menu (delete) opens. */
final class ItemLongClickListener implements View.OnLongClickListener {
	final CallLogAdapter adapter;

	ItemLongClickListener(CallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		return adapter.fragment.editMode;
	}
}
