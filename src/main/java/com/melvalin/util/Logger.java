/*
 * Wraps android.util.Log under one app-wide tag and prefixes each message with the caller's tag in
 * brackets, as "[Foo] message". LOGGING_ENABLED is a false constant, so no method currently writes
 * anything.
 */
package com.melvalin.util;

import android.util.Log;

import com.melvalin.BaseApplication;
import com.melvalin.R;

public class Logger {
	
	private static final boolean LOGGING_ENABLED = false;
	/**
	 * Resolved once, when the class loads, through BaseApplication's context, even though logging
	 * is off.
	 */
	private static final String APP_LOG_TAG = BaseApplication.getContext().getString(R.string.app_name);
	
	private static String formatMessage(String tag, String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("[")
		  .append(tag)
		  .append("]")
		  .append(" ")
		  .append(message);
		return sb.toString();
	}
	
	public static void logDebug(String tag, String message) {
		
		if(LOGGING_ENABLED)
			Log.i(APP_LOG_TAG, formatMessage(tag, message));
	}
	
	public static void logException(String tag, String message, Exception ex) {
		
		if(LOGGING_ENABLED)
			Log.e(APP_LOG_TAG, formatMessage(tag, message), ex);
	}
	
	public static void logError(String tag, String message) {
		
		if(LOGGING_ENABLED)
			Log.e(APP_LOG_TAG, formatMessage(tag, message));
	}
}
