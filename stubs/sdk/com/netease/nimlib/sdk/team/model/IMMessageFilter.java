// Stand-in for the NetEase IM SDK type IMMessageFilter (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
