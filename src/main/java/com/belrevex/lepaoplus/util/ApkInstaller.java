/*
 * Copies a bundled asset into a file named after it under Constant.BASE_DATA_DIR, with its last
 * extension replaced by .apk. It then hands that file to the system package installer through an
 * ACTION_VIEW intent.
 */
package com.belrevex.lepaoplus.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an APK bundled in assets (it may carry another extension there). The file is copied
 * to the app's data folder on external storage, where the system installer can read it, and the
 * installer is started on it.
 */
public class ApkInstaller {

	/**
	 * Returns false when the asset cannot be copied; the installer is not started then.
	 */
	public static boolean installFromAssets(Context context, String assetName) {
		File dir = new File(Constant.BASE_DATA_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the last extension is cut, and only when the dot is not the first character:
		// "a.b.c" gives a.b.apk, while ".hidden" keeps its name and becomes .hidden.apk.
		String baseName = assetName.lastIndexOf('.') > 0 ? assetName.substring(0, assetName.lastIndexOf('.')) : assetName;
		// An existing file of that name is overwritten by the FileOutputStream below.
		File apk = new File(dir, baseName + ".apk");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The finally block still closes both streams before this false reaches the caller.
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the context may be the application rather than an activity, and starting
		// an activity from a non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
