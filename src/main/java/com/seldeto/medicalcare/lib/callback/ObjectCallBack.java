package com.seldeto.medicalcare.lib.callback;

import java.util.List;

/**
 * Reply of a server action (see utils.HttpManager): one object, a list, a message only, or an
 * error. T is read from the type argument of the (anonymous) subclass.
 */
public abstract class ObjectCallBack<T> {
	public abstract void onSuccess(T t);

	public abstract void onSuccess(List<T> list);

	public abstract void onSuccessMsg(String msg);

	public abstract void onError(int httpStatusCode, String msg);
}
