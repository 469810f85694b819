// Stand-in for the NetEase IM SDK type AddFriendNotify (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.friend.model;

public class AddFriendNotify {
    public enum Event {
        RECV_ADD_FRIEND_DIRECT, RECV_AGREE_ADD_FRIEND, RECV_REJECT_ADD_FRIEND
    }

    private final Event event;

    public AddFriendNotify(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
