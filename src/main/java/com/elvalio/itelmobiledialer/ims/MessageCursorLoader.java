package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * The open chat's last currentPage * 50 messages, oldest first. Loading them marks them read, and
 * any later change to the messages (arrival, delivery status, delete) loads them again.
 */
final class MessageCursorLoader extends android.support.v4.content.CursorLoader {
	final SendMessageActivity owner;
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	MessageCursorLoader(SendMessageActivity owner, Context context) {
		super(context);
		this.owner = owner;
		context.getContentResolver().registerContentObserver(CallLogManager.MESSAGES_URI, false, observer);
	}

	@Override
	public final Cursor loadInBackground() {
		CallLogManager store = owner.callLogManager;
		store.markRead(SendMessageActivity.remoteNumber, SendMessageActivity.groupId);
		Cursor cursor = store.getMessages(SendMessageActivity.remoteNumber, SendMessageActivity.groupId, owner.currentPage * 50);
		owner.currentCount = cursor.getCount();
		return cursor;
	}

	@Override
	protected final void onReset() {
		super.onReset();
		getContext().getContentResolver().unregisterContentObserver(observer);
	}
}
