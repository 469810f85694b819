/*
 * Fetches account data from the server without blocking the caller. Each method builds
 * RequestParams, hands them to a fresh GetDataFromServer along with a UrlManager endpoint, and
 * relays the single-object answer to the caller's ValueCallBack. Both requests read the current
 * user id from HtkHelper, so a user must be set there before either is called.
 */
package com.seldeto.medicalcare.db;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AsyncAccount {
	
	/**
	 * 查询发送消息好友的个人信息
	 * @param friendUserId	发送消息的好友ID
	 * @param token			令牌
	 * @param userValueCallBack
	 */
	public static void findAccountInfo(String friendUserId, String token, final ValueCallBack<Account> userValueCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("frienduserid", friendUserId);
		// The caller supplies only the friend's id; the requester's own id is taken from
		// HtkHelper.
		requestParams.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("token", token);
		
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getSingle(requestParams, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>(){

			@Override
			public void onError(int errorCode, String msg) {
				userValueCallBack.onError(errorCode, msg);
			}

			@Override
			public void onSuccess(Account data) {
				userValueCallBack.onSuccess(data);
			}

			@Override
			public void onSuccess(List<Account> dataList) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				userValueCallBack.onError(msg);
			}});
	}
	
	/**
	 * 查找用户的令牌
	 * @param valueCallBack
	 */
	public static void findToken(final ValueCallBack<TokenInfo> valueCallBack) {
		RequestParams requestParams = new RequestParams();
		// Only the current user id is sent; this request carries no token.
		requestParams.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getSingle(requestParams, UrlManager.FIND_TOKEN, new ObjectCallBack<TokenInfo>() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				valueCallBack.onError(errorCode, errorMsg);
			}

			@Override
			public void onSuccess(TokenInfo data) {
				valueCallBack.onSuccess(data);
			}

			@Override
			public void onSuccess(List<TokenInfo> dataList) {
				
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				
				
			}});
	}
}
