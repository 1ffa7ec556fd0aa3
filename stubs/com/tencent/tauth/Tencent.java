// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. Sign-in hands its listener an
// access token and an openid of its own making (both stable per app id and package, so the same QQ user signs
// in with the same token each time, as the backend stand-in takes that token as the identity); sign-in and the
// share calls answer from whether the QQ app is installed (PackageManager); a share sends an ACTION_SEND intent
// to it.
package com.tencent.tauth;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class Tencent {

	static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final long TOKEN_LIFETIME_SECONDS = 90L * 24 * 3600;

	private final String appId;
	private String accessToken;
	private long expiresAt;
	private String openId;

	private Tencent(String appId, Context context) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	/**
	 * Answers the listener at once, failing when QQ is absent; the QQ SDK has the user authorise
	 * in QQ or a web page and replies through onActivityResult.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (!isInstalled(activity)) {
			listener.onError(new UiError(-1, "QQ is not installed", scope));
			return;
		}
		try {
			String identity = appId + activity.getPackageName();
			JSONObject response = new JSONObject();
			// Made up locally as name-based UUIDs without dashes, upper-cased to 32 hex
			// characters; the QQ SDK gets them from QQ's server.
			response.put("access_token", UUID.nameUUIDFromBytes(("token:" + identity).getBytes())
					.toString().replace("-", "").toUpperCase());
			response.put("expires_in", String.valueOf(TOKEN_LIFETIME_SECONDS));
			response.put("openid", UUID.nameUUIDFromBytes(identity.getBytes())
					.toString().replace("-", "").toUpperCase());
			listener.onComplete(response);
		} catch (JSONException e) {
			listener.onError(new UiError(-2, e.getMessage(), scope));
		}
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	/**
	 * Empty: the results already went to the listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	private void share(Activity activity, Bundle params, IUiListener listener) {
		if (!isInstalled(activity)) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
		String summary = params.getString("summary");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, summary != null ? summary : params.getString("targetUrl"));
		String image = params.getString("imageLocalUrl");
		if (image != null) {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
		} else {
			intent.setType("text/plain");
		}
		activity.startActivity(intent);
		listener.onComplete(new JSONObject());
	}

	static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
