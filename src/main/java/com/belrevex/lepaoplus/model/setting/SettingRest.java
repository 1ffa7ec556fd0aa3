package com.belrevex.lepaoplus.model.setting;

import com.belrevex.lepaoplus.core.MCException;

/**
 * Sends feedback text and its type. A failure surfaces as MCException.
 */
public interface SettingRest {

	/**
	 *  提交用户反馈内容
	 *  @param content 反馈的内容
	 *  @param type 反馈的类型
	 */
	void submitFeedBack(String content,String type) throws MCException;
	
}
