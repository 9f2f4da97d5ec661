/*
 * Process-wide font cache keyed by asset path, shared by all callers and guarded by locking on the
 * table itself.
 */
package com.callanix.talent.common.utils;

import java.util.Hashtable;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Keeps each asset font once, as creating a Typeface from an asset is slow.
 */
public class Typefaces {

	private static final String LOG_TAG = "Typefaces";

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * @return the font at assetPath, or null (the default font) when it can't be loaded.
	 */
	public static Typeface get(Context context, String assetPath) {
		synchronized (cache) {
			// assetPath must not be null, as Hashtable rejects null keys and this check sits
			// outside the try; failed loads are not stored, so they are retried on every call.
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Could not get typeface '" + assetPath + "': " + e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
