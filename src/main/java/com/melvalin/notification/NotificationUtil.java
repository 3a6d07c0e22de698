/*
 * Builds a notification page URL from the apiRoot string resource, a fixed path and an id query;
 * id 42 ends in "notifications.asp?id=42".
 */
package com.melvalin.notification;

import com.melvalin.BaseApplication;
import com.melvalin.R;

public class NotificationUtil {

	public static String getNotificationUrl(int notificationId) {
		String apiRoot = BaseApplication.getContext().getString(R.string.apiRoot);
		StringBuilder url = new StringBuilder();
		url.append(apiRoot);
		url.append("/includes/notifications.asp");
		url.append("?id=" + notificationId);
		return url.toString();
	}

}
