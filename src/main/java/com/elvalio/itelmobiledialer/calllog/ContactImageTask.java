/*
 * A Runnable that sets a ContactViewHolder's picture for a phone number. It reuses the imageCache
 * and fragment of the CallLogAdapterBase it was given, so each number is queried once.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Runnable used to fetch the contact picture in call log entries. */
final class ContactImageTask implements Runnable {
	
	final CallLogAdapterBase adapter;
	final String number;
	final ContactViewHolder holder;
	
	ContactImageTask(CallLogAdapterBase adapter, String number, ContactViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public void run() {
		Bitmap contactImage;
		
		// Uses containsKey, so a number without a picture is stored as null and its lookup is not
		// repeated.
		if(!adapter.imageCache.containsKey(number)) {
			contactImage = ContactHelper.getContactImage(adapter.fragment.getActivity(), number);
			adapter.imageCache.put(number, contactImage);
		} else {
			contactImage = (Bitmap) adapter.imageCache.get(number);
		}

		// A null bitmap means no picture, so the placeholder drawable is shown.
		if(contactImage == null) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(contactImage);
		}
	}
}
