/*
 * Fetches a dealer's analytics key from the API on a background thread and reports the outcome to
 * the handler's thread as one message.
 */
package com.melvalin.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.melvalin.AppConstants;
import com.melvalin.dealer.Dealer;
import com.melvalin.util.MelvaLinException;
import com.melvalin.webservice.MelvaLinService;

/**
 * Loads a dealer's analytics key off the main thread. The handler gets
 * GET_FLURRY_API_KEY_TASK_SUCCESSFUL with the key, or GET_FLURRY_API_KEY_TASK_FAILED with the
 * exception.
 */
public class GetFlurryApiKeyTask extends AsyncTask<Dealer, Void, String> {

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so no locking
	 * is needed.
	 */
	private Exception mException = null;
	private Context mContext;
	private Handler mHandler;

	public GetFlurryApiKeyTask(Context ctx, Handler h) {
		mContext = ctx;
		mHandler = h;
	}

	@Override
	protected String doInBackground(Dealer... dealers) {
		String apiKey = null;
		try {
			// Only the first dealer passed to execute is used.
			apiKey = MelvaLinService.getInstance(mContext).getDealerApiKey(mContext, dealers[0]);
		} catch (MelvaLinException ex) {
			mException = ex;
		}
		return apiKey;
	}

	@Override
	protected void onPostExecute(String apiKey) {
		Message m = mHandler.obtainMessage();
		// On failure the key is null, so the exception is sent in its place.
		if (mException != null) {
			m.what = AppConstants.GET_FLURRY_API_KEY_TASK_FAILED;
			m.obj = mException;
		} else {
			m.what = AppConstants.GET_FLURRY_API_KEY_TASK_SUCCESSFUL;
			m.obj = apiKey;
		}
		// Delivered on the handler's thread, usually the main thread.
		m.sendToTarget();
	}
}
