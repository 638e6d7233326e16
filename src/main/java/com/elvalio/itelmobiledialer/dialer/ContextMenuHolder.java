package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * Long press on the number field: the copy/paste dialog.
 */
final class ContextMenuHolder implements View.OnLongClickListener {

	final ITelMobileDialerGUI activity;

	ContextMenuHolder(ITelMobileDialerGUI dialerGUI) {
		activity = dialerGUI;
	}

	@Override
	public final boolean onLongClick(View v) {
		// An embedded tab has no window token of its own, so the dialog is built on the group.
		Activity owner = activity.getParent() != null ? activity.getParent() : activity;
		activity.dialog = new Dialog(owner);
		activity.dialog.setTitle(R.string.edit_number);
		activity.dialog.setContentView(R.layout.copy_paste_dialog);
		activity.dialog.findViewById(R.id.copy).setOnClickListener(new CopyClickListener(this));
		activity.dialog.findViewById(R.id.paste).setOnClickListener(new PasteClickListener(this));
		activity.dialog.show();
		return true;
	}
}
