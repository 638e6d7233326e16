/*
 * A Runnable that writes a contact name into a ContactViewHolder. It queries ContactHelper only
 * for numbers absent from the adapter's nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Runnable used to fetch the contact name and display it in the list. */
final class ContactNameTask implements Runnable {
	
	final CallLogAdapterBase adapter;
	final String number;
	final ContactViewHolder holder;
	
	ContactNameTask(CallLogAdapterBase adapter, String number, ContactViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public void run() {
		String contactName; 
		
		// A stored null counts as a hit, so a number without a contact is queried only once.
		if(!(adapter.nameCache.containsKey(number))) {
			contactName = ContactHelper.getContactName(adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, contactName);
		} else {
			contactName = (String) adapter.nameCache.get(number);
		}

		// A null or empty name shows the number in the name field and the unknown label beneath
		// it. Otherwise the name and number are shown in their own fields.
		if(contactName == null || contactName.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		} else {
			holder.nameText.setText(contactName);
			holder.numberText.setText(number);
		}
	}
}
