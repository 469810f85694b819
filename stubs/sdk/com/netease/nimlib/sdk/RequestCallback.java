// Stand-in for the NetEase IM SDK type RequestCallback (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
