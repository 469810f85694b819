/*
 * Generic result listener: a value of type T on success, or an error message with or without a
 * numeric code.
 */
package com.seldeto.medicalcare.lib.callback;

public interface ValueCallBack<T> {
	void onSuccess(T t);
	
	void onError(String errorMsg);
	
	void onError(int errorCode, String errorMsg);
}
