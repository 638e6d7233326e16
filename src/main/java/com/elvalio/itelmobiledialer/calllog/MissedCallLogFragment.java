/*
 * Hosts the missed-call list, following the same pattern as the full call-log screen. It creates a
 * MissedCallLogAdapter and a main-thread Handler, loads rows through MissedCallLogCursorLoader,
 * and shares paging fields with the adapter so that binding the last row restarts the loader. Edit
 * mode shows checkboxes and a select-all header. The take-action button then deletes the ticked
 * ids, or every missed call, through CallLogManager.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;

public final class MissedCallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	MissedCallLogAdapter adapter;
	ListView listView = null;
	Handler handler = null;
	int savedPosition = 0;
	int pageNumber = 1;
	private final int pageSize = 50;
	int itemCount = 0;
	private int lastItemCount = 0;
	int savedTop = 0;
	boolean countUnchanged = false;
	ArrayList selectedIds = null;
	private boolean hasPending = false;
	Cursor cursor = null;
	boolean editMode = false;
	private ViewGroup rootView = null;
	CheckBox selectAllBox;
	private LinearLayout selectAllHeader;
	/**
	 * Static, so the adapter can reach the latest saved bundle through the class. All instances
	 * share it.
	 */
	static Bundle savedState;

	/**
	 * The cast needs the activity to be embedded in a RootActivity. A top-level activity has no
	 * parent, and the call fails.
	 */
	static void passToRootActivity(MissedCallLogFragment fragment, String value) {
		((RootActivity) fragment.getActivity().getParent()).handleCallLogEntry(value);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		adapter.swapCursor(cursor);
		// A count that grew (for example, 50 to 100) restores the saved scroll and advances
		// pageNumber. An unchanged count sets countUnchanged, which stops the adapter from
		// requesting more.
		if (itemCount != lastItemCount) {
			listView.setSelectionFromTop(savedPosition, savedTop);
			lastItemCount = itemCount;
			pageNumber++;
			countUnchanged = false;
		} else {
			countUnchanged = true;
		}
	}

	public MissedCallLogFragment() {
		super();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		savedState = savedInstanceState;
		
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);

		Button tAction = (Button) rootView.findViewById(R.id.take_action);
		tAction.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
		selectAllBox.setOnClickListener(new MissedSelectAllListener(this));
		selectedIds = new ArrayList();		
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		// create new Handler
		handler = new Handler();

		// reference the CallLog list
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		// listView and handler must exist before the adapter binds rows. Posting
		// MissedInitialLoadTask delays the first load until this callback finishes.
		adapter = new MissedCallLogAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		// Initial load of call log

		handler.post(new MissedInitialLoadTask(this));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// A context menu is shown when a list item is long pressed

		super.onCreateContextMenu(menu, v, menuInfo);
		android.view.MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (info != null) {
				// The context-menu id is the cursor's _id column, so a single row is removed.
				CallLogManager.getInstance(getActivity()).deleteByIds("" + info.id);
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The id and args are unused: this always returns a MissedCallLogCursorLoader for this
	 * fragment.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {

		// A loader is a class which does its work on background thread
		return new MissedCallLogCursorLoader(this, getActivity());
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Releases the adapter's hold on the cursor the loader is about to discard.
		adapter.swapCursor(null);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.take_action: {

			String ids = "";
			// Builds a comma-separated id list: for example, 4 and 9 give "4,9". No selection
			// gives an empty string.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (ids.length() == 0) {
					ids += "" + selectedIds.get(i);
				} else {
					ids += "," + selectedIds.get(i);
				}
			}

			// When select-all is ticked, every missed-call log is deleted and the joined ids are
			// ignored.
			if (selectAllBox.isChecked()) {
				CallLogManager.getInstance(getActivity()).deleteAllMissedCallLogs();
			} else {
				CallLogManager.getInstance(getActivity()).deleteByIds(ids);
			}

			selectAllHeader.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			adapter.notifyDataSetChanged();
			
			this.stopEditMode();				
		}
		}
	}
	
	public final void startEditMode() {
		
		if(editMode == false) {
			
			// Dereferences the cursor field, so it must be set first. An empty list leaves edit
			// mode off, and a second call turns edit mode off.
			if(cursor.getCount() != 0) {
				editMode = true;
				
				selectAllHeader.setVisibility(View.VISIBLE);
				
				selectAllBox.setChecked(false);
				View v = getActivity().findViewById(R.id.delete_call_log);
				v.setBackgroundResource(android.R.drawable.ic_delete);
				
				adapter.notifyDataSetChanged();
			}
			
		} else {
			
			this.stopEditMode();
		}
	}
	
	public final void stopEditMode() {
		
		if(editMode == true) {
			
			editMode = false;
			
			selectAllHeader.setVisibility(View.GONE);		
			View v = getActivity().findViewById(R.id.delete_call_log);
			v.setBackgroundResource(android.R.drawable.ic_menu_delete);
			
			// Rebinding lets bindView hide and untick each visible checkbox.
			adapter.notifyDataSetChanged();
		}	
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		// Pausing ends edit mode so the header and delete icon are reset.
		this.stopEditMode();
	}
}
