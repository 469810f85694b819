/*
 * Base of every chat list row. The constructor inflates the subclass layout, reads the shared
 * controls by common id, and then lets the subclass find its own controls. setUpView binds a
 * message in three steps: it fills in the shared parts, lets the subclass fill its content, and
 * then wires the click handlers to the current listener. Subclasses call handleSendMessage for
 * outgoing messages, which registers one message-status observer with the NIM SDK. That observer
 * stays until the row leaves the window. Each status change of the bound message copies the new
 * status into it and schedules onUpdateView on the view's thread.
 */
package com.seldeto.medicalcare.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.MessageAdapter;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.service.MessageListItemClickListener;
import com.seldeto.medicalcare.utils.DateUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * 聊天列表的一行。子类给出布局 (onInflatView)、查找控件 (onFindViewById)、绑定消息 (onSetUpView)、
 * 状态变化时刷新 (onUpdateView) 和气泡点击 (onBubbleClick)。时间、头像、昵称、发送进度和失败图标
 * 由这里按公共 id 处理，布局里没有的控件就跳过。
 */
public abstract class BaseChatRow extends LinearLayout {

    protected LayoutInflater inflater;
    protected Context context;
    protected Activity activity;
    protected BaseAdapter adapter;
    /**
     * Replaced on every setUpView. The click handlers and the status observer read this field when
     * the event happens, so they act on the message bound at that moment rather than the one given
     * to the constructor.
     */
    protected IMMessage message;
    /**
     * Index in the adapter. setUpBaseView compares this message's time with the adapter item at
     * position - 1 to decide whether the timestamp shows.
     */
    protected int position;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    /**
     * Not looked up here. A subclass assigns it in onFindViewById if its layout has a percentage
     * text; otherwise it stays null and handleSendMessage skips it.
     */
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    /**
     * May be null. Every handler checks it before calling it.
     */
    protected MessageListItemClickListener itemClickListener;

    /**
     * Registered with the SDK by setMsgCalback while the row is attached; a status change of the
     * shown message redraws the row through onUpdateView.
     */
    private Observer<IMMessage> statusObserver;

    /**
     * onInflatView and onFindViewById run inside this constructor, before the subclass's own field
     * initializers. A subclass view field given an initializer would therefore be reset after
     * onFindViewById set it.
     */
    public BaseChatRow(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        // Null when the context is not an Activity. The voice row passes this value on to its play
        // listener.
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        // Must come before the lookups below, because the shared controls live in the subclass
        // layout. Any id missing from that layout leaves its field null.
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        onFindViewById();
    }

    /**
     * Binds the row to a message; the adapter calls this for new and for recycled rows.
     */
    public void setUpView(IMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        // Order matters: the shared parts first, then the subclass content, and the click handlers
        // last.
        setUpBaseView();
        onSetUpView();
        setClickListener();
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            // The time shows on the first row and wherever it is not close to the row above.
            IMMessage prev = position > 0 ? (IMMessage) adapter.getItem(position - 1) : null;
            if (prev == null || !DateUtils.isCloseEnough(message.getTime(), prev.getTime())) {
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getTime())));
                timeStampView.setVisibility(View.VISIBLE);
            } else {
                timeStampView.setVisibility(View.GONE);
            }
        }
        if (userAvatarView != null) {
            // Outgoing messages use the signed-in user's account; incoming ones look up the sender
            // by account id. Either result may be null.
            Account account = message.getDirect() == MsgDirectionEnum.Out ? HtkHelper.getInstance().getCurrentUserInfo()
                    : HtkHelper.getInstance().getContactMsg(message.getFromAccount());
            // The default picture is set first so a recycled row never keeps the previous
            // message's avatar. It stays when there is no account, no avatar URL or no initialised
            // ImageLoader.
            userAvatarView.setImageResource(R.drawable.default_avatar);
            if (account != null && account.getShrinkavatar() != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(account.getShrinkavatar(), userAvatarView);
            }
        }
        if (usernickView != null) {
            // The nickname shows only for incoming messages, and only when the adapter is a
            // MessageAdapter with isShowUserNick set. With any other adapter it stays hidden,
            // though its text is still set.
            boolean showNick = adapter instanceof MessageAdapter && ((MessageAdapter) adapter).isShowUserNick()
                    && message.getDirect() == MsgDirectionEnum.In;
            usernickView.setText(message.getFromNick());
            usernickView.setVisibility(showNick ? View.VISIBLE : View.GONE);
        }
    }

    private void setClickListener() {
        // Layouts without a bubble id get the handlers on the whole row.
        View bubble = bubbleLayout != null ? bubbleLayout : this;
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may take over the tap; otherwise the row handles it.
                if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                    onBubbleClick();
                }
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                // Returns true even without a listener, so the long press is consumed and no click
                // follows it.
                return true;
            }
        });
        if (statusView != null) {
            // statusView is the failure icon that handleSendMessage shows. Tapping it asks the
            // listener to resend the bound message.
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarClick(message.getFromAccount());
                    }
                }
            });
        }
    }

    /**
     * 设置消息状态回调: a change of the shown message's status redraws the row on the UI thread.
     */
    protected void setMsgCalback() {
        // Keeps at most one observer per row, so rebinding a recycled row does not register it
        // again.
        if (statusObserver != null) {
            return;
        }
        statusObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(IMMessage changed) {
                // The SDK reports status changes for every message. Only the one whose uuid
                // matches the currently bound message is taken.
                if (message != null && changed.getUuid().equals(message.getUuid())) {
                    // Only the status is copied, so the next handleSendMessage sees the new state.
                    message.setStatus(changed.getStatus());
                    // post queues onUpdateView on the thread that owns this view, where view
                    // changes must run.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onUpdateView();
                        }
                    });
                }
            }
        };
        // The true argument registers the observer; passing false below removes it.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (statusObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
            // Cleared so that a row attached again registers afresh on its next setMsgCalback.
            statusObserver = null;
        }
    }

    /**
     * Shows the send state of an outgoing message: progress while sending, the resend icon on
     * failure, neither once sent.
     */
    protected void handleSendMessage() {
        // Registered before reading the status, so changes after this bind are seen.
        setMsgCalback();
        boolean sending = false, failed = false;
        // sending shows the progress bar and percentage and hides the icon. fail shows only the
        // resend icon. Any other status, such as success, hides all three.
        switch (message.getStatus()) {
            case sending:
                sending = true;
                break;
            case fail:
                failed = true;
                break;
            default:
                break;
        }
        if (progressBar != null) progressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
        if (percentageView != null) percentageView.setVisibility(sending ? View.VISIBLE : View.GONE);
        if (statusView != null) statusView.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    /**
     * Must inflate the subclass layout into this row, with the row as parent, before the shared
     * lookups run.
     */
    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    /**
     * Runs on the view's thread after a status change of the bound message.
     */
    protected abstract void onUpdateView();

    /**
     * Runs after the shared parts are filled in, for new and recycled rows alike.
     */
    protected abstract void onSetUpView();

    /**
     * Runs on a bubble tap when there is no listener or the listener returns false.
     */
    protected abstract void onBubbleClick();
}
