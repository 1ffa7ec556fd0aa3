/*
 * Passes notification requests straight through to UserNotificationRest: the unread count, one
 * page of notifications, and the read status of a single notification. Nothing is cached or stored
 * here, so every call reaches the REST layer and any MCException goes back to the caller.
 */
package com.belrevex.lepaoplus.mediator;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.model.user.notification.UserNotification;
import com.belrevex.lepaoplus.model.user.notification.UserNotificationRest;

import java.util.List;

public class UserNotificationMediator {
	private static final String TAG = "NotificationMediator";
	private UserNotificationRest userNotificationRest;
	
	public UserNotificationMediator(UserNotificationRest userNotificationRest) {
		this.userNotificationRest = userNotificationRest;
	}
	
	public int getCountNotReadNotification() throws MCException{
		return userNotificationRest.getCountNotReadNotification();
	}
	
	public List<UserNotification> getUserNotificationData(Page page) throws MCException{
		return userNotificationRest.getNotificationData(page);
	}

	public boolean getIsReadNotification(int userNotificationId) throws MCException{
		return userNotificationRest.getIsReadNotification(userNotificationId);
	}
}
