/*
 * Looks up the installed package's own PackageInfo and returns its version code or name. If the
 * lookup throws NameNotFoundException, it falls back to 0 or "".
 */
package com.belrevex.lepaoplus.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * versionCode and versionName of the installed app, from its manifest.
 */
public class Version {

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		// Flags 0 fetch only the basic info, which already holds both version fields.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
