package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Alphabetical side index: one label a section, each the same height, so a touch's height picks
 * the section (the owner's touch listener does the mapping).
 */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** {label, list position of its first row} for each first letter, in the cursor's order. */
	public static ArrayList buildSectionIndex(Cursor cursor, String column) {
		ArrayList sections = new ArrayList();
		String last = null;
		int columnIndex = cursor.getColumnIndex(column);
		for (cursor.moveToPosition(-1); cursor.moveToNext();) {
			String name = cursor.getString(columnIndex);
			String label = name == null || name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase();
			if (!label.equals(last))
				sections.add(new Object[] { label, cursor.getPosition() });
			last = label;
		}
		cursor.moveToPosition(-1);
		return sections;
	}

	public void setSections(ArrayList sections) {
		removeAllViews();
		for (Object section : sections) {
			TextView label = new TextView(getContext());
			label.setText((String) ((Object[]) section)[0]);
			label.setGravity(Gravity.CENTER);
			addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
