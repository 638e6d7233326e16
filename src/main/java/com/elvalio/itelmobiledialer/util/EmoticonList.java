/*
 * A fixed table of five emoticon codes is filled once when the class loads. A scan then lays an
 * ImageSpan over each place a code occurs, item by item in table order. The text itself never
 * changes, so match offsets stay valid from one item to the next.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import java.util.ArrayList;
import java.util.List;

/** The emoticons the pad offers, and text with their codes drawn as images. */
public final class EmoticonList {

	/**
	 * Raw list meant to hold EmoticonItem only: addEmoticons casts every element, so an object of
	 * any other type added here fails there.
	 */
	public static final List items = new ArrayList();

	static {
		items.add(new EmoticonItem(":)", R.drawable.emo_smile));
		items.add(new EmoticonItem(":(", R.drawable.emo_sad));
		items.add(new EmoticonItem(";)", R.drawable.emo_wink));
		items.add(new EmoticonItem(":D", R.drawable.emo_laugh));
		items.add(new EmoticonItem("<3", R.drawable.emo_heart));
	}

	private EmoticonList() {
	}

	/** The text with every emoticon code spanned by its image; null gives "". */
	public static CharSequence addEmoticons(Context context, String text) {
		SpannableStringBuilder result = new SpannableStringBuilder(text == null ? "" : text);
		for (Object o : items) {
			EmoticonItem item = (EmoticonItem) o;
			// The next search starts after the end of the last match, so matches never overlap:
			// ":):)" gets spans at 0 and 2.
			for (int at = result.toString().indexOf(item.text); at >= 0; at = result.toString().indexOf(item.text, at + item.text.length())) {
				result.setSpan(new ImageSpan(context, item.drawable), at, at + item.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
