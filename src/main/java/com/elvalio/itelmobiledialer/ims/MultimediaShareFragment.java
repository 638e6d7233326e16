/*
 * Fragment that shows the multimedia sharing grid and, when attached, requires its host activity
 * to implement OnOptionClickedListener, which it keeps in optionListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

public final class MultimediaShareFragment extends Fragment{
	
	OnOptionClickedListener optionListener;
	
	public MultimediaShareFragment() {
		// Required empty public constructor
	}

	
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_multimedia_share,container, false);
		GridView gridView = (GridView)v.findViewById(R.id.multimedia_share_grid_view);
		// The grid adapter gets this fragment and the activity, which serves as its Context for
		// inflating items.
		gridView.setAdapter(new MultimediaGridAdapter(this, getActivity()));
		
		return v;
	}
	

	

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface makes onAttach throw a new
			// ClassCastException whose message names the parent fragment.
			optionListener = (OnOptionClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnOptionClickedListener");
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

}
