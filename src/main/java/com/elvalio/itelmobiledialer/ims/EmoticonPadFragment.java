/*
 * Builds a row of icons with one per entry in EmoticonList.items. Each icon's tag holds its index
 * in that list. A tap hands the index to the host activity through
 * AttachmentListener.appendEmoticon, so the fragment works only inside an activity that implements
 * that interface.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.EmoticonList;

/** One button per EmoticonList item; a tap hands the item's index to the host. */
public final class EmoticonPadFragment extends Fragment implements View.OnClickListener {

	/**
	 * A public empty constructor lets the platform re-create the fragment.
	 */
	public EmoticonPadFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout pad = new LinearLayout(getActivity());
		for (int index = 0; index < EmoticonList.items.size(); index++) {
			ImageView icon = new ImageView(getActivity());
			icon.setImageResource(((EmoticonItem) EmoticonList.items.get(index)).drawable);
			// setPadding takes raw pixels, so the gap does not scale with screen density.
			icon.setPadding(12, 12, 12, 12);
			icon.setTag(index);
			icon.setOnClickListener(this);
			pad.addView(icon);
		}
		return pad;
	}

	@Override
	public final void onClick(View v) {
		((AttachmentListener) getActivity()).appendEmoticon((Integer) v.getTag());
	}
}
