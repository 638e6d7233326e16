/*
 * Holds the share grid. onCreateView returns an empty frame with a fixed id. onActivityCreated
 * places a MultimediaShareFragment, tagged "multimediashare", into that frame through the child
 * fragment manager.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/** The attach pad: holds the share grid (MultimediaShareFragment), whose choices go to the chat. */
public final class FileTransferFragment extends Fragment {

	public FileTransferFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		// The id lets the child fragment manager find this frame and place the grid in it.
		frame.setId(R.id.file_transfer_container);
		return frame;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After re-creation the child manager restores the grid itself, so a second grid is added
		// only when none is there.
		if (getChildFragmentManager().findFragmentById(R.id.file_transfer_container) == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.file_transfer_container, new MultimediaShareFragment(), "multimediashare").commit();
		}
	}
}
