// Stand-in for the NetEase IM SDK type Observer (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
