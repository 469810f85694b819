// Stand-in for the NetEase IM SDK type TeamFieldEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    Name
}
