package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views and contact id of one invite row; the row's tag.
 */
final class ContactViewHolder {
	TextView nameView;
	CheckBox checkBox;
	ImageView photoView;
	View rowView;
	boolean sectionStart;
	long contactId;
}
