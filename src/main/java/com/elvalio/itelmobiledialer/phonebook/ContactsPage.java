/*
 * Shows the starred contacts that have a phone number, loaded from the contacts provider by a
 * CursorLoader into two-line rows. The rows show the columns returned by columns(). The loader
 * swaps each new cursor into the adapter, and refresh() restarts it. A tap builds the "name"/"_id"
 * bundle for the host activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Arrays;

/** The favourites page: the starred contacts with a phone number. A tap shows the details. */
public class ContactsPage extends ListFragment implements LoaderManager.LoaderCallbacks,
		AdapterView.OnItemClickListener {
	SimpleCursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		// ListFragment finds its list by android.R.id.list, so the plain ListView needs that id.
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] columns = columns();
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null, columns,
				Arrays.copyOf(new int[] { android.R.id.text1, android.R.id.text2 }, columns.length), 0);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
		getLoaderManager().initLoader(0, null, this);
	}

	/** The columns shown in a row's first and second line. */
	String[] columns() {
		return new String[] { "display_name" };
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The projection must include _id, because the cursor adapter requires it, as well as
		// every column that columns() names.
		return new android.support.v4.content.CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI,
				new String[] { "_id", "display_name" }, "starred = 1 AND has_phone_number = 1", null,
				"display_name COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader owns the cursor; swapCursor hands back the old one without closing it.
		adapter.swapCursor((Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
	}

	/** Queries again, e.g. after a favourite was toggled in the details beside the list. */
	public final void refresh() {
		// restartLoader discards the old query and runs it again; the result arrives through
		// onLoadFinished.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = adapter.getCursor();
		// The cursor is positioned on the tapped row to read its name; id is already that row's
		// _id.
		cursor.moveToPosition(position);
		Bundle details = new Bundle();
		details.putString("name", cursor.getString(cursor.getColumnIndex("display_name")));
		details.putLong("_id", id);
		((DetailsRequestListener) getActivity()).showDetails(details);
		if (getParentFragment() instanceof OnContactClickedListener) // not in the IM tab, which hosts the page alone
			((OnContactClickedListener) getParentFragment()).refreshSelectedPage(2);
	}
}
