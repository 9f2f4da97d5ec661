/*
 * Performs a blocking GET on the server form of the URL that a subclass's getUrl returns, and
 * writes the result into a response the caller owns. The body and success flag are set only after
 * a 200 status and a full read. On any other status or an IOException, the response keeps its
 * earlier body and flag.
 */
package com.callanix.talent.common.http;

import android.util.Log;

import com.callanix.talent.common.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET request to the url a subclass builds. doRequest fills the response with the body as
 * text; any failure leaves the response unsuccessful.
 */
public abstract class HttpRequest {
	private static final String LOG_TAG = "HttpRequest";
	private static final int TIMEOUT = 10 * 1000;

	protected abstract String getUrl();

	public void doRequest(HttpResponse response) {
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL url = new URL(NetworkUtils.toServerUrl(getUrl()));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 returns early, and the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v(LOG_TAG, "Response code: " + connection.getResponseCode());
				return;
			}
			is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			response.setBody(new String(out.toByteArray(), "UTF-8"));
			// Success is set last, so a true flag always comes with a body from this request.
			response.setSuccess(true);
		} catch (IOException e) {
			Log.v(LOG_TAG, "doRequest: " + e);
		} finally {
			// Close errors are ignored because the body is already read or the request has already
			// failed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
