/*
 * Sends asynchronous HTTP POST requests through the async-http library and passes each reply to an
 * ObjectCallBack through a handler from HttpManager. Every method creates a new HttpManager, takes
 * its client, posts using the application context from HtkHelper, and wraps the returned request
 * handle in an HttpFuture. The caller therefore gets a future, not the response. The methods
 * differ only in the handler they choose (single object, list or variables) and in whether they
 * send form parameters or a JSON body.
 */
package com.seldeto.medicalcare.db;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.service.HtkFuture;
import com.seldeto.medicalcare.utils.HttpFuture;
import com.seldeto.medicalcare.utils.HttpManager;
import com.seldeto.medicalcare.utils.JSONUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.ByteArrayEntity;

public class GetDataFromServer {
	public HtkFuture postData(RequestParams params, String url,
			ObjectCallBack handler) {
		AsyncHttpResponseHandler responseHandler = new HttpManager()
				.ObjectResponseHandler(handler);
		return new HttpFuture(new HttpManager().getAsyncHttpClient().post(
				HtkHelper.getInstance().getAppContext(), url, params,
				responseHandler));
	}

	/**
	 * Converts obj to JSON with JSONUtils and posts it as an application/json byte body, reading
	 * the reply with the list handler.
	 */
	public HttpFuture postDataArrayJson(Object obj, String url,
			ObjectCallBack handler) {
		String json = JSONUtils.objToJson(obj);
		ByteArrayEntity entity = new ByteArrayEntity(json.getBytes());
		return new HttpFuture(new HttpManager().getAsyncHttpClient().post(
				HtkHelper.getInstance().getAppContext(), url, entity,
				"application/json",
				new HttpManager().ObjectResponseListHandler(handler)));
	}

	/**
	 * Sends a POST exactly as postData does, with the single-object handler.
	 */
	public HtkFuture getSingle(RequestParams params, String url,
			ObjectCallBack handler) {
		AsyncHttpResponseHandler responseHandler = new HttpManager()
				.ObjectResponseHandler(handler);
		return new HttpFuture(new HttpManager().getAsyncHttpClient().post(
				HtkHelper.getInstance().getAppContext(), url, params,
				responseHandler));
	}
	
	public HtkFuture getList(RequestParams params, String url,
			ObjectCallBack handler) {
		AsyncHttpResponseHandler responseHandler = new HttpManager()
				.ObjectResponseListHandler(handler);
		return new HttpFuture(new HttpManager().getAsyncHttpClient().post(
				HtkHelper.getInstance().getAppContext(), url, params,
				responseHandler));
	}
	
	public HtkFuture postListData(RequestParams params, String url,
			ObjectCallBack handler) {
		AsyncHttpResponseHandler responseHandler = new HttpManager()
				.ObjectResponseListHandler(handler);
		return new HttpFuture(new HttpManager().getAsyncHttpClient().post(
				HtkHelper.getInstance().getAppContext(), url, params,
				responseHandler));
	}
	
	public HtkFuture getVariablesData(RequestParams params, String url,
			ObjectCallBack handler) {
		AsyncHttpResponseHandler responseHandler = new HttpManager()
				.ObjectVariablesResponseHandler(handler);
		return new HttpFuture(new HttpManager().getAsyncHttpClient().post(
				HtkHelper.getInstance().getAppContext(), url, params,
				responseHandler));
	}
	
	
}
