package com.melvalin.service;

import android.content.Context;

import com.melvalin.dealer.Dealer;
import com.melvalin.util.MelvaLinException;

import java.util.List;

public interface DealerService {

	List<Dealer> getDealers(Context ctx) throws MelvaLinException;

	/**
	 * @return the dealer the user picked, or null while none is saved
	 */
	Dealer getAppDealer(Context ctx);

	void setAppDealer(Context ctx, Dealer dealer);
}
