// Stand-in for the NetEase IM SDK type InvocationFuture (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
