/*
 * Gets the dealer list from the API, and saves or restores the picked dealer as four strings in
 * the app's private preferences.
 */
package com.melvalin.service.impl.prod;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvalin.AppConstants;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.util.MelvaLinException;
import com.melvalin.webservice.MelvaLinService;

import java.util.List;

/**
 * Dealers come from the API; the picked dealer is kept in the app's preferences.
 */
public class ProductionDealerService implements DealerService {

	@Override
	public List<Dealer> getDealers(Context ctx) throws MelvaLinException {
		return MelvaLinService.getInstance(ctx).getDealers(ctx);
	}

	@Override
	public Dealer getAppDealer(Context ctx) {
		SharedPreferences preferences = getPreferences(ctx);
		String id = preferences.getString(AppConstants.DEALER_ID, null);
		// The id alone marks whether a dealer was saved; the other fields are not checked.
		if (id == null) {
			return null;
		}
		// A code or name missing from the preferences comes back as null.
		Dealer dealer = new Dealer(id, preferences.getString(AppConstants.DEALER_CODE, null),
				preferences.getString(AppConstants.DEALER_NAME, null));
		// The key stays null until one is saved, and FlurryEvents.getAppKey then falls back to the
		// app's own key.
		dealer.setFlurryApiKey(preferences.getString(AppConstants.DEALER_FLURRY_API_KEY, null));
		return dealer;
	}

	@Override
	public void setAppDealer(Context ctx, Dealer dealer) {
		// All four fields go into one commit. putString with a null value removes that key, so a
		// dealer without a key clears any older one.
		getPreferences(ctx).edit()
				.putString(AppConstants.DEALER_ID, dealer.getId())
				.putString(AppConstants.DEALER_NAME, dealer.getName())
				.putString(AppConstants.DEALER_CODE, dealer.getCode())
				.putString(AppConstants.DEALER_FLURRY_API_KEY, dealer.getFlurryApiKey())
				.commit();
	}

	private SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
	}
}
