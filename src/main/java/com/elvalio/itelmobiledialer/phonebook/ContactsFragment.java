/*
 * Shows the phone's contacts that have a name and a phone number as a searchable, alphabetically
 * sorted list, with a side index for jumping to letter sections. Two loaders feed it: loader 0
 * queries the contacts provider, and its cursor goes into listAdapter and into the section index
 * behind sideIndex. Loader 1 fills presenceMap with one PresenceEntry per contact id. onCreate
 * starts both loaders before onActivityCreated has looked up any views. When a
 * showdetails_fragment is present, the list keeps a single checked row, and onSaveInstanceState
 * carries it across recreation.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.model.PresenceEntry;
import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the callbacks for both of its loaders; onCreateLoader, onLoadFinished and
 * onLoaderReset all branch on the loader id, 0 for contacts and any other id for presence.
 */
public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
	/**
	 * Static, so every instance shares the application context from the most recent onCreateView;
	 * the gesture detectors are built from it.
	 */
	static Context appContext;

	public static boolean contentLoaded = true;

	// Loader 0 delivers the contacts, any other loader the presence data
	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor contactCursor = (Cursor) data;
		if (loader.getId() == 0) {
			// The adapter takes the new cursor here; onLoaderReset swaps in null so the adapter
			// lets go of it when the loader is reset.
			listAdapter.swapCursor(contactCursor);

			// Restoring the checked row only applies when a details fragment is present, and only
			// while the cursor still sits before its first row, as a freshly delivered cursor
			// does.
			if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
				if (contactCursor.isBeforeFirst()) {
					if (firstLoad) {
						firstLoad = false;
					}
					// The row saved in onSaveInstanceState is restored only if nothing is checked
					// yet, so a choice made after the load is kept; Bundle.getInt gives 0 when no
					// row was saved.
					if (contactsList.getCheckedItemPosition() == -1
							&& savedState != null) {
						contactsList.setItemChecked(
								savedState.getInt("selectedItem"), true);
					}
				}
			contentLoaded = true;
			if (contactCursor != null) {
				// Each entry is an Object[] whose element 0 is the section label and element 1 the
				// row position, as scrollToSection reads them; rebuilding on every load keeps the
				// index in step with the current search filter.
				sectionIndex = CustomLinearLayout.buildSectionIndex(
						contactCursor, "display_name");
				sideIndex.setSections(sectionIndex);
				scrollText.setVisibility(View.GONE);
			}
			return;
		}
		// An empty presence cursor returns without touching presenceMap; entries from earlier
		// loads stay until the same id overwrites them or onLoaderReset clears the map.
		if (contactCursor == null || !contactCursor.moveToFirst())
			return;
		do {
			PresenceEntry entry = new PresenceEntry();

			entry.id = contactCursor.getInt(contactCursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			entry.number = contactCursor.getString(contactCursor
					.getColumnIndex("number"));
			entry.presenceState = contactCursor.getInt(contactCursor
					.getColumnIndex("presencestate"));
			entry.presenceNote = contactCursor.getString(contactCursor
					.getColumnIndex("presencenote"));

			// Each put holds the map's lock for any code that synchronizes on presenceMap; a
			// repeated id replaces the earlier entry.
			synchronized (presenceMap) {
				presenceMap.put((long) entry.id, entry);
			}
		} while (contactCursor.moveToNext());
	}

	private View rootView = null;
	ListView contactsList = null;
	TextView scrollText = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;

	EditText searchText = null;
	private ImageButton addContactButton = null;
	View emptyView = null;
	private Handler mainHandler = null;
	private ArrayList sectionIndex = null;
	/**
	 * These four are static, so all instances share them; scrollToSection reads sideIndexY as the
	 * vertical position within sideIndex.
	 */
	static float sideIndexX;
	static float sideIndexY;
	static float touchDownX;
	static float touchDownY;
	private boolean firstLoad = true;
	/**
	 * Keyed by contact id as a Long, holding PresenceEntry values; created in onCreate.
	 */
	HashMap presenceMap = null;
	AdapterScrollListener scrollListener;
	ContactListAdapter listAdapter;
	Bundle savedState;
	DetailsRequestListener contactSelectedListener;
	GestureDetector sideIndexDetector;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(
				R.layout.phonebook_contacts, container, false);
		return rootView;
	}
	OnContactClickedListener contactClickedListener;
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;

		listAdapter = new ContactListAdapter(this);
		setListAdapter(listAdapter);
		contentLoaded = true;
		mainHandler = new Handler();
		mainWindow = (RelativeLayout) rootView
				.findViewById(R.id.main_window);
		searchText = (EditText) rootView
				.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		addContactButton = (ImageButton) rootView
				.findViewById(R.id.add_contact);

		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactListener(this));
		scrollText = (TextView) rootView
				.findViewById(R.id.scroll_text);
		// The label stays hidden until scrollToSection shows it; onResume, onPause and each
		// contacts load hide it again.
		scrollText.setVisibility(View.INVISIBLE);

		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new PreDrawListener(this));

		contactsList = (ListView) rootView.findViewById(android.R.id.list);
		scrollListener = new AdapterScrollListener(
				listAdapter);
		contactsList
				.setOnScrollListener(scrollListener);

		sideIndex = (CustomLinearLayout) rootView
				.findViewById(R.id.side_index);
		sideIndexDetector = new GestureDetector(appContext,
				new SideIndexGestureListener(this));

		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

		new GestureDetector(appContext, new ListGestureListener(this));

	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		if (savedState != null)
			firstLoad = savedState.getBoolean("fisrtLoad");
		// initLoader calls onCreateLoader at once when the loader is new, and searchText is still
		// null at that point, so the first contacts query runs unfiltered.
		getLoaderManager().initLoader(0, null, this);
		// Created before loader 1 starts, so presence results have a map to write into.
		presenceMap = new HashMap();
		getLoaderManager().initLoader(1, null, this);
	}
	

	@Override
	public final void onResume() {
		super.onResume();
		contentLoaded = true;
		mainWindow.requestFocus();
		scrollText
				.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	private String[] projection;
	String searchQuery;
	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		if (id == 0) {
			projection = new String[] { "_id", "display_name", "lookup",
					"photo_id" };

			// searchQuery keeps its previous value whenever searchText is null.
			if (searchText != null)
				searchQuery = searchText.getText().toString();

			Uri baseUri;
			// A non-empty query switches to the filter URI with the text URL-encoded as the last
			// path segment, so "Ann Lee" becomes the segment Ann%20Lee; an empty or null query
			// lists all contacts.
			if (searchQuery != null && !searchQuery.equals("")) {
				baseUri = Uri
						.withAppendedPath(
								ContactsContract.Contacts.CONTENT_FILTER_URI,
								Uri.encode(searchQuery));
			} else {
				baseUri = ContactsContract.Contacts.CONTENT_URI;
			}
			// The selection keeps rows with a non-null, non-empty display name and
			// has_phone_number=1, and the rows are sorted by display name in locale-aware order.
			loader = new android.support.v4.content.CursorLoader(
					getActivity(),
					baseUri,
					projection,
					"((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))",
					null,
					"display_name COLLATE LOCALIZED ASC");

		} else {

			loader = new PresenceLoader(this,
					getActivity());
		}

		return loader;

	}

	@Override
	public final void onLoaderReset(Loader loader) {
		if (loader.getId() == 0) {
			listAdapter.swapCursor(null);

		} else {
			presenceMap.clear();
		}

	}

	/**
	 * Example: a sideIndex 520 px tall with 26 sections gives 20 px segments. sideIndexY 105 picks
	 * section 5. A value of 530 gives 26, which is clamped to 25, and -30 gives -1, which is
	 * clamped to 0. Nothing happens until a load has built a non-empty index.
	 */
	public final void scrollToSection() {
		if (sectionIndex != null && sectionIndex.size() > 0) {

			// Map the touch position on the side index to a section
			double segmentHeight = (double) sideIndex.getHeight()
					/ (double) sectionIndex.size();

			int itemPosition = (int) (sideIndexY / segmentHeight);
			if (itemPosition >= sectionIndex.size()) {
				itemPosition = sectionIndex.size() - 1;
				Log.d("itemPosition converted",
						String.valueOf(itemPosition));
			} else if (itemPosition < 0) {
				Log.d("itemPosition converted",
						String.valueOf(0));
				itemPosition = 0;
			}

			Log.d("Index Item Position",
					String.valueOf(itemPosition));

			Object[] sections = (Object[]) sectionIndex
					.get(itemPosition);
			String sectionString = (String) sections[0];
			scrollText
					.setVisibility(View.VISIBLE);
			// The label shows at once, and the rest of the label work is posted to mainHandler, so
			// it runs after this call returns.
			mainHandler.post(new ScrollToSectionRunnable(this, sectionString));

			// Element 1 is the section's first row, parsed from its string form and floored at 0
			// before the list selects it.
			itemPosition = Integer.parseInt(sections[1].toString());
			if (itemPosition < 0)
				itemPosition = 0;
			getListView().setSelection(itemPosition);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Static, so all instances share the last shown state; toggleListVisibility acts only when the
	 * requested state differs from it.
	 */
	private static boolean listVisible = false;

	/**
	 * With animate set, the outgoing view fades out while the incoming one fades in. A hidden list
	 * is INVISIBLE and keeps its layout space, while a hidden empty view is GONE.
	 */
	private void toggleListVisibility(boolean visible, boolean animate) {
		if (listVisible != visible) {
			listVisible = visible;
			if (visible) {
				if (animate) {
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
					contactsList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);
				contactsList.setVisibility(View.VISIBLE);
				
			}
			else {
				if (animate) {
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
					contactsList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
				}
				emptyView.setVisibility(View.VISIBLE);
				contactsList.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final void setListShown(boolean visibility) {
		toggleListVisibility(visibility, true);
	}

	@Override
	public final void setListShownNoAnimation(boolean visibility) {
		toggleListVisibility(visibility, false);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses searchText's window token, so it needs onActivityCreated to have run; flags 0 hides
		// the keyboard unconditionally.
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}
	@Override
	public final void onAttach(Activity a) {
		super.onAttach(a);
		try {
			// The host activity must implement DetailsRequestListener; a failed cast is rethrown
			// with the activity's description in the message.
			contactSelectedListener = (DetailsRequestListener) a;
		} catch (ClassCastException e) {
			throw new ClassCastException(a.toString()
					+ " must implement OnContactSelectedListener");
		}
	}
	@Override
	public final void onStart()
	{
		super.onStart();
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			contactsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		try {
			// The parent fragment must implement OnContactClickedListener; a null parent casts
			// without error and leaves the listener null.
			contactClickedListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("fisrtLoad", firstLoad);
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			// Saves -1 when no row is checked.
			outState.putInt("selectedItem",
					contactsList.getCheckedItemPosition());
		}
	}
	public final void clearSelection() {
		contactsList.setItemChecked(contactsList.getCheckedItemPosition(),
				false);
	}
}
