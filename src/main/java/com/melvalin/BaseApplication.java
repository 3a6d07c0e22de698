/*
 * Keeps one application context and one dealer service in static fields for code that has no
 * context of its own. Both are set in onCreate, so the getters return null until the application
 * has been created.
 */
package com.melvalin;

import android.app.Application;
import android.content.Context;

import com.melvalin.service.DealerService;
import com.melvalin.service.ServiceFactory;

public class BaseApplication extends Application {

	private static Context sContext;
	private static DealerService sDealerService;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything logs: Logger reads the app name through this context.
		sContext = getApplicationContext();
		sDealerService = new ServiceFactory(sContext, ServiceFactory.PRODUCTION).createDealerService();
	}

	public static Context getContext() {
		return sContext;
	}

	public static DealerService getDealerService() {
		return sDealerService;
	}

	/**
	 * Clears every key in the preferences file that ProductionDealerService keeps the picked
	 * dealer in, so its getAppDealer returns null afterwards. commit writes synchronously before
	 * returning.
	 */
	public static void clearPreferences(Context ctx) {
		ctx.getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
