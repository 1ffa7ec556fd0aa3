package com.belrevex.lepaoplus.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from a text or a string resource.
 */
public class MCToast {

	public static void show(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(int msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(int msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
