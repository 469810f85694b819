package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Async client of the server and the handlers that turn its replies
 * {"flag":true|false,"msg":...,"data":object|array} into ObjectCallBack calls:
 * flag false -> onError; data an object -> onSuccess(T); data an array -> onSuccess(List<T>);
 * no data -> onSuccessMsg(msg); transport failure or status other than 200 -> onError(status, text).
 * Callbacks run on the main thread.
 */
public class HttpManager {
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// Each request gets its own context over the shared one: in the shared context, requests at
		// once read each other's connection, and one released meanwhile fails the other.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	private static final Gson gson = new Gson();

	public AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	public AsyncHttpResponseHandler ObjectResponseHandler(ObjectCallBack callBack) {
		return new ObjectHandler(callBack);
	}

	public AsyncHttpResponseHandler ObjectResponseListHandler(ObjectCallBack callBack) {
		return new ObjectHandler(callBack);
	}

	public AsyncHttpResponseHandler ObjectVariablesResponseHandler(ObjectCallBack callBack) {
		return new ObjectHandler(callBack);
	}

	/** The reply shape, not the handler, decides which callback method runs. */
	private static class ObjectHandler extends AsyncHttpResponseHandler {
		private final ObjectCallBack callBack;

		ObjectHandler(ObjectCallBack callBack) {
			super(Looper.getMainLooper());
			this.callBack = callBack;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			String text = body == null ? "" : new String(body, Charset.forName("UTF-8"));
			if (statusCode != 200) {
				callBack.onError(statusCode, text);
				return;
			}
			JsonObject reply;
			boolean flag;
			Object value = null;
			boolean list = false;
			Type type = typeOf(callBack);
			try {
				reply = JsonParser.parseString(text).getAsJsonObject();
				flag = reply.get("flag").getAsBoolean();
				JsonElement data = reply.get("data");
				if (!flag || data == null || data.isJsonNull()) {
					value = null;
				} else if (data.isJsonArray()) {
					list = true;
					value = gson.fromJson(data, TypeToken.getParameterized(List.class, type).getType());
				} else if (type == String.class) {
					value = data.isJsonPrimitive() ? data.getAsString() : data.toString();
				} else if (!data.isJsonPrimitive()) {
					value = gson.fromJson(data, type);
				}
			} catch (RuntimeException e) {
				callBack.onError(statusCode, text);
				return;
			}
			JsonElement msg = reply.get("msg");
			String message = msg == null || msg.isJsonNull() ? null : msg.getAsString();
			if (!flag) {
				callBack.onError(statusCode, message);
			} else if (value == null) {
				callBack.onSuccessMsg(message);
			} else if (list) {
				callBack.onSuccess((List) value);
			} else {
				callBack.onSuccess(value);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			callBack.onError(statusCode, body != null ? new String(body, Charset.forName("UTF-8"))
					: error == null ? null : error.toString());
		}
	}

	/** T of new ObjectCallBack<T>(){...}; Object when it is not given. */
	private static Type typeOf(ObjectCallBack callBack) {
		for (Class<?> c = callBack.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Type s = c.getGenericSuperclass();
			if (s instanceof ParameterizedType && ((ParameterizedType) s).getRawType() == ObjectCallBack.class) {
				Type t = ((ParameterizedType) s).getActualTypeArguments()[0];
				return t instanceof Class || t instanceof ParameterizedType ? t : Object.class;
			}
		}
		return Object.class;
	}
}
