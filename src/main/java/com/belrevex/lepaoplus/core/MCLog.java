package com.belrevex.lepaoplus.core;

import android.util.Log;

/**
 * Log wrapper used by the whole app.
 */
public class MCLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
