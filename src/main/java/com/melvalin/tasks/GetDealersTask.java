package com.melvalin.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melvalin.AppConstants;
import com.melvalin.BaseApplication;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.util.MelvaLinException;

import java.util.List;

/**
 * Loads dealers off the main thread and reports the result to the handler.
 */
public class GetDealersTask extends AsyncTask<Void, Void, List<Dealer>>{
	
	private Exception mException = null;
	private Context mContext;
	private Handler mHandler;
	
	public GetDealersTask(Context ctx, Handler h) {
		mContext = ctx;
		mHandler = h;
	}
	
	@Override
	protected List<Dealer> doInBackground(Void... nothing) {
		
		DealerService service = BaseApplication.getDealerService();
		List<Dealer> dealers = null;
		
		try {
			dealers = service.getDealers(mContext);
		} catch(MelvaLinException ex) {
			// Only MelvaLinException is captured. Any other exception escapes doInBackground.
			// On failure, dealers stays null.
			mException = ex;
		}
		
		return dealers;
	}
	
	@Override
	protected void onPostExecute(List<Dealer> dealers) {
		
		// AsyncTask runs this on the main thread after doInBackground, so mException is visible
		// here. The handler tells the two outcomes apart by what: GET_DEALERS_TASK_FAILED carries the
		// exception, GET_DEALERS_TASK_SUCCEEDED the dealer list.
		Message m = mHandler.obtainMessage();
		if(mException != null) {
			m.what = AppConstants.GET_DEALERS_TASK_FAILED;
			m.obj = mException;
		}
		else {
			m.what = AppConstants.GET_DEALERS_TASK_SUCCEEDED;
			m.obj = dealers;
		}
		
		m.sendToTarget();
	}
}
