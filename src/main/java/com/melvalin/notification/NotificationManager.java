/*
 * Fetches notifications for one dealer from a pluggable provider, posts a status bar entry for
 * each one whose id is not yet recorded as read, then records that id. Read ids persist as one
 * comma-separated string in the app's private SharedPreferences. getReadNotifications, isRead,
 * markRead and setReadNotifications all share that stored value, and each call re-reads or
 * rewrites it. The returned ids tell the caller what was new on this poll.
 */
package com.melvalin.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvalin.AppConstants;
import com.melvalin.R;
import com.melvalin.activities.MainActivity;
import com.melvalin.dealer.Dealer;
import com.melvalin.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

public class NotificationManager {

	private static final String TAG = NotificationManager.class.getSimpleName();

	private NotificationProvider mProvider;
	private Context mContext;
	private Dealer mDealer;

	public NotificationManager(Context context, NotificationProvider notificationProvider, Dealer dealer) {
		mContext = context;
		mProvider = notificationProvider;
		mDealer = dealer;
	}

	/**
	 * Returns the ids of notifications first seen on this call, in provider order; a null
	 * collection gives an empty array. Each one is marked read right after it is shown, so a later
	 * poll skips it.
	 */
	public int[] checkForNewNotifications() {

		Collection<Notification> notifications = mProvider.getNotifications(mContext, mDealer);
		ArrayList<Integer> newNotifications = new ArrayList<Integer>();

		if (notifications != null) {
			for (Notification notification : notifications) {

				if (!isRead(notification.getId())) {
					newNotifications.add(notification.getId());
					showStatusBarNotification(mContext, notification);
					markRead(notification);
				}
			}
		}

		return toIntArray(newNotifications);
	}

	private int[] toIntArray(ArrayList<Integer> newNotifications) {

		int[] newNotificationsInt = null;

		if (newNotifications != null) {

			int newCount = newNotifications.size();
			newNotificationsInt = new int[newCount];
			for (int i = 0; i < newCount; i++) {
				newNotificationsInt[i] = newNotifications.get(i);
			}
		}

		return newNotificationsInt;
	}

	/**
	 * Appends the id to the stored list and rewrites the whole string with a synchronous commit.
	 * The id is not checked for presence here; checkForNewNotifications tests isRead first.
	 * Example: stored "3,7" with id 9 becomes "3,7,9".
	 */
	public void markRead(Notification notification) {
		Logger.logDebug(TAG, ">> markRead() - notification=" + notification.getId());

		int[] readNotifications = getReadNotifications();

		int[] newReadNotifications = new int[readNotifications.length + 1];
		for (int i = 0; i < readNotifications.length; i++)
			newReadNotifications[i] = readNotifications[i];

		newReadNotifications[newReadNotifications.length - 1] = notification.getId();

		String[] newReadNotificationStrings = new String[newReadNotifications.length];
		for (int i = 0; i < newReadNotifications.length; i++)
			newReadNotificationStrings[i] = Integer.toString(newReadNotifications[i]);

		String readNotificationCsv = toCsv(newReadNotificationStrings);

		SharedPreferences preferences = mContext.getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AppConstants.PREFERENCE_KEY_READ_NOTIFICATIONS, readNotificationCsv);
		editor.commit();

	}

	/**
	 * Joins the items by appending a comma after each one and trimming the last: {"3","7"} gives
	 * "3,7," and then "3,7". An empty array gives null, not an empty string.
	 */
	public String toCsv(String[] array) {

		String csv = null;
		String delim = ",";

		if (array.length > 0) {
			csv = "";
			for (String s : array)
				csv += s + delim;
			csv = csv.substring(0, csv.length() - delim.length());
		}
		return csv;
	}

	public String toCsv(int[] array) {
		String[] strarray = new String[array.length];

		for (int i = 0; i < array.length; i++) {
			strarray[i] = Integer.toString(array[i]);
		}

		return toCsv(strarray);
	}

	/**
	 * Linear scan of the stored ids; with nothing stored the list is empty and the result is
	 * false.
	 */
	public boolean isRead(int notificationId) {

		boolean isRead = false;
		int[] readNotifications = getReadNotifications();

		if (readNotifications.length > 0) {

			for (int rn : readNotifications) {
				if (rn == notificationId) {
					isRead = true;
					break;
				}
			}
		}

		return isRead;

	}

	/**
	 * Parses the stored string back into ints, or returns an empty array when no value is stored.
	 * A non-numeric entry makes Integer.parseInt throw NumberFormatException.
	 */
	public int[] getReadNotifications() {

		int[] readNotifications = new int[0];
		String readNotificationsString = null;
		SharedPreferences preferences = mContext.getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
		readNotificationsString = preferences.getString(AppConstants.PREFERENCE_KEY_READ_NOTIFICATIONS, null);

		if (readNotificationsString != null) {
			String[] readNotificationsStringArray = readNotificationsString.split(",");

			if (readNotificationsStringArray != null) {
				int readNotificationsCount = readNotificationsStringArray.length;
				readNotifications = new int[readNotificationsCount];
				for (int i = 0; i < readNotificationsCount; i++)
					readNotifications[i] = Integer.parseInt(readNotificationsStringArray[i]);
			}

		}

		return readNotifications;

	}

	/**
	 * Posts an entry titled with the app name, with the notification title as its text; tapping it
	 * launches MainActivity with the notification id as an extra.
	 */
	public android.app.Notification showStatusBarNotification(Context context, Notification notification) {

		Logger.logDebug(TAG, ">> onNewNotification() notification id = " + notification.getId());

		int icon = R.drawable.status_bar_icon; // icon from resources
		CharSequence tickerText = notification.getTitle(); // ticker-text
		long when = System.currentTimeMillis();

		android.app.Notification statusBarNotification = new android.app.Notification(icon, tickerText, when);

		// define the notification's message and PendingIntent
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = notification.getTitle();

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra(AppConstants.EXTRA_NOTIFICATION_ID, notification.getId());

		// Using the id as the request code gives one PendingIntent per notification.
		// FLAG_UPDATE_CURRENT then refreshes the extras only for the same id, rather than
		// overwriting another notification's.
		int requestCode = notification.getId();
		PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, requestCode,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		statusBarNotification.setLatestEventInfo(context, contentTitle, contentText,
				onClickPendingIntent);

		// Apply the notification defaults
		statusBarNotification.defaults |= android.app.Notification.DEFAULT_ALL;
		// Plain assignment replaces any existing flags; FLAG_AUTO_CANCEL removes the entry once it
		// is tapped.
		statusBarNotification.flags = android.app.Notification.FLAG_AUTO_CANCEL;

		// Get the notification manager from the context
		android.app.NotificationManager androidNotificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Send the notification to the status bar
		androidNotificationManager.notify(notification.getId(), statusBarNotification);

		return statusBarNotification;
	}

	/**
	 * @param readNotifications the readNotifications to set
	 */
	public void setReadNotifications(int[] readNotifications) {
		// Replaces the whole stored list; an empty array yields a null string from toCsv.
		String readNotificationCsv = toCsv(readNotifications);

		SharedPreferences preferences = mContext.getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AppConstants.PREFERENCE_KEY_READ_NOTIFICATIONS, readNotificationCsv);
		editor.commit();
	}

	/**
	 * Swaps the source used by later checkForNewNotifications calls.
	 */
	public void setProvider(NotificationProvider provider) {
		this.mProvider = provider;
	}

}
