/*
 * Handles an alarm broadcast by starting NotificationService, ignoring the incoming intent and
 * overriding the base receiver's onReceive entirely.
 */
package com.melvalin.mydealerapp.notification;

import android.content.Context;
import android.content.Intent;

import com.melvalin.notification.NotificationService;
import com.melvalin.util.Logger;

public class NotificationPollAlarmReceiver extends com.melvalin.notification.NotificationPollAlarmReceiver {

	private static final String TAG = NotificationPollAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logDebug(TAG, ">> onReceive()");
		// Explicit intent that names the service class and carries no extras.
		Intent notificationServiceIntent = new Intent(context, NotificationService.class);
		context.startService(notificationServiceIntent);
	}

}
