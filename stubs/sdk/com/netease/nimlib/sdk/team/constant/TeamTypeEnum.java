// Stand-in for the NetEase IM SDK type TeamTypeEnum (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal
}
