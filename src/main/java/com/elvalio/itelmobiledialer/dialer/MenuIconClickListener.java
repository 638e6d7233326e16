package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

/**
 * Opens the screen of the tapped More page icon. The icon's parent is the cell, whose tag holds
 * the item's id.
 */
final class MenuIconClickListener implements View.OnClickListener {

	final MoreMenuAdapter adapter;

	MenuIconClickListener(MoreMenuAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		MenuItemViewHolder holder = (MenuItemViewHolder) ((View) v.getParent()).getTag();
		adapter.activity.startActivity(new Intent(adapter.activity, holder.menuId));
	}
}
