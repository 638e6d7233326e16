/*
 * Shows the device contacts that have a phone number, filtered by the search box, and starts SMS
 * or email invites for them. onActivityCreated wires up the search watcher, the ContactsAdapter, a
 * shared scroll listener and the two invite buttons. It then posts InitialLoadRunnable so that it
 * runs after setup finishes. The loader callbacks build a CursorLoader from the current search
 * text and swap its cursor into the adapter. The button handler copies the adapter's selected ids
 * to the activity and picks which dialog to show.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.Fragment
		implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {

	private Bundle savedState;
	private ListView listView = null;
	EditText searchText = null;
	String searchQuery;
	private Handler handler = null;
	private ViewGroup rootView = null;
	ContactsAdapter adapter;

	/**
	 * Only these three columns are queried, and ContactsAdapter reads exactly these columns by
	 * name.
	 */
	private String[] projection = new String[]{
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.PHOTO_ID};

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		// swapCursor gives the new rows to the list without closing the old cursor, which the
		// loader owns.
		adapter.swapCursor(cursor);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout defined in xml file
		this.rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);
		// Stored statically so that ContactsAdapter can reach a content resolver when it loads
		// photos.
		InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();

		return this.rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.savedState = savedInstanceState;

		this.handler = new Handler();

		this.searchText = (EditText) this.rootView.findViewById(R.id.searchText);
		this.searchText.addTextChangedListener(new SearchTextWatcher(this));
		listView = (ListView) this.rootView.findViewById(android.R.id.list);
		// The adapter starts with no cursor, so the list stays empty until the loader delivers.
		// requireNonNull throws if the fragment has no activity.
		this.adapter = new ContactsAdapter(Objects.requireNonNull((InviteFriendsActivity)getActivity()));

		this.listView.setAdapter(this.adapter);
		// Must be assigned before any row is bound, because ContactsAdapter.bindView reads its
		// scroll state.
		InviteFriendsActivity.scrollListener = new AdapterScrollListener(this.adapter);

		this.listView.setOnScrollListener(InviteFriendsActivity.scrollListener);

		this.rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);

		this.rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);
		this.handler.post(new InitialLoadRunnable(this));
		
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onClick(View v) {

		Log.i("Button Pressed", "Button id: " +v.getId());

		// with no contact selected the dialogs ask for an address directly
		((InviteFriendsActivity) getActivity()).selectedIds = ((ContactsAdapter) this.listView.getAdapter()).getSelectedIds();
		// The activity receives the adapter's own list, so later selections are visible to it too.
		// With an empty selection, SMS shows dialog 103 and email shows 104; otherwise SMS shows
		// 101 and email shows 102.
		if (((InviteFriendsActivity) getActivity()).selectedIds.size() == 0) {
			switch (v.getId()) {
				case R.id.invite_by_sms:
					((InviteFriendsActivity) getActivity()).removeDialog(103);
					((InviteFriendsActivity) getActivity()).showDialog(103);
					break;
				case R.id.invite_by_email:
					((InviteFriendsActivity) getActivity()).removeDialog(104);
					((InviteFriendsActivity) getActivity()).showDialog(104);
					break;
				default:
					break;
			}

		} else {
			switch (v.getId()) {
				case R.id.invite_by_sms:
					((InviteFriendsActivity) getActivity()).removeDialog(101);
					((InviteFriendsActivity) getActivity()).showDialog(101);
					break;
				case R.id.invite_by_email:
					((InviteFriendsActivity) getActivity()).removeDialog(102);
					((InviteFriendsActivity) getActivity()).showDialog(102);
					break;
				default:
					break;
			}

		} 

	}
	
	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		
		// If the search box does not exist yet, the last stored query is used instead.
		if (InviteFriendsFragment.this.searchText != null) {
			InviteFriendsFragment.this.searchQuery = InviteFriendsFragment.this.searchText.getText().toString();
		}

		Uri baseUri;

		// A non-empty query switches to the filter URI with the text URL-encoded, so "Jo Ann"
		// becomes "Jo%20Ann". Otherwise all contacts are queried.
		if (InviteFriendsFragment.this.searchQuery != null
				&& !InviteFriendsFragment.this.searchQuery.equals("")) {
			baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
					Uri.encode(InviteFriendsFragment.this.searchQuery));
		} else {
			baseUri = ContactsContract.Contacts.CONTENT_URI;
		}

		// Whichever URI is used, only contacts with a non-empty name and a phone number pass. They
		// are sorted by name in locale order, which the adapter's initial-letter sections rely on.
		return new android.support.v4.content.CursorLoader(this.getActivity(), baseUri, projection,
				"((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))",
				null,
				"display_name COLLATE LOCALIZED ASC");
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Dropping the cursor here stops the list from using rows that the loader is about to
		// close.
		this.adapter.swapCursor(null);
	}
}
