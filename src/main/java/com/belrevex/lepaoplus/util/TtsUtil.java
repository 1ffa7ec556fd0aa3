/*
 * Wraps one lazily created TextToSpeech bound to the application context. The engine starts
 * asynchronously, and onInit sets ready. Until then, or after a failed start, speak() silently
 * drops the text. It also drops the text while the setting mediator reports the voice switch off.
 */
package com.belrevex.lepaoplus.util;

import java.util.Locale;

import android.speech.tts.TextToSpeech;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.SettingMediator;

/**
 * 语音播报：通过系统的TextToSpeech朗读，仅在设置中的语音开关打开时发声
 */
public class TtsUtil implements TextToSpeech.OnInitListener {

	private static TtsUtil instance;

	private final TextToSpeech tts;
	private boolean ready;

	private TtsUtil() {
		tts = new TextToSpeech(MainApplication.Instance(), this);
	}

	/**
	 * Synchronized, so two threads calling at once cannot start two speech engines.
	 */
	public static synchronized TtsUtil getInstance() {
		if (instance == null) {
			instance = new TtsUtil();
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready) {
			tts.setLanguage(Locale.CHINESE);
		}
	}

	public void speak(int resId) {
		speak(MainApplication.Instance().getString(resId));
	}

	public void speak(String text) {
		SettingMediator settingMediator = (SettingMediator) MediatorManager
				.getInstance(MainApplication.Instance()).get(MediatorManager.SETTING_MEDIATOR);
		if (!ready || !settingMediator.isTTSOpen()) {
			return;
		}
		// QUEUE_ADD appends behind anything still being spoken instead of cutting it off.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null);
	}
}
