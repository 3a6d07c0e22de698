/*
 * Tests background notification polling: the repeating alarm set when the main screen opens, the
 * NotificationService that the alarm leads to, the status-bar notifications it posts and the page
 * opened when one is tapped; with no saved dealer, nothing is posted. runStartedService plays the
 * system's part, because Robolectric only records services that are started and does not run them.
 */
package com.melvalin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.melvalin.AppConstants;
import com.melvalin.AppLauncher;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.activities.MainActivity;
import com.melvalin.activities.MainScreenTest;
import com.melvalin.webservice.MelvaLinService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Rule
	public AppLauncher.Api api = new AppLauncher.Api();
	private Application app = RuntimeEnvironment.getApplication();

	private ShadowNotificationManager statusBar() {
		return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * The host's part: starts the service that the app asked for and lets it run to its end.
	 */
	private void runStartedService() throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
		service.startCommand(0, 1);
		// Waiting until the service stops itself keeps the assertions from running before its
		// notifications are posted.
		AppLauncher.runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void alarmPollsTheDealersNotificationsAndOpeningOneShowsItsPage() throws Exception {
		MainScreenTest.launchWith("12", "HARV12");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats at the app's default checking period.
		assertEquals(AppConstants.DEFAULT_NOTIFICATION_CHECKING_PERIOD, alarm.getIntervalMs());

		alarms.fireAlarm(alarm);
		AppLauncher.run(0);
		runStartedService();

		// Dealer 12 has two notifications; both are posted and their ids are stored as the read
		// list "1,2", so a new check finds nothing new.
		assertEquals(2, statusBar().size());
		assertEquals("1,2", app.getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE)
				.getString(AppConstants.PREFERENCE_KEY_READ_NOTIFICATIONS, null));
		NotificationManager manager = new NotificationManager(app, MelvaLinService.getInstance(app),
				BaseApplication.getDealerService().getAppDealer(app));
		assertEquals(0, manager.checkForNewNotifications().length);

		// Sending notification 1's content intent opens MainActivity on the notification page for
		// id 1.
		statusBar().getNotification(1).contentIntent.send();
		MainActivity opened = (MainActivity) AppLauncher.run(100);
		WebView page = opened.findViewById(R.id.web_view_id);
		assertEquals("http://localhost:8088/includes/notifications.asp?id=1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void withoutADealerNothingIsPolled() throws Exception {
		// Started directly, without launchWith, so no dealer is saved when the service runs.
		app.startService(new Intent(app, NotificationService.class));
		runStartedService();

		assertEquals(0, statusBar().size());
	}
}
