package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.MessageAdapter;
import com.seldeto.medicalcare.service.CustomChatRowProvider;
import com.seldeto.medicalcare.service.MessageListItemClickListener;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天的消息列表: a pull-to-load SwipeRefreshLayout around the ListView of one conversation's
 * messages. The MessageAdapter loads the history and picks each message's row; the methods here
 * hand on to it.
 */
public class ChatMessageList extends RelativeLayout {

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MessageAdapter messageAdapter;
    private boolean showUserNick;
    private MessageListItemClickListener itemClickListener;

    public ChatMessageList(Context context) {
        this(context, null);
    }

    public ChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * chatType 1 is one-to-one and 2 a group; isSearch loads up to 100 messages so a searched one
     * can be found, and leaves the list where the fragment puts it. The row provider must be set before the adapter reaches the list, because the
     * list reads the number of row types only then.
     */
    public void init(String toChatUsername, int chatType, CustomChatRowProvider customChatRowProvider, boolean isSearch) {
        messageAdapter = new MessageAdapter(getContext(), toChatUsername, chatType, listView, isSearch);
        messageAdapter.setCustomChatRowProvider(customChatRowProvider);
        messageAdapter.setShowUserNick(showUserNick);
        messageAdapter.setItemClickListener(itemClickListener);
        listView.setAdapter(messageAdapter);
        // A search opens at the found message (the fragment's selectToMsg), not at the last one.
        if (isSearch) {
            refresh();
        } else {
            refreshSelectLast();
        }
    }

    public void refresh() {
        messageAdapter.refresh();
    }

    public void refreshSelectLast() {
        messageAdapter.refreshSelectLast();
    }

    public void refreshSeekTo(int position) {
        messageAdapter.refreshSeekTo(position);
    }

    /**
     * Reloads the history, then shows it.
     */
    public void refreshAllMsg() {
        messageAdapter.refreshAllMsg();
        messageAdapter.refresh();
    }

    public void selectToMsg(String content) {
        messageAdapter.selectToMsg(content);
    }

    public void addMsg(IMMessage message) {
        messageAdapter.addMsg(message);
    }

    public void cancle(IMMessage message) {
        messageAdapter.cancle(message);
    }

    public IMMessage getItem(int position) {
        return messageAdapter.getItem(position);
    }

    public MessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        if (messageAdapter != null) {
            messageAdapter.setShowUserNick(showUserNick);
        }
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
        if (messageAdapter != null) {
            messageAdapter.setItemClickListener(listener);
        }
    }
}
