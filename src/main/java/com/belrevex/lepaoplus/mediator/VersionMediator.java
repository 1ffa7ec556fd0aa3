/*
 * Asks the server whether a newer build of the app exists, and keeps the last answer.
 * checkNewVersion posts the installed version code and download channel, parses the "appVersion"
 * object from the response, stores it, and records whether its version code is higher than the
 * installed one. The getters return those results after the check has run.
 */
package com.belrevex.lepaoplus.mediator;

import android.content.Context;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.exception.MCJSONException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.setting.AppVersion;
import com.belrevex.lepaoplus.util.TelePhoneInfoUtil;
import com.belrevex.lepaoplus.util.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本的总控制器
 * 
 */
public class VersionMediator{
	private static final String TAG = "VersionMediator";
	private AppVersion appVersion;
	
	/**
	 * Starts false and keeps its previous value when the response has no AppVersion.
	 */
	private boolean hasNewVersion;
	
	public AppVersion getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(AppVersion appVersion) {
		this.appVersion = appVersion;
	}

	public boolean getHasNewVersion(){
		return hasNewVersion;
	}
	
	public boolean checkNewVersion(Context context) throws MCException{
		int versionCode = Version.getVersionCode(context);
		String appChannel = TelePhoneInfoUtil.getDownloadSource();
		MCLog.i(TAG,"versionCode = "+versionCode+", appChannel = "+appChannel);
		String[] keys  ={"deviceCode", "appType" , "versionCode", "appChannel"};
		Object[] values  ={1, "lepaopao", versionCode, appChannel};
		String dataJsonString = Http.post("https://api.example/s/v1/setting/newVersion",keys,values);
		try {
			// For example, installed 12 and server 13 gives true, while server 12 gives false.
			// Malformed JSON is logged and rethrown as MCJSONException.
			String appVersionJStr =new JSONObject(dataJsonString).getString("appVersion");
			AppVersion appVersion = JsonUtil.toObj(appVersionJStr, AppVersion.class);
			if (appVersion != null) {
				int newVersionCode = appVersion.getVersionCode();
				setAppVersion(appVersion);
				MCLog.i(TAG,"newVersionCode = "+newVersionCode);
				hasNewVersion = (newVersionCode > versionCode);
			}
			return hasNewVersion;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}
	
}
