package com.melvalin.util;

import com.flurry.android.FlurryAgent;

/**
 * Logs an error and reports it to analytics.
 */
public class ErrorUtil {

	public static void logAndReportException(String tag, String message, Exception exception) {
		Logger.logException(tag, message, exception);
		FlurryAgent.onError(tag, message, exception.getClass().getName());
	}
}
