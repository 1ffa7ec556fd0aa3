/*
 * Copies one file byte for byte in 8 KB chunks, creating the target's parent folders first.
 */
package com.belrevex.lepaoplus.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies the file at from to to, creating the target's folder. Returns false when the copy
	 * fails.
	 */
	public static boolean CopyFile(String from, String to) {
		File target = new File(to);
		File dir = target.getParentFile();
		// getParentFile is null for a bare file name; the target then lands in the working
		// directory.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The finally block still runs, so both streams are closed before true is returned. An
			// error while closing is only printed and does not change the result.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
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
	}
}
