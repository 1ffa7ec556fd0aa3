/*
 * Reads the full display width from the system resources, needing no context.
 */
package com.belrevex.lepaoplus.util;

import android.content.res.Resources;

public class DimenUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
