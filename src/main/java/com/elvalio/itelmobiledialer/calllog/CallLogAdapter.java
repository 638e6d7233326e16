/*
 * Fills call-log list rows for CallLogFragment, reading and writing that fragment's
 * package-visible state. newView inflates a row and caches its child views in a CallLogViewHolder
 * tag. bindView then fills the row, adds a day heading where the date changes, and pages in more
 * rows by restarting the fragment's loader when the last loaded row is bound. Contact name and
 * picture come from posted tasks that share the two caches below.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogAdapter extends CursorAdapter {

	final CallLogFragment fragment;
	/**
	 * Maps phone number to contact name. Null values are stored too, so a number with no contact
	 * is not looked up again.
	 */
	HashMap nameCache;
	HashMap imageCache;

	/**
	 * Starts with no cursor, so the list stays empty until the fragment's onLoadFinished swaps one
	 * in.
	 */
	public CallLogAdapter(CallLogFragment fragment) {
		
		// The Last parameter is for Auto Requery.
		
		super(fragment.getActivity(), null, false);
		nameCache = new HashMap();
		imageCache = new HashMap();
		this.fragment = fragment;
	}
	
	/* 
	 * The call log is broken into different headers. Checks to see if the current item is on a 
	 * transition to another header
	 * */
	private static boolean isNewDateHeader(Cursor c) {
		
		int tmpPosition = c.getPosition();
		DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");

		String currentDate = dateFormat.format(Long.valueOf(c.getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE))));
		String previousDate = "";

		// On the first row, moveToPosition(-1) fails, previousDate stays empty and a header is
		// reported. Otherwise calls on the same calendar day format alike, and only the first of
		// them gets a header.
		if (c.moveToPosition(tmpPosition - 1)) {
			previousDate = dateFormat.format(Long.valueOf(c.getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE))));
		}

		// Moves back to the row bindView reads from. A failed move leaves the cursor before the
		// first row, so this step is needed in both cases.
		c.moveToPosition(tmpPosition);
		return previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate);
	}	
	
	/*
	 * Binding view to list item
	 * ViewHolder pattern is used to avoid expensive findViewById calls
	 * */
	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		if(c == null) {
			return;
		}
		
		CallLogViewHolder cvh = (CallLogViewHolder) v.getTag();
		cvh.isNewHeader = isNewDateHeader(c);

		// save it to be reused for restoring the list position after refreshing
		fragment.savedPosition = fragment.listView.getFirstVisiblePosition();
		// savedTop is the pixel offset of the first visible child, or 0 while the list has no
		// children. onLoadFinished passes both values to setSelectionFromTop after the next page
		// arrives.
		View v1 = fragment.listView.getChildAt(0);
		fragment.savedTop = (v1 == null) ? 0 : v1.getTop();
		
		if (fragment.editMode) {
			cvh.selectBox.setVisibility(View.VISIBLE);
		} else {
			cvh.selectBox.setVisibility(View.GONE);
			cvh.selectBox.setChecked(false);
		}

		// reached the last loaded item
		if (c.getPosition() == fragment.itemCount - 1) {

			// onLoadFinished sets countUnchanged when a load returns as many rows as the one
			// before, which stops further restarts. restartLoader calls the fragment's
			// onCreateLoader again and delivers the result to onLoadFinished.
			if (!fragment.countUnchanged) {
				fragment.getLoaderManager().restartLoader(0, null, fragment);
			}
		}

		if (cvh.isNewHeader) {
			cvh.headerSpec.setVisibility(View.VISIBLE);
			DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");

			String currentDate = dateFormat.format(new Date(c.getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE))));
			String todayFormattedDate = dateFormat.format(new Date());
			// Subtracting 86400000 ms, one day, gives yesterday. The day-only format makes any
			// time on that day compare equal.
			String yesterdayFormattedDate = dateFormat.format(new Date(System.currentTimeMillis() - 86400000));

			if (currentDate.equals(todayFormattedDate)) {
				currentDate = fragment.getString(R.string.today);
			} else if (currentDate.equals(yesterdayFormattedDate)) {
				currentDate = fragment.getString(R.string.yesterday);
			}
			cvh.headerText.setText(currentDate);
		} else {
			cvh.headerSpec.setVisibility(View.GONE);
		}

		String callPhoneNumber = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
		String duration = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DURATION));
		int callType = c.getInt(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));
		long callDate = c.getLong(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
		cvh.id = c.getLong(c.getColumnIndex(android.provider.CallLog.Calls._ID));
		
		if(fragment.selectedIds.contains(cvh.id)) {
			cvh.selectBox.setChecked(true);
		} else {
			cvh.selectBox.setChecked(false);
		}
		
		cvh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(callDate)));
		if (callType == android.provider.CallLog.Calls.INCOMING_TYPE) {
			cvh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
		}
		else if (callType == 0) {
			cvh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
		}
		else if (callType == 2) {
			cvh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
		}
		else if (callType == 3) {
			cvh.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
		}
		
		// post tasks that fetch the contact name and picture and write them to the list item
		fragment.handler.post(new CallLogNameTask(this, callPhoneNumber, cvh));
		// Both tasks run on the handler's thread after bindView returns. Each holds the number and
		// holder of this bind.
		fragment.handler.post(new CallLogImageTask(this, callPhoneNumber, cvh));
		
		if (callType == 3) {
			// Long.parseLong throws NumberFormatException if the duration is null or not a number.
			// Type 3 rows use the call-through formatter.
			cvh.durationText.setText(CallDurationFormatter.formatCallThrough(Long.parseLong(duration)).toString());
		} else {
			cvh.durationText.setText(CallDurationFormatter.format(Long.parseLong(duration)).toString());
		}

		// Listeners are replaced on every bind because the view is recycled, and the click
		// listener must carry this row's number and holder.
		cvh.logItem.setOnClickListener(new ItemClickListener(this, callPhoneNumber, cvh));
		cvh.logItem.setOnLongClickListener(new ItemLongClickListener(this));
		cvh.selectBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup viewGroup) {
		
		CallLogViewHolder cvh = new CallLogViewHolder();
		View v = fragment.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
		
		cvh = new CallLogViewHolder();
		cvh.selectBox = ((CheckBox) v.findViewById(R.id.item_select));
		cvh.logItem = ((LinearLayout) v.findViewById(R.id.log_item));
		
		cvh.isNewHeader = isNewDateHeader(c);
		cvh.headerText = ((TextView) v.findViewById(R.id.header));
		cvh.nameText = ((TextView) v.findViewById(R.id.pcl_name));
		cvh.typeIcon = ((ImageView) v.findViewById(R.id.pcl_type));
		cvh.numberText = ((TextView) v.findViewById(R.id.pcl_number));
		cvh.timeText = ((TextView) v.findViewById(R.id.pcl_time));
		cvh.contactImage = ((ImageView) v.findViewById(R.id.contact_image));
		
		cvh.headerSpec = ((LinearLayout) v.findViewById(R.id.header_spec));
		cvh.durationText = ((TextView) v.findViewById(R.id.pcl_duration));
		
		v.setTag(cvh);
		return v;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
}
