package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the adapter's checked ids. The id comes from the holder on the box's row. A recycled row
 * fires its old listener on setChecked, so adding and removing must be idempotent.
 */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ContactsAdapter adapter;

	ContactCheckListener(ContactsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton box, boolean checked) {
		Long id = Long.valueOf(((ContactViewHolder) ((View) box.getParent()).getTag()).contactId);
		adapter.selectedIds.remove(id);
		if (checked) {
			adapter.selectedIds.add(id);
		}
	}
}
