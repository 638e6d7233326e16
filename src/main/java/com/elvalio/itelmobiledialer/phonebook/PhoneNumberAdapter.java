package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

/**
 * A contact's numbers. Choosing one keeps it as the number to call, text or chat and opens those
 * options; the list is marked unclickable until Back closes them again.
 */
class PhoneNumberAdapter extends ArrayAdapter implements View.OnClickListener {
	final ShowDetailsActivity owner;

	PhoneNumberAdapter(ShowDetailsActivity owner, Context context, ArrayList numbers) {
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.setTag(getItem(position));
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View row) {
		showOptions((ListView) row.getParent(), (String) row.getTag());
	}

	/** The options sit beside the number list in the same layout. */
	final void showOptions(View list, String number) {
		setNumber(number);
		((View) list.getParent()).findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		list.setClickable(false);
	}

	void setNumber(String number) {
		owner.phoneNumber = number;
	}
}
