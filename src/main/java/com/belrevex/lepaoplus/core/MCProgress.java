/*
 * Keeps at most one progress dialog open app-wide through a static field. Every show overload
 * dismisses the previous dialog before opening a new spinner, and dismiss clears the field.
 */
package com.belrevex.lepaoplus.core;

import android.app.ProgressDialog;
import android.content.Context;

public class MCProgress {
	
	static ProgressDialog dialog = null;

	public static void show(String hint, Context context) {
		dismiss();
		// Passes indeterminate true and cancelable false, so the back key cannot close it and
		// callers must call dismiss themselves.
		dialog = ProgressDialog.show(context, null, hint, true, false);
	}
	
	public static void show(int hint, Context context) {
		dismiss();
		dialog = ProgressDialog.show(context, null, context.getString(hint), true, false);
	}
	
	public static void show(String hint, Context context, boolean cancelAble) {
		dismiss();
		dialog = ProgressDialog.show(context, null, hint, true, cancelAble);
	}
	
	public static void show(int hint, Context context, boolean cancelAble) {
		dismiss();
		dialog = ProgressDialog.show(context, null, context.getString(hint), true, cancelAble);
	}
	
	public static void show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		dismiss();
		dialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void dismiss() {
		if(dialog != null){
			dialog.dismiss();
			// Nulling the field makes a second dismiss call a no-op.
			dialog = null;
		}
	}
	
}
