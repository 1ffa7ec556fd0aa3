/*
 * Loads remote images as Drawables behind a disk cache whose file names come from a hash of the
 * URL. loadDrawable returns a cached file at once. On a miss it pushes the URL on a shared stack
 * and starts one LoadImageThread, unless a worker already runs. The worker pops URLs, downloads
 * and decodes each one, and writes it to the cache with saveBitmap so later calls hit
 * loadFromLocal. It then posts the result through loadImageHandler to the ImageCallback. The stack
 * and the loading flag are shared between callers and the worker and are changed under the stack's
 * lock.
 */
package com.belrevex.lepaoplus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

public class AsyncImageLoader {
	/**
	 * Receives every downloaded result, including a null drawable when a download failed.
	 */
	ImageCallback imageCallback;
	String cachePath;
	/**
	 * URLs waiting for download; being a stack, the most recent request is fetched first.
	 */
	Stack<String> loadStack;
	boolean loading;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this loader, so
	 * imageLoaded runs there rather than on the worker; that thread must have a Looper.
	 */
	Handler loadImageHandler = new Handler() {
		public void handleMessage(Message message) {
			LoadImageResult result = (LoadImageResult) message.obj;
			imageCallback.imageLoaded(result.ImageDrawable, result.ImageUrl);
		}
	};

	/**
	 * Makes sure the cache directory exists before any lookup or save uses cachePath.
	 */
	public AsyncImageLoader(ImageCallback callback) {
		imageCallback = callback;

		File downloadDirFile = new File(Constant.PATH_DOWNLOAD_DIR);
		if (!downloadDirFile.exists()) {
			downloadDirFile.mkdirs();
		}
		cachePath = downloadDirFile.toString();

		loadStack = new Stack<String>();
	}

	/**
	 * Returns null for a null or empty URL, or when the file is not cached yet. In that case the
	 * URL is queued and the callback delivers the image later. A new thread starts only while
	 * loading is false; queueing and that check hold the stack's lock, as the worker does when it
	 * finds the stack empty and clears loading.
	 */
	public Drawable loadDrawable(final String imageUrl) {
		if((imageUrl == null) || (imageUrl.isEmpty())) return null;

		Drawable cachedImage = loadFromLocal(imageUrl);
		if (cachedImage == null) {
			synchronized (loadStack) {
				PushImageUrl(imageUrl);
				if (loading == false) {
					loading = true;
					LoadImageThread loadThread = new LoadImageThread();
					loadThread.start();
				}
			}
			return null;
		}

		return cachedImage;
	}

	private class LoadImageResult {
		public Drawable ImageDrawable;
		public String ImageUrl;
	}
	
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public class LoadImageThread extends Thread {
		@Override
		public void run() {
			while (loading) {
				String loadUrl = PopImageUrl();
				if (loadUrl != null) {
					Message msg = new Message();
					LoadImageResult result = new LoadImageResult();
					result.ImageUrl = loadUrl;
					// Blocks on the network on this worker thread; the result is delivered even
					// when the drawable is null.
					result.ImageDrawable = loadImageFromUrl(loadUrl);
					msg.obj = result;
					loadImageHandler.sendMessage(msg);
				} else {
					// Ends the thread once the stack is empty. The next loadDrawable miss starts a
					// fresh one; one queued since the pop above keeps this thread going.
					synchronized (loadStack) {
						loading = !loadStack.isEmpty();
					}
				}
			}
		}
	}
	/**
	 * Downloads, decodes and caches one image; an exception is printed, and null is returned if it
	 * occurs before the drawable is built.
	 */
	private Drawable loadImageFromUrl(String imageUrl) {
		Drawable drawable = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect();
			InputStream is = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			drawable = new BitmapDrawable(bitmap);
			saveBitmap(imageUrl, bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * The file name is the 16-character hash plus an extension picked from the URL ending. For
	 * example, a URL ending in .PNG maps to HASH.png and one ending in .webp maps to HASH.jpeg;
	 * null means no cached file exists.
	 */
	private Drawable loadFromLocal(String imageUrl) {
		Drawable drawable = null;
		String imageName = getMD5Str(imageUrl);
		File file = null;
		if (imageUrl.endsWith(".png") || imageUrl.endsWith(".PNG")) {
			file = new File(cachePath, imageName + ".png");
		} else if (imageUrl.endsWith("gif") || imageUrl.endsWith(".GIF")) {
			file = new File(cachePath, imageName + ".gif");
		} else {
			file = new File(cachePath, imageName + ".jpeg");
		}
		if (file.exists()) {
			BitmapFactory.Options BitmapOptions = new BitmapFactory.Options();
			BitmapOptions.inSampleSize = 1;
			drawable = Drawable.createFromPath(file.getPath());
			return drawable;
		}
		return drawable;
	}
	
	/**
	 * Returns null on an empty stack, which the worker takes as the cue to decide whether to stop.
	 */
	private String PopImageUrl() {
		synchronized (loadStack) {
			String loadUrl = null;
			if (loadStack.isEmpty() == false) {
				loadUrl = loadStack.pop();
			}
			return loadUrl;
		}
	}

	private void PushImageUrl(String imageUrl) {
		synchronized (loadStack) {
			loadStack.push(imageUrl);
		}
	}
	
	
	private void saveBitmap(String imageUrl,final Bitmap bitmap) {
		// The same endings as loadFromLocal, so the file is found there.
		int imgFormat = 0;
		if (imageUrl.endsWith(".png") || imageUrl.endsWith(".PNG")) {
			imgFormat = 1;
		} else if (imageUrl.endsWith("gif") || imageUrl.endsWith(".GIF")) {
			imgFormat = 2;
		}
		FileOutputStream fos = null;
		try {
			String imageName = getMD5Str(imageUrl);
			File bitmapFile = null;
			switch (imgFormat) {
			case 0:
				bitmapFile = new File(cachePath + "/" + imageName + ".jpeg");
				fos = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				break;
			case 1:
				bitmapFile = new File(cachePath + "/" + imageName + ".png");
				fos = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				break;
			case 2:
				// A GIF is decoded to its first frame, which is kept in PNG form.
				bitmapFile = new File(cachePath + "/" + imageName + ".gif");
				fos = new FileOutputStream(bitmapFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				break;
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits, with 0x0A
	 * padded to 0a, for 32 characters. It then keeps characters 8 to 23 and uppercases them,
	 * giving a 16-character name.
	 */
	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			// Without MD5 the process exits, since no cache name can be formed.
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}

}
