/*
 * A Runnable posted by CallLogAdapter.bindView that sets a row's contact picture. It looks each
 * number up once and serves repeats from the adapter's imageCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** Runnable to fetch contact picture for call log entries. */
final class CallLogImageTask implements Runnable {
	
	final CallLogAdapter adapter;
	final String number;
	final CallLogViewHolder holder;
	
	CallLogImageTask(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public void run() {
		Bitmap contactImage;
		
		// Uses containsKey rather than a null test, so a number with no picture is cached as null
		// and not queried again.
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
