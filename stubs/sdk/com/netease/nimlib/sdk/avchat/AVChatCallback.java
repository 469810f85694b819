// Stand-in for the NetEase IM SDK type AVChatCallback (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
