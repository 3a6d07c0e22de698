/*
 * Turns the API's JSON text into dealers, an analytics key, categories, products and
 * notifications. Missing required fields or malformed JSON throw JSONException, and an unknown
 * enum name throws IllegalArgumentException through valueOf. Categories and products that name an
 * icon fetch it over HTTP through the WebService while parsing. Each such item therefore costs one
 * blocking request, and a failed fetch throws MelvaLinException and stops the whole parse.
 */
package com.melvalin.webservice;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.UserAgent;
import com.melvalin.notification.Notification;
import com.melvalin.util.IOUtils;
import com.melvalin.util.MelvaLinException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the API's JSON answers. Lists are JSON arrays of objects; an icon is named by its file
 * under the asset path and fetched through the web service.
 */
public class ResponseParser {

	public static ResponseParser create() {
		return new ResponseParser();
	}

	public List<Dealer> parseDealers(Context ctx, WebService webService, String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		List<Dealer> dealers = new ArrayList<Dealer>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// getString throws JSONException if any of the three keys is missing, so one bad entry
			// fails the whole list.
			dealers.add(new Dealer(o.getString("id"), o.getString("code"), o.getString("name")));
		}
		return dealers;
	}

	public String parseFlurryApiKey(Context ctx, WebService webService, String data) throws JSONException {
		// The key is read from the object's flurryCode field.
		return new JSONObject(data).getString("flurryCode");
	}

	public Category[] parseCategories(Context ctx, WebService webService, String data)
			throws JSONException, MelvaLinException {
		JSONArray array = new JSONArray(data);
		Category[] categories = new Category[array.length()];
		for (int i = 0; i < categories.length; i++) {
			JSONObject o = array.getJSONObject(i);
			// The action must match a Type name exactly, such as PHONE. The target is null when
			// absent.
			CategoryAction action = new CategoryAction(CategoryAction.Type.valueOf(o.getString("action")),
					o.optString("target", null), getUserAgent(o));
			categories[i] = new Category(o.getInt("id"), o.getString("name"),
					CategoryButton.NavBar.valueOf(o.getString("navBar")), action, getIcon(ctx, webService, o));
		}
		return categories;
	}

	public Product[] parseProducts(Context ctx, WebService webService, String data)
			throws JSONException, MelvaLinException {
		JSONArray array = new JSONArray(data);
		Product[] products = new Product[array.length()];
		for (int i = 0; i < products.length; i++) {
			JSONObject o = array.getJSONObject(i);
			// id, name and galleryCount are required. A missing description or link gives null,
			// and a missing video or view360 flag gives false, so no button is added for them.
			products[i] = new Product(o.getInt("id"), o.getString("name"), o.optString("description", null),
					o.getInt("galleryCount"), getUserAgent(o), o.optString("link", null),
					o.optBoolean("video"), o.optBoolean("view360"), getIcon(ctx, webService, o));
		}
		return products;
	}

	public Collection<Notification> parseNotifications(Context ctx, WebService webService, String data)
			throws JSONException {
		JSONArray array = new JSONArray(data);
		List<Notification> notifications = new ArrayList<Notification>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			notifications.add(new Notification(o.getInt("id"), o.getString("title")));
		}
		return notifications;
	}

	private UserAgent getUserAgent(JSONObject o) {
		// A missing userAgent gives MOBILE, and a present but unknown name throws.
		return UserAgent.valueOf(o.optString("userAgent", UserAgent.MOBILE.name()));
	}

	private Drawable getIcon(Context ctx, WebService webService, JSONObject o) throws MelvaLinException {
		String icon = o.optString("icon", null);
		// An item without an icon gets a null Drawable and costs no request.
		if (icon == null) {
			return null;
		}
		// Joins apiRoot, assetPath, a slash and the file name, so icon "tv.png" is fetched from
		// <apiRoot><assetPath>/tv.png.
		String url = ctx.getString(R.string.apiRoot) + ctx.getString(R.string.assetPath) + "/" + icon;
		InputStream in = webService.getResponseStream(url);
		try {
			// createFromStream returns null when the bytes do not decode as an image.
			return Drawable.createFromStream(in, icon);
		} finally {
			// getResponseStream leaves closing to the caller, so the stream is closed here even
			// when decoding throws.
			IOUtils.close(in);
		}
	}
}
