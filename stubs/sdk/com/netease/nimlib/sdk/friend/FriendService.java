// Stand-in for the NetEase IM SDK type FriendService (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.friend;

import java.util.List;

public interface FriendService {
    List<String> getBlackList();

    void deleteFriend(String account);

    void ackAddFriendRequest(String account, boolean agree);

    boolean isMyFriend(String account);

    boolean isNeedMessageNotify(String account);

    void setMessageNotify(String account, boolean notify);
}
