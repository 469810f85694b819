// Stand-in for the NetEase IM SDK type RecordType (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC, AMR
}
