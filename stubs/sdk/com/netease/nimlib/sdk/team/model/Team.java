// Stand-in for the NetEase IM SDK type Team (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    String getIcon();

    String getCreator();
}
