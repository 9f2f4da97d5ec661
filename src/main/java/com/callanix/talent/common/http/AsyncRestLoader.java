/*
 * Fetches a clock's note content on a new thread and hands the parsed JSON to a callback on the
 * main thread. The request URL is the note URL mapped to its server form, with the ids already
 * shown for that note appended as skpids. Network, HTTP and parse failures are logged and become a
 * null result. The callback runs exactly once per call, on the main looper.
 */
package com.callanix.talent.common.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.NetworkUtils;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.common.utils.StringToMD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Loads a clock's rest:// note content (JSON) in background; calls back on the main thread.
 * Sends shown content ids (skpids); the server returns the next unshown item.
 * Calls back null on load or parse failure.
 */
public class AsyncRestLoader {

	private static final String LOG_TAG = "AsyncRestLoader";
	private static final int TIMEOUT_MILLS = 15 * 1000;

	public interface RestCallback {
		public void loadedEnd(JSONObject json);
	}

	public void loadRestForClock(Clock clock, final RestCallback callback) {
		// Read before the thread starts, so the worker never touches the Clock itself.
		final String noteUrl = clock.getClockNoteURLWithParams();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				// An empty note URL skips the request and still calls back with null.
				if (!StrUtils.isEmpty(noteUrl)) {
					try {
						json = new JSONObject(get(buildRequestUrl(noteUrl)));
					} catch (Exception e) {
						Log.e(LOG_TAG, "Load rest content error: " + noteUrl, e);
					}
				}
				// Copied into a final local so the inner Runnable can capture it.
				final JSONObject result = json;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.loadedEnd(result);
					}
				});
			}
		}, LOG_TAG).start();
	}

	/**
	 * Shown ids are cached by note URL MD5 (see ClockShowActivity) and sent as skpids.
	 */
	private String buildRequestUrl(String noteUrl) throws Exception {
		// The cache key is the MD5 of the raw note URL, not the server URL, so it must match the
		// key the ids were stored under.
		String skpids = RestClockUtils.getCachedSkpids(new StringToMD5(noteUrl).getMD5String());
		String url = NetworkUtils.toServerUrl(noteUrl);
		if (!StrUtils.isEmpty(skpids)) {
			// Joins with & or ? depending on whether the URL already has a query.
			url += (url.indexOf('?') >= 0 ? "&" : "?") + "skpids=" + URLEncoder.encode(skpids, "UTF-8");
		}
		return url;
	}

	private String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLS);
		conn.setReadTimeout(TIMEOUT_MILLS);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole body is buffered and decoded as UTF-8 before the caller parses it as JSON.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
