/*
 * Reads and updates the user's notifications on the v2 notification endpoints. Each call posts the
 * stored token and the app value 2. Each method treats an empty or literal-null string field as
 * "no value": a zero count, a zero page count, or a null list. JSON errors are rethrown as
 * MCJSONException.
 */
package com.belrevex.lepaoplus.rest;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.core.exception.MCJSONException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.user.notification.UserNotification;
import com.belrevex.lepaoplus.model.user.notification.UserNotificationRest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationRestImpl extends RestBase implements UserNotificationRest {

	/**
	 * Sent as the app parameter on every notification request.
	 */
	public static final int app = 2;
	private static final String TAG = UserNotificationRestImpl.class.getSimpleName();

	@Override
	public int getCountNotReadNotification() throws MCException {
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		try {
			String json = Http.post("https://www.sportapp.example/h/v2/notification/getCountNotReadByUserId", new String[] { "token", "app" }, new Object[] { token, app });
			
			int countNotRead = 0;
			// countNotRead is read as a string, so an empty or null value yields 0 instead of a
			// parse failure.
			String count = new JSONObject(json).getString("countNotRead");
			if (count != null && !count.equals("") && !count.equalsIgnoreCase("null")) {
				countNotRead = Integer.parseInt(count);
			}
			return countNotRead;

		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}

	}

	@Override
	public List<UserNotification> getNotificationData(Page page) throws MCException {
		List<UserNotification> list = null;
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		try {
			String json = Http.post("https://www.sportapp.example/h/v2/notification/getNotificationsByUserId", new String[] { "token", "app", "pageIndex", "pageSize" },
					new Object[] { token, app, page.getPageIndex(), page.getPageSize() });

			String notifications = new JSONObject(json).getString("userNotifications");
			int pageCount = 0;
			// A blank pageCount leaves 0. The count is set on the caller's Page before the list is
			// checked, so it is updated even when the method returns null.
			String count = new JSONObject(json).getString("pageCount");
			if (count != null && !count.equals("") && !count.equalsIgnoreCase("null")) {
				pageCount = Integer.parseInt(count);
			}
			page.setPageCount(pageCount);

			if (notifications != null && !notifications.equals("") && !notifications.equalsIgnoreCase("null")) {
				list = JsonUtil.toList(notifications, UserNotification.class);
				// An empty parsed list is reported as null, matching the blank-field case.
				if (list == null || list.size() < 1) {
					return null;
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	@Override
	public boolean getIsReadNotification(int userNotificationId) throws MCException {
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		try {
			String json = Http.post("https://www.sportapp.example/h/v2/notification/readNotification", new String[] { "userNotificationId", "token", "app" }, 
					                                                   new Object[] { userNotificationId, token, app });
			boolean success=false;
			if(json.equals("")){
				success=true;
			}
			
			if(json!=null && !json.equals("") && !json.equals("null")){
				String msg=new JSONObject(json).getString("msg");
				if(msg!=null && !msg.equals("") && !msg.equalsIgnoreCase("null")){
					if(msg.equals("success")){
						success=true;
					}		
				}
			}
			return success;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

}
