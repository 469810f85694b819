// Stand-in for the NetEase IM SDK type QueryDirectionEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
