// Stand-in for NetEase live streaming SDK (LSMediaCapture): the callback the capture reports its events to.
package com.netease.LSMediaCapture;

public interface lsMessageHandler {
    void handleMessage(int msg, Object obj);
}
