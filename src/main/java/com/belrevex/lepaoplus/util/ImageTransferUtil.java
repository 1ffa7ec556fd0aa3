/*
 * Sends one local file to a server as a single-part multipart/form-data POST and reads the reply,
 * which Http.payload turns into the stored name. The request body is streamed in chunks, so the
 * file is never held in memory whole; only the reply is buffered.
 */
package com.belrevex.lepaoplus.util;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.http.Http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传
 */
public class ImageTransferUtil {

	private static final String TAG = "ImageTransferUtil";
	private static final String LINE_END = "\r\n";

	/**
	 * 以multipart/form-data上传一个图片文件。
	 *
	 * @return 图片在服务器上保存的名字，失败时为null
	 */
	public static String uploadImage(String url, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			MCLog.i(TAG, "no file " + path);
			return null;
		}
		// A time-based boundary differs on each upload.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// A chunk length of 0 lets the platform pick its default chunk size, so the request
			// needs no Content-Length.
			con.setChunkedStreamingMode(0);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = con.getOutputStream();
			// Two dashes plus the boundary open the part. The blank line after Content-Type
			// separates the part headers from the raw file bytes.
			String head = "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END;
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The closing delimiter follows the file bytes after a line break and ends with two
			// extra dashes.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request if that has not happened yet and waits for the
			// status. Any status other than 200 gives null without reading the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream replyIn = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((n = replyIn.read(buf)) > 0) {
				reply.write(buf, 0, n);
			}
			replyIn.close();
			// Http.payload may throw MCException, which is caught below; an empty name is also
			// reported as null.
			String name = Http.payload(reply.toString("UTF-8"));
			return "".equals(name) ? null : name;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (MCException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				// Runs on every path out of the try, including the early null return and the
				// caught exceptions.
				con.disconnect();
			}
		}
	}
}
