/*
 * Sets up periodic polling through a repeating alarm that fires the ACTION_POLL broadcast.
 */
package com.melvalin.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.melvalin.AppConstants;

/**
 * Sets the repeating alarm whose broadcast, ACTION_POLL, the app's poll receiver takes.
 */
public class NotificationPollAlarmScheduler {

	public static final String ACTION_POLL = "com.melvalin.notification.POLL";

	public void schedulePolls(Context ctx) {
		// setPackage limits the broadcast to receivers in this app.
		Intent pollIntent = new Intent(ACTION_POLL).setPackage(ctx.getPackageName());
		// The same request code and intent give back the same PendingIntent. Calling schedulePolls
		// again therefore replaces the alarm rather than adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, pollIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long period = AppConstants.DEFAULT_NOTIFICATION_CHECKING_PERIOD;
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. The first poll comes one period from now,
		// then one every period.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + period, period,
				pendingIntent);
	}
}
