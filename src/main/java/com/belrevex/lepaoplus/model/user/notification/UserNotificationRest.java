/*
 * Declares the notification calls: fetching one page of notifications, counting the unread ones,
 * and checking whether one notification, given by id, has been read. Each call can throw
 * MCException.
 */
package com.belrevex.lepaoplus.model.user.notification;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.Page;

import java.util.List;

public interface UserNotificationRest {

    /**
     * 获取通知的列表
     * @param page
     * @throws MCException
     */
    public List<UserNotification> getNotificationData(Page page) throws MCException;

    public int getCountNotReadNotification() throws MCException;

    public boolean getIsReadNotification(int id) throws MCException;
}
