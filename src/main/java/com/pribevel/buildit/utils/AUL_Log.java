/*
 * Keeps a static debug flag that gates only the d methods; w and e always reach android.util.Log.
 * String.valueOf turns a null message into the text "null".
 */
package com.pribevel.buildit.utils;

import android.util.Log;

/**
 * The app's log. Full logging (debug messages too) only in debug mode; warnings and errors always.
 */
public class AUL_Log {
	private static boolean debug = false;

	public static void setMode(Boolean debugMode) {
		// A null argument counts as false, so debug logging stays off.
		debug = debugMode != null && debugMode;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void d(String tag, String msg) {
		if(debug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if(debug)
			Log.d(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
