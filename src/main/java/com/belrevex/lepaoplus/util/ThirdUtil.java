/*
 * Checks whether a package is installed by asking the package manager for its info, where the
 * not-found exception means absent. Two public wrappers apply this to the two fixed package names.
 */
package com.belrevex.lepaoplus.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps used for login and sharing are installed.
 */
public class ThirdUtil {

	public static final String PACKAGE_QQ = "com.tencent.mobileqq";
	public static final String PACKAGE_WEIBO = "com.sina.weibo";

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 request only the basic info. The result is discarded, because only whether
			// the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isQQInstalled(Context context) {
		return isInstalled(context, PACKAGE_QQ);
	}

	public static boolean isWeiboInstalled(Context context) {
		return isInstalled(context, PACKAGE_WEIBO);
	}
}
