/*
 * Drives the dial pad of the registered app. It taps digit keys found by their view tag, then uses
 * the input's long-press dialog to copy a selection to the clipboard and to paste it at the caret
 * or over another selection.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest extends AppHarness {

	@Test
	public void keysTypeAndTheLongPressDialogCopiesAndPastes() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		ITelMobileDialerGUI dialPad = mainScreen();
		for (String key : new String[] {"1", "2", "3", "4", "5"}) {
			dialPad.getWindow().getDecorView().findViewWithTag(key).performClick();
		}
		EditText input = (EditText) dialPad.findViewById(R.id.input);
		assertEquals("12345", input.getText().toString());

		// Selected backwards, by dragging from the end to the start.
		input.setSelection(3, 1);
		// Selection 3..1 covers indices 1 and 2 of "12345", so the copy yields "23" whichever end
		// the selection started from.
		input.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) dialPad.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("23", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		input.setSelection(5);
		input.performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.paste).performClick();
		// With the caret at the end, "23" is inserted there and the caret moves past it, to 5 + 2
		// = 7.
		assertEquals("1234523", input.getText().toString());
		assertEquals(7, input.getSelectionStart());

		input.setSelection(4, 2);
		input.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.paste).performClick();
		// Selection 4..2 covers "34" in "1234523"; pasting replaces it, giving "12" + "23" +
		// "523".
		assertEquals("1223523", input.getText().toString());
	}
}
