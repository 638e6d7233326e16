package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one call log row, kept as the row's tag. */
class CallLogViewHolder {
	CheckBox selectBox;
	LinearLayout logItem;
	boolean isNewHeader;
	TextView headerText;
	TextView nameText;
	ImageView typeIcon;
	TextView numberText;
	TextView timeText;
	ImageView contactImage;
	LinearLayout headerSpec;
	TextView durationText;
	long id;
}
