package com.elvalio.itelmobiledialer.util;

/** One emoticon: the code typed in the text and the image shown for it. */
public final class EmoticonItem {
	public final String text;
	public final int drawable;

	public EmoticonItem(String text, int drawable) {
		this.text = text;
		this.drawable = drawable;
	}
}
