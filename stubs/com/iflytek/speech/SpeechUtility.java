// Stand-in for iFlytek's speech service helper (com.iflytek.speech), which no registry serves: the speech
// engines are those the device's PackageManager lists for the TTS service, so a device without one is offered
// the install.
package com.iflytek.speech;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class SpeechUtility {

	private static final String SPEECH_SERVICE_PACKAGE = "com.iflytek.speechcloud";

	private final Context context;
	private String appid;

	private SpeechUtility(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SpeechUtility getUtility(Context context) {
		return new SpeechUtility(context);
	}

	public String[] queryAvailableEngines() {
		List<ResolveInfo> services = context.getPackageManager()
				.queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"), 0);
		String[] engines = new String[services.size()];
		for (int i = 0; i < engines.length; i++) {
			engines[i] = services.get(i).serviceInfo.packageName;
		}
		return engines;
	}

	public String getComponentUrl() {
		return "market://details?id=" + SPEECH_SERVICE_PACKAGE;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
