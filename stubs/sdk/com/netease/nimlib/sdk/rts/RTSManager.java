// Stand-in for the NetEase IM SDK type RTSManager (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;

public class RTSManager {
    private static final RTSManager INSTANCE = new RTSManager();

    public static RTSManager getInstance() {
        return INSTANCE;
    }

    /** No whiteboard session is ever opened, so no time-out is ever reported. */
    public void observeTimeoutNotification(String sessionId, Observer<RTSTimeOutEvent> observer, boolean register) {
    }
}
