/*
 * Builds a focusable popup that can be touched outside, holding copy, delete and forward buttons.
 * Each button's listener receives this popup and uses its context, its database or its dismiss.
 * The popup sizes itself to its content.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

public final class MessageOptionsPopup extends PopupWindow {
	public Context context;
	public View popupView;
	/**
	 * Shared with the button listeners. The delete listener removes messages through it.
	 */
	CallLogManager database;
	public Button copyButton;
	public Button deleteButton;
	public Button forwardButton;

	public MessageOptionsPopup(Context context) {
		super(context);
		this.context = context;
		popupView = LayoutInflater.from(context).inflate(
				R.layout.ims_popup_options_layout, null);
		setContentView(popupView);
		database = CallLogManager.getInstance(this.context);
		copyButton = (Button) popupView.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) popupView.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) popupView.findViewById(
				R.id.im_popup_me_forward_textview);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// A PopupWindow needs a background drawable before outside touches and the back key can
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());

		// The listeners are attached after the popup is fully set up, so each one can use its
		// fields.
		copyButton.setOnClickListener(new MessageCopyListener(this));

		deleteButton.setOnClickListener(new MessageDeleteListener(this));

		forwardButton.setOnClickListener(new MessageForwardListener(this));
	}
}
