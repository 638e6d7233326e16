package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks people (request 1001); the fragment's result handler opens the new group's chat. */
final class CreateGroupClickListener implements View.OnClickListener {
	final IMSHistoryFragment fragment;

	CreateGroupClickListener(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class), 1001);
	}
}
