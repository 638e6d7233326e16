/*
 * Shows the message history list with paging, text search, group creation and a multi-select
 * delete mode. Loader 0 yields cursors that onLoadFinished swaps into an IMSHistoryAdapter, and
 * each finish that brings a changed count restores the scroll position and raises loadCount for
 * the next page. Selection mode is entered through toggleSelectionMode, which shows the select-all
 * header, and ends through exitSelectionMode, which onResume and the take-action delete both call.
 * onActivityCreated looks up the list in rootView, so it depends on onCreateView having run first,
 * as the Fragment lifecycle ensures.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class IMSHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks,
		View.OnClickListener {

	private ViewGroup rootView = null;
	private Handler handler = null;
	Bundle savedState = null;
	EditText searchInput;
	ListView historyList;
	CursorAdapter historyAdapter;
	String searchQuery;
	/**
	 * Row index and pixel offset from the top that onLoadFinished passes to setSelectionFromTop
	 * after a page is added.
	 */
	int scrollPosition = 0;

	final int pageSize = 50;
	int totalCount = 0;
	int loadCount = 1;
	private int lastCount = 0;
	int scrollOffset = 0;
	boolean allLoaded = false;
	private AdapterScrollListener scrollListener;
	LinearLayout selectAllHeader;
	CheckBox selectAllCheckBox;
	/**
	 * Ids of ticked messages, held as strings and joined with commas by onClick; every
	 * onCreateView replaces it with a new empty list.
	 */
	ArrayList selectedIds = null;
	private boolean pendingReload = false;
	Cursor cursor = null;
	boolean selectionMode = false;
	// The adapter's name and picture caches, per number; it starts them afresh.
	HashMap<String, String> contactNameCache;
	HashMap<String, Bitmap> contactImageCache;

	public IMSHistoryFragment() {
	}

	@Override
	public final void onLoadFinished(final Loader loader, final Object data) {
		Cursor newCursor = (Cursor) data;

		historyAdapter.swapCursor(newCursor);

		// Example: the last finish saw 50 rows and totalCount is now 100, so the list jumps back
		// to scrollPosition, lastCount becomes 100 and loadCount goes up by one; if the next
		// finish still sees 100, allLoaded turns true.
		if (totalCount != lastCount) {
			historyList.setSelectionFromTop(scrollPosition, scrollOffset);
			lastCount = totalCount;
			loadCount = loadCount + 1;
			allLoaded = false;
		} else {
			allLoaded = true;
		}

	}

	@Override
	public final android.view.View onCreateView(final LayoutInflater inflater,
			final ViewGroup container,
			final android.os.Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(
				R.layout.ims_history_layout,null);

		searchInput = (EditText) rootView.findViewById(R.id.searchText);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		ImageButton createGroup = (ImageButton) rootView
				.findViewById(R.id.create_group_button);
		createGroup.setOnClickListener(new CreateGroupClickListener(this));
		
		Button takeAction = (Button) rootView.findViewById(R.id.take_action);
		takeAction.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);

		selectedIds = new ArrayList();

		return rootView;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;

		// Id 0 here must match the id the adapter passes to restartLoader when it asks for the next page.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onActivityCreated(final Bundle data) {
		super.onActivityCreated(data);

		handler = new Handler();

		historyList = (ListView) rootView.findViewById(R.id.ims_history);

		historyAdapter = new IMSHistoryAdapter(this);

		scrollListener = new AdapterScrollListener(historyAdapter);
		historyList.setOnScrollListener(scrollListener);

		historyList.setAdapter(historyAdapter);

		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Leaving selection mode on each resume means the select-all header never carries over a
		// return to this screen; exitSelectionMode does nothing when the mode is already off.
		exitSelectionMode();
		hideKeyboard();

	}

	@Override
	public final void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public final Loader onCreateLoader(final int id, final Bundle args) {
		// Every loader id gets the same kind of loader, an ImsHistoryLoader built on this fragment
		// and its activity.
		return new ImsHistoryLoader(this, getActivity());
	}

	@Override
	public final void onLoaderReset(final Loader loader) {
		// Dropping the cursor stops the adapter from reading one the loader is about to let go of.
		historyAdapter.swapCursor(null);
	}

	private void hideKeyboard() {
		((InputMethodManager) this.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchInput.getWindowToken(), 0);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only request code 1001 is handled; RESULT_OK forwards the picked numbers and group name
		// to SendMessageActivity with create_group set, RESULT_CANCELED shows a toast, and any
		// other result code is ignored.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList list = data
						.getStringArrayListExtra("selectednumbers");
				String groupName = data
						.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + list);

				Intent sendMessageIntent = new Intent(getActivity(),
						SendMessageActivity.class);
				// The list is copied into a String[] so the extra travels as a string array rather
				// than a list.
				sendMessageIntent.putExtra("selectednumbers",
						(String[]) list.toArray(new String[list.size()]));
				sendMessageIntent.putExtra("groupname", groupName);
				sendMessageIntent.putExtra("create_group", true);
				startActivity(sendMessageIntent);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.selection_cancelled,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) 
		{
		case R.id.take_action:
			String messageIds = "";

			// Builds a comma-separated id list: ids "4" and "9" give "4,9", and an empty selection
			// gives an empty string.
			for (int i = 0; i < selectedIds.size(); i++)
				if (messageIds.length() == 0)
					messageIds += (String) selectedIds.get(i);
				else
					messageIds = messageIds + "," + (String) selectedIds.get(i);

			// A ticked select-all deletes every message and ignores the joined ids.
			if (selectAllCheckBox.isChecked())
				CallLogManager.getInstance(getActivity()).deleteAllMessages();
			else
				CallLogManager.getInstance(getActivity()).deleteMessages(
						messageIds);

			((IMSFragmentActivity) getActivity()).refreshHistory();

			exitSelectionMode();

			break;
		}

	}

	public final void toggleSelectionMode() {
		if (selectionMode == false) {
			// Selection mode starts only when the cursor has rows; with zero rows the call changes
			// nothing.
			if (cursor.getCount() != 0) {
				selectionMode = true;
				selectAllHeader.setVisibility(LinearLayout.VISIBLE);
				selectAllCheckBox.setChecked(false);

				// The activity's delete button shows ic_delete while selecting and goes back to
				// ic_menu_delete in exitSelectionMode.
				this.getActivity()
						.findViewById(R.id.delete_ims_log)
						.setBackgroundResource(
								android.R.drawable.ic_delete);
				// Rows are redrawn after each mode change so they pick up the new state.
				historyAdapter.notifyDataSetChanged();
			}
		} else
			exitSelectionMode();
	}

	public final void exitSelectionMode() {
		if (selectionMode) {
			selectionMode = false;
			selectAllHeader.setVisibility(LinearLayout.GONE);
			this.getActivity()
					.findViewById(R.id.delete_ims_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			historyAdapter.notifyDataSetChanged();
		}

	}
}
