// Stand-in for the NetEase IM SDK type CustomMessageConfig (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.model;

public class CustomMessageConfig implements java.io.Serializable {
    public boolean enableUnreadCount = true;
}
