/*
 * Each method checks the one static isDebug flag, which starts false, before forwarding to
 * android.util.Log, so nothing is logged until some caller sets it.
 */
package com.zenrolia.android.worker.inf.util;

import android.util.Log;

/**
 * Logging wrapper: writes to android.util.Log only while isDebug is on.
 */
public class LogUtil {
	public static boolean isDebug = false;

	public static void e(String tag, String msg) {
		if (isDebug) {
			// String.valueOf turns a null message into the text "null" instead of passing null on.
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg), t);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
