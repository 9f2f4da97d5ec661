/*
 * Network checks and the rewrite of request URLs; toServerUrl reads the system property anew on
 * each call, so setting or clearing it takes effect for the next URL built.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/** System property naming the host:port that stands in for the clock servers. */
	public static final String SERVER_PROPERTY = "zalvedor.server";

	private static final String[] SERVER_HOSTS = { "clockapi.example", "api.ringhost.example" };

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The URL to request for url: rest:// becomes http://, and when the zalvedor.server property
	 * is set, the clock servers' host (with any port) is replaced by its value.
	 */
	public static String toServerUrl(String url) {
		if (url == null) {
			return null;
		}
		String result = url;
		if (result.startsWith("rest://")) {
			result = "http://" + result.substring("rest://".length());
		}
		String server = System.getProperty(SERVER_PROPERTY);
		if (StrUtils.isEmpty(server)) {
			return result;
		}
		int schemeEnd = result.indexOf("://");
		if (schemeEnd < 0) {
			return result;
		}
		int hostStart = schemeEnd + 3;
		int hostEnd = hostStart;
		while (hostEnd < result.length() && "/?#".indexOf(result.charAt(hostEnd)) < 0) {
			hostEnd++;
		}
		String hostPort = result.substring(hostStart, hostEnd);
		int colon = hostPort.indexOf(':');
		String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
		for (String serverHost : SERVER_HOSTS) {
			if (serverHost.equalsIgnoreCase(host)) {
				return result.substring(0, hostStart) + server + result.substring(hostEnd);
			}
		}
		return result;
	}
}
