/*
 * Two steps meant to be chained. parseLocalJSONData reads a UTF-8 file into a JSONObject, and
 * deserializeJSONObject passes an object to a Collector, turning JSON errors into false. Both log
 * I/O and JSON failures instead of throwing them, so a null from the first step flows into the
 * second and simply yields false.
 */
package com.callanix.talent.common.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON text from local files and hands JSON objects to collectors, which pick out the
 * values they keep.
 */
public class JSONSerializer {
	private static final String LOG_TAG = "JSONSerializer";

	/**
	 * A collector takes the values it needs out of one JSON object.
	 */
	public interface Collector {
		void collect(JSONObject jsonObject) throws JSONException;
	}

	/**
	 * Returns null when the file is missing, unreadable, empty or not a JSON object.
	 */
	public static JSONObject parseLocalJSONData(String filePath) {
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The whole file is buffered first. Text that is not a JSON object, including an empty
			// file, throws JSONException and gives null.
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (IOException e) {
			Log.v(LOG_TAG, "parseLocalJSONData: " + e);
		} catch (JSONException e) {
			Log.v(LOG_TAG, "parseLocalJSONData: " + filePath + " " + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * A null object leaves the collector as it is. Returns false when the object lacks what the
	 * collector needs.
	 */
	public static boolean deserializeJSONObject(Collector collector, JSONObject jsonObject) {
		if (jsonObject == null) {
			return false;
		}
		try {
			// Only JSONException is caught, so other runtime errors from a collector reach the
			// caller.
			collector.collect(jsonObject);
			return true;
		} catch (JSONException e) {
			Log.v(LOG_TAG, "deserializeJSONObject: " + e);
			return false;
		}
	}
}
