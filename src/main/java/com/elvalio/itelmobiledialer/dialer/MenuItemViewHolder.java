package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one More page cell; the cell's tag.
 */
final class MenuItemViewHolder {
	TextView label;
	ImageView icon;
	Class<?> menuId;
}
