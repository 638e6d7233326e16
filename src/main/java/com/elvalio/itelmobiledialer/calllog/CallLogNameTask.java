/*
 * A Runnable posted by CallLogAdapter.bindView that writes a contact name into a row. It looks
 * each number up once and reuses the adapter's nameCache afterwards.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Runnable to fetch contact name for call log entries. */
final class CallLogNameTask implements Runnable {
	
	final CallLogAdapter adapter;
	final String number;
	final CallLogViewHolder holder;
	
	CallLogNameTask(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}	

	@Override
	public void run() {

		String contactName; 
		
		// Uses containsKey, so a cached null or empty name also skips the contact query.
		if(!(adapter.nameCache.containsKey(number))) {
			contactName = ContactHelper.getContactName(adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, contactName);
		} else {
			contactName = (String) adapter.nameCache.get(number);
		}

		// A null or empty name puts the number in the name field and the unknown label in the
		// number field. A found name shows above the number.
		if(contactName == null || contactName.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		} else {
			holder.nameText.setText(contactName);
			holder.numberText.setText(number);
		}
	}
}
