package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one people-picker row, kept in the row's tag. */
final class ContactItemHolder {
	TextView nameText;
	ImageView presenceImage;
	TextView statusText;
	TextView unreadCountText;
	ImageView contactImage;
	CheckBox selectCheckBox;
}
