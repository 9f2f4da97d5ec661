/*
 * An HttpRequest whose getUrl builds the group query from a params holder. doRequest then fetches
 * it, and the response body is the group's template JSON text.
 */
package com.callanix.talent.common.http.request;

import com.callanix.talent.common.http.HttpRequest;
import com.callanix.talent.common.http.collector.SyncClockTemplateParamsCollector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches one template group, as the JSON text of its template file, by the group's index id.
 */
public class SyncClockTemplateRequest extends HttpRequest {
	public static final String URL_SYNC_CLOCK_TEMPLATE = "http://clockapi.example/template/group";

	private SyncClockTemplateParamsCollector mParams;

	public SyncClockTemplateRequest(SyncClockTemplateParamsCollector params) {
		mParams = params;
	}

	@Override
	protected String getUrl() {
		// Parameters are read when getUrl runs, so changes made to the holder before doRequest are
		// included.
		StringBuilder sb = new StringBuilder(URL_SYNC_CLOCK_TEMPLATE);
		sb.append("?did=").append(encode(mParams.getDid()));
		sb.append("&type=").append(encode(mParams.getType()));
		sb.append("&ver=").append(encode(mParams.getVer()));
		sb.append("&gid=").append(encode(mParams.getGid()));
		return sb.toString();
	}

	private static String encode(String value) {
		// Null becomes an empty value, e.g. a missing gid gives "&gid=" rather than "null".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
