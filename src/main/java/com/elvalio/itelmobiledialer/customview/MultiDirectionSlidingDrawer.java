/*
 * A vertical layout whose handle child toggles the visibility of its content child on click. The
 * constructor reads both ids from the layout attributes, and onFinishInflate looks them up and
 * hides the content. open() and close() keep the opened flag, the content's visibility and the one
 * registered listener in step. They depend on content, which is set only after inflation.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

/**
 * A drawer of two children named by the attributes handle and content: a click on the handle shows
 * or hides the content. It starts closed.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

	private final int handleId;
	private final int contentId;
	private View content;
	private boolean opened;
	private OnDrawerOpenListener openListener;
	private DtmfPadCloseListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		// The styled attributes are recycled once both ids are read.
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(handleId).setOnClickListener(this);
		content = findViewById(contentId);
		content.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	public void open() {
		// The flag is set before notifying, so a listener calling isOpened sees the new state.
		opened = true;
		content.setVisibility(VISIBLE);
		if (openListener != null) {
			openListener.onDrawerOpened();
		}
	}

	public void close() {
		opened = false;
		content.setVisibility(GONE);
		if (closeListener != null) {
			closeListener.onClose();
		}
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(DtmfPadCloseListener listener) {
		closeListener = listener;
	}
}
