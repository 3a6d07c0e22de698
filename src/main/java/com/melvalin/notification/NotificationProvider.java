/*
 * Supplies a dealer's notifications; NotificationManager treats a null result as none.
 */
package com.melvalin.notification;

import android.content.Context;

import com.melvalin.dealer.Dealer;

import java.util.Collection;

public interface NotificationProvider {
	Collection<Notification> getNotifications(Context context, Dealer dealer);
}
