// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), whose served SDK lives in another package. Whether
// WeChat is installed comes from the PackageManager; registering works only then; a request goes to WeChat as an
// ACTION_SEND intent.
package com.tencent.mm.sdk.openapi;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * Ignores appId and checkSignature, which the WeChat SDK uses for app identity and signature
	 * checks.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean registerApp(String appId) {
				registered = isWXAppInstalled();
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!registered || req.message == null) {
					return false;
				}
				// The WeChat SDK hands WeChat the serialized request; here a generic share intent
				// carries it, dropping thumbData.
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_SUBJECT, req.message.title);
				String text = req.message.description;
				if (req.message.mediaObject instanceof WXWebpageObject) {
					text = text + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl;
				}
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra("scene", req.scene);
				if (req.message.mediaObject instanceof WXImageObject) {
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(((WXImageObject) req.message.mediaObject).imagePath)));
				} else {
					intent.setType("text/plain");
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
