package com.elvalio.itelmobiledialer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the app from its launcher against the
 * operator server stand-in, then what the main screen shows. Not a test; its name keeps it out of
 * the default run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		launch(LAUNCH_ACCOUNT + "YOUR_OP_CODE");
		Activity dialPad = mainScreen();
		StringBuilder shown = new StringBuilder();
		texts(dialPad.getParent().getWindow().getDecorView(), shown);
		System.out.println("Main screen (" + dialPad.getParent().getClass().getSimpleName() + "):" + shown);
	}

	static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.isShown()) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
