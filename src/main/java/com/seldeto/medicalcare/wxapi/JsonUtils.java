/*
 * Fetches a URL with a blocking GET and parses the whole reply body, read as UTF-8, into a
 * JSONObject.
 */
package com.seldeto.medicalcare.wxapi;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class JsonUtils {

	/**
	 * GET请求(支持https)，把返回内容解析为JSONObject
	 */
	public static JSONObject initSSLWithHttpClinet(String url) throws IOException, JSONException {
		// This call blocks until the reply arrives, so callers keep it off Android's main thread.
		// A body that is not a JSON object throws JSONException.
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
