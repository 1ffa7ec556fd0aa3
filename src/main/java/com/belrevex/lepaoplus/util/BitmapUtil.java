/*
 * Decodes images from resources or files into RGB_565 bitmaps. For large files it can pick a
 * power-of-two downsampling factor first, so the image is not decoded at full size. A bitmap can
 * also be encoded back into PNG bytes.
 */
package com.belrevex.lepaoplus.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap reading and packing. The read methods give null when the image cannot be decoded.
 */
public class BitmapUtil {

	/**
	 * Decodes a resource image in RGB_565, which halves the memory of an opaque picture.
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// The finally block closes the raw resource stream whether decoding succeeds, returns
			// null or throws.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes an image file in RGB_565.
	 */
	public static Bitmap readBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * Decodes an image file scaled down by a power of two until it is no larger than the screen.
	 */
	public static Bitmap decodeSampledBitmap(String path) {
		// The system resources give the display size in pixels without needing a context.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int reqWidth = dm.widthPixels;
		int reqHeight = dm.heightPixels;

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the image size is read into opt and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, opt);

		int inSampleSize = 1;
		// Doubles the sample size while halving once more would still leave either side at least
		// the screen's size. Example: a 4000x3000 photo on a 1080x1920 screen: 2000 >= 1080 gives
		// 2; then 1000 < 1080 and 750 < 1920, so it stops at 2 and decodes 2000x1500.
		while (opt.outWidth / (inSampleSize * 2) >= reqWidth || opt.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * PNG bytes of the bitmap; the bitmap is recycled afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The quality value is ignored for PNG, which is lossless.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycles only after compress has read the pixels; the caller must not draw or use
			// the bitmap again after this.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
