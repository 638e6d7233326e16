/*
 * Converts dp to whole pixels by display density: 10 dp at density 1.5 gives 15.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

public final class DimensionUtil {

	private DimensionUtil() {
	}

	public static int dpToPx(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
