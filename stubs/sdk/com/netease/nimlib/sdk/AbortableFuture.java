// Stand-in for the NetEase IM SDK type AbortableFuture (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
}
