/*
 * Runs blocking HTTP GETs with timeouts taken from resources. getResponseStream opens the request
 * and returns the body stream, and getResponseData builds on it to read the whole body as UTF-8
 * text. Every IOException, and any status but 200, becomes a MelvaLinException whose message is
 * the connection_error resource.
 */
package com.melvalin.webservice;

import android.content.Context;
import android.content.res.Resources;

import com.melvalin.R;
import com.melvalin.util.IOUtils;
import com.melvalin.util.MelvaLinException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET against the API. A failed connection or any status but OK throws MelvaLinException.
 */
public class WebService {

	private Context mContext;

	private WebService(Context ctx) {
		// Keeps the application context, so a WebService built from an activity does not hold that
		// activity.
		mContext = ctx.getApplicationContext();
	}

	public static WebService create(Context ctx) {
		return new WebService(ctx);
	}

	public String getResponseData(String url) throws MelvaLinException {
		InputStream in = getResponseStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the body.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Decodes as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new MelvaLinException(mContext.getString(R.string.connection_error), e);
		} finally {
			IOUtils.close(in);
		}
	}

	/**
	 * The caller closes the stream.
	 */
	public InputStream getResponseStream(String url) throws MelvaLinException {
		Resources res = mContext.getResources();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are in milliseconds.
			connection.setConnectTimeout(res.getInteger(R.integer.connection_timeout));
			connection.setReadTimeout(res.getInteger(R.integer.socket_timeout));
			// getResponseCode sends the request and blocks until the status line arrives.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				// Any other status, such as 404 or 204, is thrown as an IOException and wrapped by
				// the catch below, so callers see one failure type.
				throw new IOException("HTTP " + status + " for " + url);
			}
			return connection.getInputStream();
		} catch (IOException e) {
			throw new MelvaLinException(mContext.getString(R.string.connection_error), e);
		}
	}
}
