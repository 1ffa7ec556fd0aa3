/*
 * Holds one process-wide screen wake lock in a static field. The first constructor call builds it,
 * and the static acquire() and release() switch it afterwards.
 */
package com.belrevex.lepaoplus.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on. The splash screen creates it once; acquire() and release() then act on
 * that one wake lock from any screen, and do nothing before it exists.
 */
public class ScreenUtil {

	private static final String TAG = "lepaoplus:screen";
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public ScreenUtil(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// ON_AFTER_RELEASE keeps the screen lit a little longer after release() instead of
			// turning it off at once.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			// Without reference counting, a single release() frees the lock however many acquire()
			// calls came before. The isHeld checks make repeated calls do nothing extra.
			wakeLock.setReferenceCounted(false);
		}
	}

	/**
	 * Keeps the screen on until release().
	 */
	public static void acquire() {
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * Lets the screen go off again.
	 */
	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
