/*
 * Sends user feedback to the server through SettingRest and keeps two on/off switches, TTS and SA,
 * in MCSharePreference. Each switch reads as true until its close method has stored false.
 */
package com.belrevex.lepaoplus.mediator;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.model.setting.SettingRest;

public class SettingMediator {

	private static final String TAG = "SettingMediator";
	private SettingRest settingRest;
	
	public SettingMediator(SettingRest settingRest) {
		this.settingRest = settingRest;
	}

	/**
	 * 
	 * @param content 内容
	 * @param type   类型
	 * @throws MCException 
	 */
	public void submitFeedBack(String content, String type) throws MCException {
		// Runs on the calling thread, and an MCException from the REST client reaches the caller
		// unchanged.
		settingRest.submitFeedBack(content, type);
	}

	public void closeTTS(){
		MCSharePreference.put(MCSharePreference.IS_TTS_OPEN, false);
	}

	public void openTTS(){
		MCSharePreference.put(MCSharePreference.IS_TTS_OPEN, true);
	}

	public boolean isTTSOpen(){
		// The default of true means a fresh install reports the switch as open.
		return MCSharePreference.getBoolean(MCSharePreference.IS_TTS_OPEN, true);
	}
	
	public void closeSA(){
		MCSharePreference.put(MCSharePreference.IS_SA_OPEN, false);
	}
	
	public void openSA(){
		MCSharePreference.put(MCSharePreference.IS_SA_OPEN, true);
	}
	
	public boolean isSAOpen(){
		return MCSharePreference.getBoolean(MCSharePreference.IS_SA_OPEN, true);
	}
}
