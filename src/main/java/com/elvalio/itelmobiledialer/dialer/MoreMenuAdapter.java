/*
 * Fills a grid of square menu tiles from a list of MenuItem2 entries, sizing each tile from the
 * activity's itemSize and reusing views through a MenuItemViewHolder tag. Every getView call
 * refreshes the icon, label and menu id and attaches a new click listener to the icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

final class MoreMenuAdapter extends BaseAdapter {

	final MorePageActivity activity;
	/**
	 * Each element must be a MenuItem2, because getMenuItem casts it without a check.
	 */
	private ArrayList items;

	@Override
	public final Object getItem(int position) {
		return getMenuItem(position);
	}

	public MoreMenuAdapter(MorePageActivity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	private MenuItem2 getMenuItem(int position) {
		return (MenuItem2) items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		MenuItemViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.morepage_item_layout, null);
			// Each tile is itemSize by itemSize pixels, so the grid cells stay square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(activity.itemSize, activity.itemSize));

			holder = new MenuItemViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.menu_icon_text);

			holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);

			// The icon's side is itemSize minus half of itemSize, which rounds up for odd sizes:
			// 101 gives 101 - 50 = 51.
			int iconWidth = activity.itemSize - (activity.itemSize / 2);
			holder.icon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));

			convertView.setTag(holder);
		} else {
			holder = (MenuItemViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(getMenuItem(position).icon);
		holder.label.setText(getMenuItem(position).title);
		// The holder is updated on every call, including for reused views, so a recycled tile
		// carries the id of the item it now shows.
		holder.menuId = getMenuItem(position).id;

		holder.icon.setOnClickListener(new MenuIconClickListener(this));

		return convertView;
	}

}
