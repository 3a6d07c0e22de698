/*
 * Sends named analytics events with string parameters. initialize must run first: logEvent
 * resolves each label resource through the stored context. getAppKey picks the analytics key: the
 * saved dealer's own key when it has one, or else the app's resource key. The
 * launch-via-notification event is the only one named by a literal, so it does not need
 * initialize.
 */
package com.melvalin.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events, each named by its label resource.
 */
public class FlurryEvents {

	/**
	 * Null until initialize runs; every method that goes through logEvent reads it.
	 */
	private static Context sContext;

	/**
	 * @return the picked dealer's key, or the app's own while no dealer has one
	 */
	public static String getAppKey(Context ctx) {
		// Reads the dealer anew on each call, so a key saved after picking a dealer takes effect
		// on the next call.
		Dealer dealer = BaseApplication.getDealerService().getAppDealer(ctx);
		if (dealer != null && dealer.getFlurryApiKey() != null) {
			return dealer.getFlurryApiKey();
		}
		return ctx.getString(R.string.flurry_api_key);
	}

	public static void initialize(Context ctx) {
		sContext = ctx.getApplicationContext();
	}

	public static void logWebViewUrlLoad(String url) {
		logEvent(R.string.web_view_url_load_label, "url", url);
	}

	public static void logAppLaunchedViaNotification() {
		// Sent with an empty parameter map, not through logEvent.
		FlurryAgent.logEvent("app_launched_via_notification", new HashMap<String, String>());
	}

	public static void logPhoneCall(String description, String number) {
		logEvent(R.string.phone_call_made_label, "description", description, "number", number);
	}

	public static void logCategoryClicked(Category category) {
		logEvent(R.string.category_clicked_label, "name", category.getName());
	}

	public static void logProductClicked(Product product) {
		logEvent(R.string.product_clicked_label, "name", product.getName());
	}

	public static void logProductPicsClicked(Product product) {
		logEvent(R.string.product_pics_clicked_label, "name", product.getName());
	}

	public static void logProductVideoClicked(Product product) {
		logEvent(R.string.product_video_clicked_label, "name", product.getName());
	}

	public static void logProduct360Clicked(Product product) {
		logEvent(R.string.product_360_clicked_label, "name", product.getName());
	}

	public static void logProductMoreClicked(Product product) {
		logEvent(R.string.product_more_clicked_label, "name", product.getName());
	}

	/**
	 * @param parameters names and values, in turn
	 */
	private static void logEvent(int labelId, String... parameters) {
		Map<String, String> params = new HashMap<String, String>();
		// Steps two at a time over name, value pairs. logPhoneCall("Sales", "123") gives
		// {description=Sales, number=123}. An odd count overruns the array at the last name, and a
		// repeated name keeps its last value.
		for (int i = 0; i < parameters.length; i += 2) {
			params.put(parameters[i], parameters[i + 1]);
		}
		FlurryAgent.logEvent(sContext.getString(labelId), params);
	}
}
