/*
 * Submits user feedback by posting the stored token, the content and the type to the saveFeedBack
 * endpoint. The reply is ignored.
 */
package com.belrevex.lepaoplus.rest;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.model.setting.SettingRest;

public class SettingRestImpl extends RestBase implements SettingRest {

	@Override
	public void submitFeedBack(String content,String type) throws MCException {
		// The default here is an empty string rather than null, so the token slot always holds a
		// String.
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, "");
		String[] keys = new String[] { "token", "content","type"};
		String[] values = new String[] { token, content,type };
		Http.post("https://magic.sportapp.example/magic/s/v1/setting/saveFeedBack", keys, values);
	}

}
