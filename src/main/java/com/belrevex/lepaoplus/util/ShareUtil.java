/*
 * Turns screen or ScrollView captures into shareable images and sends them, or link cards, to
 * WeChat friends, WeChat Moments, QQ, Qzone and Weibo. The deprecated prepare methods capture a
 * bitmap on the calling thread, compose it under a scaled header image in an AsyncTask via
 * shootLepao, then open a chooser dialog whose row index picks the target. Each target method
 * checks that the client app is installed and shows a toast instead when it is not. A static
 * volatile flag turns a second prepare call into a no-op while one is still composing. Composed
 * images are always written to Constant.PATH_SCREENSHOT, so each new image overwrites the last.
 */
package com.belrevex.lepaoplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.module.share.ShareListAdapter;
import com.belrevex.lepaoplus.module.share.WeiboAuthActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ShareUtil {

	private static final String TAG = "ShareUtil";
	/**
	 * Thumbnails are scaled to exactly 150 by 200 pixels whatever the source shape, so a 1080×1920
	 * shot (ratio 0.56) is squeezed into a 0.75 ratio and looks distorted.
	 */
	private static final int THUMB_SIZE_WIDTH = 150;
	private static final int THUMB_SIZE_HEIGHT = 200;

	/**
	 * Shared by both prepare methods, so a screen shot and a ScrollView shot never compose at the
	 * same time; it is set in onPreExecute and cleared in onPostExecute, both on the main thread.
	 */
	private static volatile boolean isPreparingScreenShot = false;

	/**
	 * 生成截屏
	 * 
	 */
	@Deprecated
	public static void prepareScreenShot(final Activity context, final String content) {
		// execute() runs onPreExecute synchronously on the calling thread, so by the time this
		// call returns the flag is already true and a repeated tap from the main thread is
		// ignored.
		if (!isPreparingScreenShot) {
			// The capture happens here, before the task starts, so the background work only
			// composes and saves an existing bitmap.
			final Bitmap shot = takeScreenShot(context);
			new AsyncTask<Void, Void, String>() {
				protected void onPreExecute() {
					isPreparingScreenShot = true;
					MCProgress.show(R.string.common_loading, context);
				}

				protected String doInBackground(Void... params) {
					// shootLepao recycles shot once it is saved or on OutOfMemoryError, so it must
					// not be used afterwards.
					return shootLepao(context, shot);
				}

				protected void onPostExecute(String result) {
					MCProgress.dismiss();
					isPreparingScreenShot = false;
					// A null result means composing ran out of memory or the file was not saved, and
					// no dialog is shown.
					if (result != null) {
						// On success result is Constant.PATH_SCREENSHOT, so the dialog always
						// shares the file that was just written.
						showShareDialog(context, result, content);
					}
				}
			}.execute();

		}
	}

	@Deprecated
	public static void prepareScrollViewShot(final Activity context, ScrollView scrollView, final String content) {
		if (!isPreparingScreenShot) {
			final Bitmap shot = takeScrollViewShot(scrollView);
			new AsyncTask<Void, Void, String>() {
				protected void onPreExecute() {
					isPreparingScreenShot = true;
					MCProgress.show(R.string.common_loading, context);
				}

				protected String doInBackground(Void... params) {
					return shootLepao(context, shot);
				}

				protected void onPostExecute(String result) {
					MCProgress.dismiss();
					isPreparingScreenShot = false;
					if (result != null) {
						showShareDialog(context, result, content);
					}
				}
			}.execute();

		}
	}
	/**
	 * The row index comes from ShareListAdapter, so rows 0 to 4 must stay in the order WeChat
	 * friends, Moments, QQ, Qzone, Weibo for the switch to match. Each choice logs an analytics
	 * event through MobclickAgent before sharing.
	 */
	public static void showShareDialog(final Activity context, final String imgPath, final String content) {
		MCLog.i(TAG, "content = " + content);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.share_to));
		builder.setAdapter(new ShareListAdapter(context), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				MCLog.i(TAG, "which = " + which);
				switch (which) {
				case 0:

					MobclickAgent.onEvent(context, "ShareWeiXinFriends");
					shareToWeChat(context, imgPath, content);
					break;
				case 1:
					MobclickAgent.onEvent(context, "share_wx_timeline_start");
					shareToWeChatMoments(context, imgPath, content);
					break;
				case 2:
					MobclickAgent.onEvent(context, "ShareQQ");
					// Only the image reaches QQ here; content is not passed.
					shareToQQ(context, imgPath);
					break;
				case 3:
					MobclickAgent.onEvent(context, "ShareQzone");
					shareToQZone(context, imgPath, content);
					break;
				case 4:
					MobclickAgent.onEvent(context, "ShareXinLangWeiBo");
					// The app's Weibo name is appended after an @, so content "Ran 5 km" becomes
					// "Ran 5 km@" followed by that name.
					shareToWeibo(context, imgPath, content + "@" + context.getResources().getString(R.string.share_weibo_name));
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Sends link cards rather than images: the WeChat cases use the bundled logo_share drawable as
	 * thumbnail, while QQ and Qzone receive IMAGEURL.
	 */
	public static void showShareDialog(final Activity context, final String title, final String description, final String URL,
			final String IMAGEURL) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.share_to));
		builder.setAdapter(new ShareListAdapter(context), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				MCLog.i(TAG, "which = " + which);
				switch (which) {
				case 0:
					MobclickAgent.onEvent(context, "ShareWeiXinFriends");
					shareToWeChat(context, title, description, URL);
					break;
				case 1:
					MobclickAgent.onEvent(context, "share_wx_timeline_start");
					shareToWeChatTimeLine(context, title, description, URL);
					break;
				case 2:
					MobclickAgent.onEvent(context, "ShareQQ");
					shareToQQ(context, title, description, URL, IMAGEURL);
					break;
				case 3:
					MobclickAgent.onEvent(context, "ShareQzone");
					shareToQZone(context, title, description, URL, IMAGEURL);
					break;
				case 4:
					MobclickAgent.onEvent(context, "ShareXinLangWeiBo");
					// A null image path means WeiboAuthActivity receives no imgPath extra and
					// shares text only: the description, the @ name and a fixed link.
					shareToWeibo(context, null, description + "@" + context.getResources().getString(R.string.share_weibo_name)
							+ " http://share.example/app");
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	// 微信分享
	private static void shareToWeChat(Context context, String imgPath, String content) {
		MCLog.i(TAG, "shareToWX:imgPath = " + imgPath);
		// A new API object is created on each call, and the app is registered only after the
		// installed check passes.
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		// 判断 手机是否安装微信客户端
		if (!wxApi.isWXAppInstalled()) {
			MCToast.show(R.string.share_not_installed_weixin, context);
			return;
		}
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXImageObject imgObj = new WXImageObject();// 图片
		imgObj.setImagePath(imgPath);// 设置图片路径
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.description = content;
		// The full image is read back from disk only to build the thumbnail; the original is
		// recycled as soon as the scaled copy exists.
		Bitmap bmp = BitmapUtil.readBitmap(imgPath);// 图片处理
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
		bmp.recycle();
		msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);// 设置缩略图
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "img" followed by the current time in milliseconds, so two
		// requests in the same millisecond share an id.
		req.transaction = buildTransaction("img");// 请求的唯一标识
		req.message = msg;
		// This method differs from shareToWeChatMoments only in this scene value.
		req.scene = SendMessageToWX.Req.WXSceneSession;// 发送给微信好友
		wxApi.sendReq(req);
		// Logged once the request is handed to WeChat, not when the user finishes sharing.
		MCLog.i(TAG, "分享成功");
	}

	
	// 微信分享，地址链接图文
	private static void shareToWeChat(Context context, String title, String description, String URL) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		if (!wxApi.isWXAppInstalled()) {
			MCToast.show(R.string.share_not_installed_weixin, context);
			return;
		}
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject WebpageObj = new WXWebpageObject();
		WebpageObj.webpageUrl = URL;
		WXMediaMessage msg = new WXMediaMessage();// 媒体消息载体
		msg.mediaObject = WebpageObj;
		msg.title = title;
		msg.description = description;
		// The thumbnail comes from a bundled drawable, not from the page URL.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
		msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;// 设置发送的消息
		req.scene = SendMessageToWX.Req.WXSceneSession;// 发给微信好友
		wxApi.sendReq(req);// 发给微信平台
		MCLog.i(TAG, "分享成功");
	}

	
	/**
	 * Sends a web page card with a fixed address, titled with the app name, whose thumbnail is
	 * built from the local image at imgPath.
	 */
	private static void testShareImageAndText(Context context, String imgPath, String content) {
		
		MCLog.i(TAG, "shareToWX:imgPath = " + imgPath);
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		if (!wxApi.isWXAppInstalled()) {
			MCToast.show(R.string.share_not_installed_weixin, context);
			return;
		}
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = "http://www.runapp.example";//网页地址
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = context.getString(R.string.app_name);  
		
		msg.description = content;//文字描述
		
		Bitmap bmp = BitmapUtil.readBitmap(imgPath);// 图片处理
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
		bmp.recycle();
		msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true); //图片缩略
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);

		MCLog.i(TAG, "分享成功");
	}
	/**
	 * 微信朋友圈
	 */
	private static void shareToWeChatMoments(Context context, String imgPath, String content) {
		MCLog.i(TAG, "shareToWXFriend:imgPath = " + imgPath);
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		// 判断 手机是否安装微信客户端
		if (!wxApi.isWXAppInstalled()) {
			MCToast.show(R.string.share_not_installed_weixin, context);
			return;
		}
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXImageObject imgObj = new WXImageObject();// 图片
		imgObj.setImagePath(imgPath);// 设置图片路径
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.description = content;
		Bitmap bmp = BitmapUtil.readBitmap(imgPath);// 图片处理
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE_WIDTH, THUMB_SIZE_HEIGHT, true);
		bmp.recycle();
		msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);// 设置缩略图
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");// 请求的唯一标识
		req.message = msg;
		// Timeline scene posts to Moments instead of a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
		MCLog.i(TAG, "分享成功");
	}

	/**
	 * Link-card counterpart of shareToWeChat that posts to Moments instead of a chat.
	 */
	private static void shareToWeChatTimeLine(Context context, String title, String description, String URL) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		if (!wxApi.isWXAppInstalled()) {
			MCToast.show(R.string.share_not_installed_weixin, context);
			return;
		}

		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject WebpageObj = new WXWebpageObject();
		WebpageObj.webpageUrl = URL;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = WebpageObj;
		msg.title = title;
		msg.description = description;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_share);
		msg.thumbData = BitmapUtil.bmpToByteArray(bmp, true);
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;// 设置发送的消息
		req.scene = SendMessageToWX.Req.WXSceneTimeline;// 发到朋友圈
		wxApi.sendReq(req);
		MCLog.i(TAG, "分享成功");
	}

	/**
	 * QQ空间分享
	 */
	private static void shareToQZone(Activity context, String imgPath, String content) {
			MCLog.i(TAG, "shareToQZone:imgPath = " + imgPath);
		if (!ThirdUtil.isQQInstalled(context)) {
			MCToast.show(R.string.share_not_installed_QQ, context);
			return;
		}
		// A Tencent instance is created per call and passed a fresh listener that only logs the
		// outcome.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		Bundle params = new Bundle();
		params.putString("appName", context.getString(R.string.app_name));
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", imgPath); //图片地址
		params.putInt("cflag", 1); //QZone 分享
		params.putString("share_qq_ext_str", content); //内容
		params.putString("appName", context.getString(R.string.app_name));
		params.putString("title", context.getString(R.string.app_name));
		params.putString("summary", content);
		// Sent through shareToQQ with the cflag extra, carrying the local image path and the text
		// as both summary and extra string.
		mTencent.shareToQQ(context, params, new BaseUiListener());
	}

	private static void shareToQZone(Activity context, String title, String description, String URL, String IMAGEURL) {
		// Same install check as the others, with the toast in the else branch.
		if (ThirdUtil.isQQInstalled(context)) {
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
			Bundle qzoneParams = new Bundle();
			qzoneParams.putString("appName", context.getString(R.string.app_name));
			qzoneParams.putInt("req_type", 1);
			qzoneParams.putString("title", title);
			qzoneParams.putString("targetUrl", URL);
			qzoneParams.putString("summary", description);
			// 可以复制多张图片
			ArrayList<String> imageUrls = new ArrayList<String>();
			int length = 1;
			for (int i = 0; i < length; i++) {
				imageUrls.add(IMAGEURL);
			}
			// Qzone takes imageUrl as a string list, so even one image is wrapped in an ArrayList;
			// with length 1 the list holds a single copy of IMAGEURL.
			qzoneParams.putStringArrayList("imageUrl", imageUrls);
			mTencent.shareToQzone(context, qzoneParams, new BaseUiListener());
		} else {
			MCToast.show(R.string.share_not_installed_QQ, context);
		}

	}

	/**
	 * QQ分享
	 */
	private static void shareToQQ(Activity context, String title, String description, String URL, String IMAGEURL) {
		if (!ThirdUtil.isQQInstalled(context)) {
			MCToast.show(R.string.share_not_installed_QQ, context);
			return;
		}
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		Bundle Params = new Bundle();
		Params.putString("appName", context.getString(R.string.app_name));
		Params.putInt("req_type", 1);
		Params.putString("title", title);
		Params.putString("targetUrl", URL);
		Params.putString("summary", description);
		// Here imageUrl is a single string, unlike the list used for Qzone.
		Params.putString("imageUrl", IMAGEURL);
		mTencent.shareToQQ(context, Params, new BaseUiListener());

	}
	
	/**
	 * QQ分享图片
	 * 
	 */
	private static void shareToQQ(Activity context, String IMAGEURL) {
			// Only the app name and the local image path are sent; no title or text.
			if (!ThirdUtil.isQQInstalled(context)) { //未安装 
				MCToast.show(R.string.share_not_installed_QQ, context);
				return;
			}
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
			Bundle Params = new Bundle();
			Params.putString("appName", context.getString(R.string.app_name));// 应用名称
			Params.putInt("req_type", 5);
			Params.putString("imageLocalUrl", IMAGEURL);// 截图
			mTencent.shareToQQ(context, Params, new BaseUiListener());
	}
	
	
	/**
	 * 微博分享
	 */
	private static void shareToWeibo(Activity context, String imgPath, String content) {
		MCLog.i(TAG, "shareToWeibo:imgPath = " + imgPath);
		MCLog.i(TAG, "shareToWeibo:content = " + content);
		// Weibo is not shared to directly: the path and text go to WeiboAuthActivity as the extras
		// "imgPath" and "content", and that activity does the rest.
		if (ThirdUtil.isWeiboInstalled(context)) {
			Intent intent = new Intent(context, WeiboAuthActivity.class);
			if (imgPath != null) {
				intent.putExtra("imgPath", imgPath);
			}
			intent.putExtra("content", content);
			context.startActivity(intent);
		} else {
			MCToast.show(R.string.share_not_installed_weibo, context);
		}
	}

	private static String buildTransaction(final String type) {
		// A null type gives the bare millisecond count; otherwise the type is a prefix, as in
		// "webpage" plus the time.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** 获取当前屏幕的截图，不包含状态栏 */
	public static Bitmap takeScreenShot(Activity activity) {
		// The decor view's drawing cache holds the whole window, including the status bar.
		View view = activity.getWindow().getDecorView(); // 是整个屏幕的内容
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame equals the status bar height, which is cut off below.
		int statusBarHeight = frame.top;
		Log.i("TAG", "statusBarHeight = " + statusBarHeight);
		// 获取屏幕宽度
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();// 宽
		// 去掉状态栏部分
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, activity.getWindowManager().getDefaultDisplay().getHeight()
				- statusBarHeight);
		// The cache is destroyed only after the crop, because the crop reads its pixels from that
		// cache bitmap.
		view.destroyDrawingCache();
		return b;
	}

	/** 对ScrollView截图 */
	public static Bitmap takeScrollViewShot(ScrollView scrollView) {
		// 获取srollview的截图
		int h = 0;
		Bitmap bitmap;
		// Heights of all children are summed, so the bitmap covers the full scrolled content, not
		// just the visible part. Each child is given a white background so transparent areas come
		// out white; this change stays on the live views.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();

			int color = scrollView.getResources().getColor(R.color.white);
			scrollView.getChildAt(i).setBackgroundColor(color);
		}
		// ARGB_8888 uses 4 bytes per pixel, so a 1080×5000 shot needs 21,600,000 bytes.
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// ScrollView本质上是一个Framelayout ，调用它父类的方法。
		scrollView.draw(canvas);
		return bitmap;
	}

	private static boolean savePic(Bitmap bmp, String filePath) {
		boolean result = false;
		FileOutputStream fos = null;
		try {
			new File(filePath).getParentFile().mkdirs(); // the images folder may not exist yet
			fos = new FileOutputStream(filePath);
			// PNG is lossless, so the quality value of 100 has no effect. A failed write makes
			// compress return false.
			result = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			// result keeps its initial false when the file cannot be opened.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			// The stream is closed on every path. true is returned only when compressing,
			// flushing and closing all succeed.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Puts the scaled share header above the shot and writes the result as a PNG to
	 * Constant.PATH_SCREENSHOT. It returns null when scaling or allocation throws
	 * OutOfMemoryError or the file cannot be saved.
	 */
	public static String shootLepao(Activity activity, Bitmap shot) {
		String path = null;//结果

		//1、头部
		Bitmap header = BitmapUtil.readBitmap(activity, R.drawable.share_header);
		// Scales the header height to the shot width while keeping its shape: a 750×300 header on
		// a 1080-wide shot gives 1080 × 300 / 750 = 432. The first 1.0f makes the arithmetic
		// float.
		float newHeaderH = shot.getWidth() * header.getHeight() * 1.0f / header.getWidth() * 1.0f;

		//2、新建一份bitmap
		Bitmap result = null;
		try {
			// The cast drops any fraction, so a 432.8 height becomes 432.
			header = Bitmap.createScaledBitmap(header, shot.getWidth(), (int) newHeaderH, true);
			// The canvas is as tall as shot plus header, for example 1848 + 432 = 2280.
			result = Bitmap.createBitmap(shot.getWidth(), shot.getHeight() + header.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// shot is recycled on this path too, so the caller loses it either way.
			shot.recycle();
			header.recycle();
			if (result != null) {
				result.recycle();
			}
			return path;
		}

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(header, 0, 0, null);
		// The shot sits directly under the header, starting at y equal to the header height.
		canvas.drawBitmap(shot, 0, header.getHeight(), null);
		//保存图片
		path = savePic(result, Constant.PATH_SCREENSHOT) ? Constant.PATH_SCREENSHOT : null;
		//释放资源
		shot.recycle();
		// All bitmaps are freed after saving; the caller gets only the file path.
		header.recycle();
		result.recycle();
		return path;
	}

	/**
	 * Returns null on OutOfMemoryError or when the file cannot be saved. Once drawn, header,
	 * scrollViewShot and mapShot are all recycled, so callers must not reuse them.
	 */
	public static String makeResultMapShot(Activity context, Bitmap mapShot, Bitmap scrollViewShot, long createTime) {
		//1、头部
		Bitmap header = BitmapUtil.readBitmap(context, R.drawable.share_header);
		// Same aspect-preserving header scaling as in shootLepao.
		float newHeaderH = scrollViewShot.getWidth() * header.getHeight() * 1.0f / header.getWidth() * 1.0f;

		//2、新建一份bitmap
		Bitmap shareImg = null;
		try {
			header = Bitmap.createScaledBitmap(header, scrollViewShot.getWidth(), (int) newHeaderH, true);
			// Height covers header plus scrollViewShot only; mapShot gets no room of its own.
			shareImg = Bitmap.createBitmap(scrollViewShot.getWidth(), scrollViewShot.getHeight() + header.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			scrollViewShot.recycle();
			header.recycle();
			if (shareImg != null) {
				shareImg.recycle();
			}
			return null;
		}

		// Text size is in pixels, so the date text does not scale with screen density.
		float textSize = 36;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		Canvas canvas = new Canvas(shareImg);
		// 抗锯齿
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(header, 0, 0, paint);
		// Each source is recycled right after it is drawn, because the canvas already holds its
		// pixels.
		header.recycle();
		canvas.drawBitmap(scrollViewShot, 0, (int) newHeaderH, paint);
		scrollViewShot.recycle();
		// mapShot is drawn at the same offset as scrollViewShot, so it covers that shot's top-left
		// area.
		canvas.drawBitmap(mapShot, 0, (int) newHeaderH, paint);
		mapShot.recycle();

		// 在头部右侧绘制日期和时间
		Date date = new Date(createTime);
		String ymdStr = TimeUtil.formatDateByLocaleYMD(date);
		String hmStr = TimeUtil.formatDateByHM(date);
		float rightMargin = 80;//右边距
		Rect ymdRect = new Rect();
		Rect hmRect = new Rect();
		paint.getTextBounds(ymdStr, 0, ymdStr.length(), ymdRect);
		paint.getTextBounds(hmStr, 0, hmStr.length(), hmRect);
		float lineSpace = 5;
		float ymdX = shareImg.getWidth() - rightMargin - ymdRect.width();
		float hmX = shareImg.getWidth() - rightMargin - hmRect.width();
		// Centres the two lines in the header. drawText takes the baseline, so the first line's
		// height is added: with header 432, heights 30 and 28 and spacing 5, ymdY = 30 + (432 − 30
		// − 28 − 5) / 2 = 214.5 and hmY = 214.5 + 5 + 28 = 247.5.
		float ymdY = ymdRect.height() +(newHeaderH - ymdRect.height() - hmRect.height() - lineSpace) / 2f;
		float hmY = ymdY + lineSpace + hmRect.height();
		MCLog.i(TAG, "ymdX = " + ymdX + ", hmX = " + hmX + ", ymdY = " + ymdY + ", hmY" +hmY);

		canvas.drawText(ymdStr, ymdX, ymdY, paint);
		canvas.drawText(hmStr, hmX, hmY, paint);
		//保存图片
		String path = savePic(shareImg, Constant.PATH_SCREENSHOT) ? Constant.PATH_SCREENSHOT : null;
		//释放资源
		shareImg.recycle();
		MCLog.i(TAG, "path="+path);
		return path;
	}

	/**
	 * Listener for QQ and Qzone shares that only logs the outcome; nothing is reported back to the
	 * caller or shown to the user.
	 */
	private static class BaseUiListener implements IUiListener {

		public void onError(UiError e) {
			MCLog.i(TAG, "onError:code:" + e.errorCode + "+msg:" + e.errorMessage + "+ detail:" + e.errorDetail);
		}

		public void onCancel() {
			MCLog.i(TAG, "onCancel");
		}

		public void onComplete(Object response) {
			MCLog.i(TAG, "onComplete");
			// The response is logged only when it is a JSONObject; other types get just the
			// onComplete line.
			if (response instanceof JSONObject) {
				JSONObject jsonResponse = (JSONObject) response;
				MCLog.i(TAG, "response = " + jsonResponse.toString());
			}
		}
	}

}
