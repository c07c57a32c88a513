/*
 * Helpers that turn dp values into pixels.
 */
package com.pribevel.buildit.utils;

import android.content.Context;

/**
 * Screen measurement helpers.
 */
public class AUL_Metrics {

	/** Converts density-independent pixels to pixels for the screen density of the context. */
	public static int dpToPixels(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; for example 10dp at density
		// 0.75 gives 7.5 + 0.5, which truncates to 8.
		return (int) (dp * density + 0.5f);
	}
}
