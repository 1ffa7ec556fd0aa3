package com.belrevex.lepaoplus.model.setting;

import com.belrevex.lepaoplus.core.MCException;

/**
 * Sends feedback text and a phone number. A failure surfaces as MCException.
 */
public interface SettingRest {

	/**
	 *  提交用户反馈内容
	 *  @param content 反馈的内容
	 *  @param phone 用户传入的手机号
	 */
	void submitFeedBack(String content,String phone) throws MCException;
	
}
