package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one history row, kept as its tag; number and groupId name the row bound last. */
final class HistoryItemHolder {
	TextView dateHeaderText;
	CheckBox selectCheckBox;
	TextView nameText;
	ImageView typeImage;
	TextView numberText;
	TextView timeText;
	ImageView contactImage;
	TextView contentText;
	TextView unreadCountText;
	LinearLayout contentLayout;
	LinearLayout headerLayout;
	String number;
	String groupId;
}
