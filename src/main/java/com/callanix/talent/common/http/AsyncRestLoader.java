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
 * 在后台线程中取闹钟 rest:// 备注的内容（JSON），在主线程中回调。
 * 请求带上已经显示过的内容 id（skpids），服务器返回下一条没有显示过的内容。
 * 取不到或解析失败时回调 null。
 */
public class AsyncRestLoader {

	private static final String LOG_TAG = "AsyncRestLoader";
	private static final int TIMEOUT_MILLS = 15 * 1000;

	public interface RestCallback {
		public void loadedEnd(JSONObject json);
	}

	public void loadRestForClock(Clock clock, final RestCallback callback) {
		final String noteUrl = clock.getClockNoteURLWithParams();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				if (!StrUtils.isEmpty(noteUrl)) {
					try {
						json = new JSONObject(get(buildRequestUrl(noteUrl)));
					} catch (Exception e) {
						Log.e(LOG_TAG, "Load rest content error: " + noteUrl, e);
					}
				}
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
	 * 已显示过的 id 按备注地址的 MD5 缓存（见 ClockShowActivity），作为 skpids 参数带给服务器。
	 */
	private String buildRequestUrl(String noteUrl) throws Exception {
		String skpids = RestClockUtils.getCachedSkpids(new StringToMD5(noteUrl).getMD5String());
		String url = NetworkUtils.toServerUrl(noteUrl);
		if (!StrUtils.isEmpty(skpids)) {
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
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
