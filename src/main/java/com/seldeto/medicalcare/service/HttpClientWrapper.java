/*
 * Performs one blocking HTTP request over HttpURLConnection and packs the outcome into an
 * HttpResult instead of throwing. A null body means GET; post always sends a body, turning null
 * into an empty one.
 */
package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.utils.StreamToolUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP GET/POST; call it off the main thread.
 */
public class HttpClientWrapper {

	/**
	 * code is the HTTP status, 0 when no response arrived; obj is the UTF-8 response text or null;
	 * e is the caught exception, if any.
	 */
	public static class HttpResult {
		public int code;
		public Object obj;
		public Throwable e;
	}

	public static HttpResult get(String url, Map<String, String> headers) {
		return request(url, headers, null);
	}

	public static HttpResult post(String url, Map<String, String> headers, String body) {
		return request(url, headers, body == null ? "" : body);
	}

	private static HttpResult request(String url, Map<String, String> headers, String body) {
		HttpResult result = new HttpResult();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			result.code = conn.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, where getInputStream
			// would throw.
			InputStream in = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
			result.obj = in == null ? null : new String(StreamToolUtils.read(in), "UTF-8");
		} catch (Exception e) {
			// Failures are reported through result.e, while code and obj keep whatever was set
			// before the failure.
			result.e = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
