package com.norteren.mobile.android.life.medcabinet.task;

import com.norteren.mobile.android.life.medcabinet.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * HTTP calls to the app's server. The base URL comes from the system property
 * "medcabinet.base_url" and defaults to Utils.BASE_URL; it ends with '/'. Every call answers the
 * parsed JSONObject, or null on any failure.
 */
public class BaseTask {

	private static final int TIMEOUT = 15000;

	public static String getBaseUrl() {
		return System.getProperty("medcabinet.base_url", Utils.BASE_URL);
	}

	public static JSONObject httpGet(String url) {
		return request(url, null);
	}

	public static JSONObject httpPost(String url, String body) {
		return request(url, body == null ? "" : body);
	}

	/**
	 * GET on a path below the base URL; params are name, value pairs, null values are left out.
	 */
	protected static JSONObject get(String path, Object... params) {
		String query = encode(params);
		return httpGet(getBaseUrl() + path + (query.length() > 0 ? "?" + query : ""));
	}

	protected static JSONObject post(String path, Object... params) {
		return httpPost(getBaseUrl() + path, encode(params));
	}

	private static String encode(Object... params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static JSONObject request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new JSONObject(new String(buf.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
