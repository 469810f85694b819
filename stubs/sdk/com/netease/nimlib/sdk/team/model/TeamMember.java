// Stand-in for the NetEase IM SDK type TeamMember (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team.model;

public interface TeamMember {
    String getTid();
}
