// Stand-in for Umeng analytics (com.umeng.analytics); the served 6.x has no updateOnlineConfig. It records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method is empty; Umeng's agent records and reports these.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onKillProcess(Context context) {
	}
}
