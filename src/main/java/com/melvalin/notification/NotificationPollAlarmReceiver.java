package com.melvalin.notification;

import android.content.BroadcastReceiver;

/**
 * The receiver of the poll alarm; an app extends it with what each poll does.
 */
public abstract class NotificationPollAlarmReceiver extends BroadcastReceiver {
}
