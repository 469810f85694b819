// Stand-in for the NetEase IM SDK type Friend (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.friend.model;

public interface Friend {
    String getAccount();
}
