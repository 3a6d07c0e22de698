/*
 * Chooses a DealerService implementation from an int fixed at construction; only the test
 * implementation receives the context.
 */
package com.melvalin.service;

import android.content.Context;

import com.melvalin.service.impl.prod.ProductionDealerService;
import com.melvalin.service.impl.test.TestDealerService;

public class ServiceFactory {

	public static final int TEST = 0;
	public static final int PRODUCTION = 1;
	private int mImplType;
	private Context mContext;

	public ServiceFactory(Context ctx, int implType) {
		mContext = ctx;
		mImplType = implType;
	}

	public DealerService createDealerService() {
		DealerService service = null;

		switch (mImplType) {

		case TEST:
			service = new TestDealerService(mContext);
			break;

		// Any value other than TEST, PRODUCTION included, selects the production service.
		default:
			service = new ProductionDealerService();
			break;
		}

		return service;
	}
}
