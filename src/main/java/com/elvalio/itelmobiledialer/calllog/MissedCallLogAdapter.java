/*
 * Binds missed-call rows into ContactViewHolders built by newView. Each bind records the list's
 * scroll position in the fragment, asks for the next page when the last loaded row is bound, and
 * posts name and image lookups to the fragment's handler. The adapter is also the listener for
 * every row's click, long click and check box, finding the row's holder through the tag on the row
 * view; ticked ids live in the fragment's selectedIds.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.text.DateFormat;

/** Binds missed calls as CallLogAdapter binds all calls; row events come back here. */
final class MissedCallLogAdapter extends CallLogAdapterBase
		implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

	final MissedCallLogFragment missedFragment;

	MissedCallLogAdapter(MissedCallLogFragment fragment) {
		super(fragment);
		missedFragment = fragment;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		MissedCallLogFragment f = missedFragment;
		ContactViewHolder cvh = (ContactViewHolder) v.getTag();
		// save it to be reused for restoring the list position after refreshing
		f.savedPosition = f.listView.getFirstVisiblePosition();
		View first = f.listView.getChildAt(0);
		f.savedTop = (first == null) ? 0 : first.getTop();
		// Binding row itemCount - 1 means the list reached its end: with 50 rows loaded, row 49
		// restarts loader 0, which loads pageNumber × 50 rows. This is skipped while the
		// fragment's countUnchanged is set.
		if (c.getPosition() == f.itemCount - 1 && !f.countUnchanged) {
			f.getLoaderManager().restartLoader(0, null, f);
		}
		String header = dayHeader(c);
		cvh.headerSpec.setVisibility(header == null ? View.GONE : View.VISIBLE);
		cvh.headerText.setText(header);
		cvh.id = c.getLong(c.getColumnIndex("_id"));
		cvh.number = c.getString(c.getColumnIndex("number"));
		// The listener is detached first; otherwise restoring a recycled row's box would fire
		// onCheckedChanged, changing selectedIds and unticking select-all.
		cvh.selectBox.setOnCheckedChangeListener(null);
		// Leaving edit mode drops the ticks, as CallLogAdapter's unchecking does.
		if (!f.editMode) {
			f.selectedIds.clear();
		}
		cvh.selectBox.setVisibility(f.editMode ? View.VISIBLE : View.GONE);
		// A box is ticked only in edit mode and only when its id is in selectedIds.
		cvh.selectBox.setChecked(f.editMode && f.selectedIds.contains(cvh.id));
		cvh.selectBox.setOnCheckedChangeListener(this);
		cvh.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getLong(c.getColumnIndex("date"))));
		cvh.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
		cvh.durationText.setText(CallDurationFormatter.format(c.getLong(c.getColumnIndex("duration"))));
		// Both lookups are queued on the handler rather than run during binding; each fills the
		// holder it is given.
		f.handler.post(new ContactNameTask(this, cvh.number, cvh));
		f.handler.post(new ContactImageTask(this, cvh.number, cvh));
		cvh.logItem.setOnClickListener(this);
		cvh.logItem.setOnLongClickListener(this);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup viewGroup) {
		View v = missedFragment.getLayoutInflater(MissedCallLogFragment.savedState).inflate(R.layout.calllog_items, null);
		ContactViewHolder cvh = new ContactViewHolder();
		cvh.selectBox = (CheckBox) v.findViewById(R.id.item_select);
		cvh.logItem = (LinearLayout) v.findViewById(R.id.log_item);
		cvh.headerText = (TextView) v.findViewById(R.id.header);
		cvh.nameText = (TextView) v.findViewById(R.id.pcl_name);
		cvh.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
		cvh.numberText = (TextView) v.findViewById(R.id.pcl_number);
		cvh.timeText = (TextView) v.findViewById(R.id.pcl_time);
		cvh.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		cvh.headerSpec = (LinearLayout) v.findViewById(R.id.header_spec);
		cvh.durationText = (TextView) v.findViewById(R.id.pcl_duration);
		v.setTag(cvh);
		return v;
	}

	@Override
	public void onClick(View logItem) {
		// The listener sits on log_item, whose parent is the row view that carries the holder tag.
		ContactViewHolder cvh = (ContactViewHolder) ((View) logItem.getParent()).getTag();
		if (missedFragment.editMode) {
			cvh.selectBox.toggle();
		} else {
			MissedCallLogFragment.passToRootActivity(missedFragment, cvh.number);
		}
	}

	@Override
	public boolean onLongClick(View logItem) {
		// Outside edit mode false leaves the long click unconsumed; in edit mode it is consumed.
		return missedFragment.editMode;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		// The box sits inside log_item inside the row, so two getParent calls reach the tagged
		// view. Removing before adding leaves a single copy of the id when a box is checked again.
		Long id = ((ContactViewHolder) ((View) box.getParent().getParent()).getTag()).id;
		missedFragment.selectedIds.remove(id);
		if (checked) {
			missedFragment.selectedIds.add(id);
		} else {
			// Take action deletes every missed call while select-all is ticked.
			missedFragment.selectAllBox.setChecked(false);
		}
	}
}
