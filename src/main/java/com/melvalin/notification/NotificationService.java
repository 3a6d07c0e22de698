/*
 * Runs on the IntentService worker thread, so the network calls of the check do not block the main
 * thread.
 */
package com.melvalin.notification;

import android.app.IntentService;
import android.content.Intent;

import com.melvalin.BaseApplication;
import com.melvalin.dealer.Dealer;
import com.melvalin.webservice.MelvaLinService;

/**
 * Polls the saved dealer's notifications off the main thread, then stops.
 */
public class NotificationService extends IntentService {

	public NotificationService() {
		super(NotificationService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Dealer dealer = BaseApplication.getDealerService().getAppDealer(this);
		// No saved dealer means no dealer to poll for, so the intent is dropped.
		if (dealer != null) {
			new NotificationManager(this, MelvaLinService.getInstance(this), dealer).checkForNewNotifications();
		}
	}
}
