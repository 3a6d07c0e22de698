package com.melvalin.service.impl.test;

import android.content.Context;

import com.melvalin.R;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Works without network or preferences: one dealer, made from the app's dealerId and dealerCode
 * settings, held in memory.
 */
public class TestDealerService implements DealerService {

	private Dealer mDealer;

	public TestDealerService(Context ctx) {
		mDealer = new Dealer(ctx.getString(R.string.dealerId), ctx.getString(R.string.dealerCode),
				ctx.getString(R.string.app_name));
	}

	@Override
	public List<Dealer> getDealers(Context ctx) {
		List<Dealer> dealers = new ArrayList<Dealer>();
		dealers.add(mDealer);
		return dealers;
	}

	@Override
	public Dealer getAppDealer(Context ctx) {
		return mDealer;
	}

	@Override
	public void setAppDealer(Context ctx, Dealer dealer) {
		mDealer = dealer;
	}
}
