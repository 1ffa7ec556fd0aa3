package com.belrevex.lepaoplus.model.user.notification;

/**
 * A notification sent to the user. id is the user-notification id that marks it read; isRead is
 * 1 once read.
 */
public class UserNotification {

	private int id;
	private int isRead;
	private Notification notification;

	public int getId() {
		return id;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public Notification getNotification() {
		return notification;
	}

	/**
	 * The message itself. sendTime is epoch ms as text; linkUrl is the page that shows it.
	 */
	public static class Notification {

		private String title;
		private String description;
		private String sendTime;
		private String linkUrl;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getSendTime() {
			return sendTime;
		}

		public String getLinkUrl() {
			return linkUrl;
		}
	}
}
