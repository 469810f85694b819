/*
 * Feeds a chat ListView with the messages of one NIM session. queryMessage loads history
 * asynchronously through MsgService, keeps every non-notification message in the mutable list,
 * copies it into the messages array that getCount and getItem read, and notifies the view. Later
 * changes (add, remove by uuid, refresh, seek, select by content) are posted to one Handler, so
 * they run in posting order on the looper of the thread that built the adapter; the cases that
 * change rows rebuild messages from list and clear the session's unread count. getItemViewType
 * sets the shared big flag, which createChatRow reads afterwards to pick the row widget unless a
 * CustomChatRowProvider supplies the row.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.service.CustomChatRowProvider;
import com.seldeto.medicalcare.service.MessageListItemClickListener;
import com.seldeto.medicalcare.widget.BaseChatCustom;
import com.seldeto.medicalcare.widget.BaseChatRow;
import com.seldeto.medicalcare.widget.BaseChatRowAvchar;
import com.seldeto.medicalcare.widget.BaseChatRowBigExpression;
import com.seldeto.medicalcare.widget.BaseChatRowFile;
import com.seldeto.medicalcare.widget.BaseChatRowImage;
import com.seldeto.medicalcare.widget.BaseChatRowLocation;
import com.seldeto.medicalcare.widget.BaseChatRowText;
import com.seldeto.medicalcare.widget.BaseChatRowVideo;
import com.seldeto.medicalcare.widget.BaseChatRowVoice;
import com.seldeto.medicalcare.widget.BaseChatTip;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息的adapter
 * 
 */
public class MessageAdapter extends BaseAdapter {

    private final static String TAG = "MessageAdapter";

    // 每页的消息数
    private int num = 15;

    // 正常收到的txt消息
    private final static int MESSAGE_TYPE_RECV_TXT = 0;
    // 发出的txt消息
    private final static int MESSAGE_TYPE_SENT_TXT = 1;
    // 发出的图片消息
    private final static int MESSAGE_TYPE_SENT_IMAGE = 2;
    // 发出的地理位置信息
    private final static int MESSAGE_TYPE_SENT_LOCATION = 3;
    // 收到的地理位置信息
    private final static int MESSAGE_TYPE_RECV_LOCATION = 4;
    // 接收的图片消息
    private final static int MESSAGE_TYPE_RECV_IMAGE = 5;
    // 发出的语音消息
    private final static int MESSAGE_TYPE_SENT_VOICE = 6;
    // 接收的语音消息
    private final static int MESSAGE_TYPE_RECV_VOICE = 7;

    /**
     * Types 8 to 15 continue the built-in range 0 to 15, which the base count of 16 in
     * getViewTypeCount covers; custom messages map to the two read types 14 and 15.
     */
    private final static int MESSAGE_TYPE_SENT_VIDEO = 8;

    private final static int MESSAGE_TYPE_RECV_VIDEO = 9;

    private final static int MESSAGE_TYPE_SENT_FILE = 10;

    private final static int MESSAGE_TYPE_RECV_FILE = 11;

    private final static int MESSAGE_TYPE_SENT_EXPRESSION = 12;

    private final static int MESSAGE_TYPE_RECV_EXPRESSION = 13;

    private final static int MESSAGE_TYPE_RECV_READ = 14;

    private final static int MESSAGE_TYPE_SEND_READ = 15;

    /**
     * Optional source of extra row types and row views. When set, it is asked before the built-in
     * mapping in both getItemViewType and createChatRow.
     */
    private CustomChatRowProvider customRowProvider;

    /**
     * Snapshot of list, taken on each successful query and on each handler refresh. getCount and
     * getItem read only this array, so edits to list stay invisible until it is rebuilt.
     */
    IMMessage[] messages = null;

    private Drawable myBubbleBg;

    private Drawable otherBuddleBg;

    private ListView listView;

    private String toChatUsername;

    private boolean showAvatar;

    private boolean showUserNick;

    private Context context;

    private RecentContact conversation; //最近的消息

    /**
     * Set only for viewtype 1 (P2P) or 2 (Team); any other viewtype leaves it null, and
     * queryMessage passes it to the anchor message as is.
     */
    private SessionTypeEnum type;

    private MessageListItemClickListener itemClickListener;

    private int itemTypeCount;

    private MsgAttachment msgAttachment;

    /**
     * 创建adapter
     *
     * @param context
     * @param toChatUsername 聊天User
     * @param listView
     */
    public MessageAdapter(Context context, String toChatUsername, int viewtype, ListView listView,boolean isallmsg) {

        this.context = context;
        this.listView = listView;
        this.toChatUsername = toChatUsername;

        if(viewtype==1){
            type=SessionTypeEnum.P2P; //点对点：例如好友之间
        }else if(viewtype==2){
            type = SessionTypeEnum.Team; //群聊
        }
        // isallmsg fetches a fixed 100 messages instead of one num page, and it leaves num
        // unchanged.
        if(isallmsg){
            queryMessage(100);
        }else{
            queryMessage(num);
        }

        // 设置当前正在和谁聊天
        NIMClient.getService(MsgService.class).setChattingAccount(toChatUsername,HxCommonUtils.getConversationType(viewtype));
    }

    /**
     * Success replaces list with the result minus notification messages, rebuilds messages and
     * calls notifyDataSetChanged. Failure and
     * exception leave list and messages unchanged.
     */
    public void queryMessage(int number) {
        // The anchor is an empty message for this chat partner and session type with time 0; the
        // query walks toward older messages from it and returns at most number messages.
        IMMessage label = MessageBuilder.createEmptyMessage(toChatUsername, type, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(label, QueryDirectionEnum.QUERY_OLD, number, true).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> imMessages) {
                // Clearing before refilling makes a successful query replace the whole list,
                // including messages added earlier through addMsg.
                list.clear();
                for(IMMessage message:imMessages){
                    if(message.getMsgType()!= MsgTypeEnum.notification){
                        list.add(message);
                    }
                }
                if(list.size()>imMessages.size()){
                    IMMessage message = list.remove(0);
                    list.add(message);
                }
                messages = list.toArray(new IMMessage[0]);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * Coalesces refreshes: if a list refresh is already waiting in the handler queue, no second
     * one is posted, so a burst of calls rebuilds messages once.
     */
    public void refresh() {

        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }
    /**
     * Posts the text to the handler, which scans list for messages whose content equals it and
     * selects each match in turn; with several matches the last one stays selected.
     */
    public void selectToMsg(String s) {
        //在当前消息列表中定位内容相同的消息
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_HIDTROY_QUERY);
        msg.obj = s;
        handler.sendMessage(msg);
    }

    /**
     * Posts the message for removal. The handler deletes every entry in list with the same uuid
     * and refreshes after each removal.
     */
    public void cancle(IMMessage message){
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_CANCLE);
        msg.obj=message;
        handler.sendMessage(msg);
    }
    /**
     * Posts a message to append. The handler skips it when list already contains an equal message,
     * so a repeated delivery does not add a second row.
     */
    public void addMsg(IMMessage message){
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_RECEIVER);
        msg.obj=message;
        handler.sendMessage(msg);
    }

    /**
     * Drops any pending refresh and select-last requests and reposts both with the same 100 ms
     * delay, refresh first. The handler runs them in posting order, so the selection sees the
     * rebuilt array.
     */
    public void refreshSelectLast() {
        handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendEmptyMessageDelayed(
                HANDLER_MESSAGE_REFRESH_LIST, 100);
        handler.sendEmptyMessageDelayed(
                HANDLER_MESSAGE_SELECT_LAST, 100);
    }

    /**
     * The position travels in arg1; the handler grows num, rebuilds messages and then selects that
     * row.
     */
    public void refreshSeekTo(int position) {
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    public void refreshAllMsg() {
        queryMessage(num);
    }

    @Override
    public int getViewTypeCount() {
        // Built-in types use 0 to 15, hence the base of 16. A provider with 2 custom types raises
        // the count to 18, and its type 2 becomes view type 17 in getItemViewType.
        if (customRowProvider != null && customRowProvider.getCustomChatRowTypeCount() > 0)
            return 15 + 1 + customRowProvider.getCustomChatRowTypeCount();
        return 15 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, and any unmapped message type such as avchat or tip, returns -1. ListView
        // treats -1 as a type it does not recycle, so those rows always get a fresh view.
        IMMessage message = getItem(position);
        if (message == null) {
            return -1;
        }

        // The value is cast to boolean, so a non-Boolean value throws. big is reset for each
        // message, and createChatRow reads it later.
        Map<String, Object> ext = message.getRemoteExtension();
        big = false;
        if (ext != null) {
            for (Map.Entry<String, Object> entry : ext.entrySet()) {
                if (entry.getKey().equals("is_big_expression")) {
                    big = (boolean) entry.getValue();
                }
            }
        }
        // Provider types are offset by 15, so a provider type of 1 becomes view type 16, just
        // above the built-in range.
        if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
            return 15 + customRowProvider.getCustomChatRowType(message);
        }

        // Text is split on the big flag, so a big expression has its own sent and received types
        // and never reuses a plain text row.
        if (message.getMsgType() == MsgTypeEnum.text) {
            if (ext != null && big) {
                //大表情
                if (message.getDirect() == MsgDirectionEnum.In) {
                    return MESSAGE_TYPE_RECV_EXPRESSION;
                } else {
                    return MESSAGE_TYPE_SENT_EXPRESSION;
                }
            } else {
                //文本和小表情
                if (message.getDirect() == MsgDirectionEnum.In) {
                    return MESSAGE_TYPE_RECV_TXT;
                } else {
                    return MESSAGE_TYPE_SENT_TXT;
                }
            }
        }

        if (message.getMsgType() == MsgTypeEnum.image) {
            //图片消息
            if (message.getDirect() == MsgDirectionEnum.In) {
                return MESSAGE_TYPE_RECV_IMAGE;
            } else {
                return MESSAGE_TYPE_SENT_IMAGE;
            }
        }

        if (message.getMsgType() == MsgTypeEnum.location) {
            //地理位置
            if (message.getDirect() == MsgDirectionEnum.In) {
                return MESSAGE_TYPE_RECV_LOCATION;
            } else {
                return MESSAGE_TYPE_SENT_LOCATION;
            }
        }


        if (message.getMsgType() == MsgTypeEnum.audio) {
            if (message.getDirect() == MsgDirectionEnum.In) {
                return MESSAGE_TYPE_RECV_VOICE;
            } else {
                return MESSAGE_TYPE_SENT_VOICE;
            }
        }

        if (message.getMsgType() == MsgTypeEnum.video) {
            if (message.getDirect() == MsgDirectionEnum.In) {
                return MESSAGE_TYPE_RECV_VIDEO;
            } else {
                return MESSAGE_TYPE_SENT_VIDEO;
            }
        }

        if (message.getMsgType() == MsgTypeEnum.file) {
            //文件消息
            if (message.getDirect() == MsgDirectionEnum.In) {
                return MESSAGE_TYPE_RECV_FILE;
            } else {
                return MESSAGE_TYPE_SENT_FILE;
            }
        }
        // Custom messages use the read types, 14 for received and 15 for sent, while createChatRow
        // builds a BaseChatCustom for both.
        if (message.getMsgType() == MsgTypeEnum.custom) {
            //自定义消息
            if (message.getDirect() == MsgDirectionEnum.In) {
                return MESSAGE_TYPE_RECV_READ;
            } else {
                return MESSAGE_TYPE_SEND_READ;
            }
        }

        return -1;// invalid
    }

    /**
     * Builds a new row widget for a message; getView calls it only when there is no view to reuse.
     * The text case reads big as getItemViewType last left it, and ListView asks for the
     * position's view type while it looks for a reusable view.
     */
    public BaseChatRow createChatRow(Context context, IMMessage message, int position) {
        BaseChatRow chatRow = null;
        // The provider is called once to test and a second time to return the row. A null answer
        // falls through to the built-in switch.
        if (customRowProvider != null && customRowProvider.getCustomChatRow(message, position, this) != null)
            return customRowProvider.getCustomChatRow(message, position, this);

        switch (message.getMsgType()) {
            case text:
                Map<String, Object> ext = message.getRemoteExtension();
                if (ext != null && big) {
                    chatRow = new BaseChatRowBigExpression(context, message, position, this);
                } else {
                    chatRow = new BaseChatRowText(context, message, position, this);
                }
                break;
            case image:
                chatRow = new BaseChatRowImage(context, message, position, this);
                break;
            case audio:
                chatRow = new BaseChatRowVoice(context, message, position, this);
                break;
            case location:
                chatRow = new BaseChatRowLocation(context, message, position, this);
                break;
            case custom:
                chatRow = new BaseChatCustom(context, message, position, this);
                break;
            case video:
                chatRow = new BaseChatRowVideo(context, message, position, this);
                break;
            case file:
                chatRow = new BaseChatRowFile(context, message, position, this);
                break;
            case avchat:
                chatRow = new BaseChatRowAvchar(context, message, position, this);
                break;
            case tip:
                chatRow = new BaseChatTip(context,message, position, this);
                break;
            // Types without a case, such as notification, leave chatRow null.
            default:
                break;

        }
        return chatRow;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public IMMessage getItem(int position) {
        // Positions at or past the end give null instead of throwing, and getItemViewType and
        // getView treat that null as an empty slot.
        if (null == messages || position >= messages.length) {
            return null;
        }
        return messages[position];
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IMMessage message = getItem(position);
        // Only a missing convertView creates a row. A recycled view came from the same view type,
        // so it is cast to BaseChatRow and only rebound through setUpView.
        if (convertView == null) {
            convertView = createChatRow(context, message, position);
        }
        if (message != null && convertView != null) {
            ((BaseChatRow) convertView).setUpView(message, position, itemClickListener);
        }

        return convertView;
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setMyBubbleBg(Drawable myBubbleBg) {
        this.myBubbleBg = myBubbleBg;
    }

    public void setOtherBuddleBg(Drawable otherBuddleBg) {
        this.otherBuddleBg = otherBuddleBg;
    }

    /**
     * 设置消息item点击listener
     *
     * @param listener
     */
    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCustomChatRowProvider(CustomChatRowProvider rowProvider) {
        customRowProvider = rowProvider;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public Drawable getMyBubbleBg() {
        return myBubbleBg;
    }

    public Drawable getOtherBuddleBg() {
        return otherBuddleBg;
    }

    /**
     * Working copy of the conversation that every handler case edits or scans. It is public, and
     * changes to it show only after messages is rebuilt.
     */
    public List<IMMessage> list = new ArrayList<>();
    //用来判断是否为大表情消息
    private boolean big = false;

    /**
     * Handler codes: SELECT_LAST and SEEK_TO move the listView selection, CANCLE and RECEIVER edit
     * list, and HIDTROY_QUERY scans it.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;
    private static final int HANDLER_MESSAGE_CANCLE = 3;
    private static final int HANDLER_MESSAGE_RECEIVER = 4;
    private static final int HANDLER_MESSAGE_HIDTROY_QUERY = 5;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the adapter, and all list edits are serialized there.
     */
    Handler handler = new Handler() {

        private void refreshList() {
            // Rebuilds the snapshot, clears the partner's unread count with the first message's
            // session type when any message exists, then notifies the view.
            messages = list.toArray(new IMMessage[0]);
            if(messages!=null&&messages.length>0){
                NIMClient.getService(MsgService.class).clearUnreadCount(toChatUsername,messages[0].getSessionType());
            }
            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    if (messages != null && messages.length > 0) {
                        listView.setSelection(messages.length - 1);
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    int position = message.arg1;
                    // num grows by the seek position plus one, so a later refreshAllMsg fetches
                    // enough history to keep that row. This case does not query by itself.
                    num += position + 1;
                    refreshList();
                    listView.setSelection(position);
                    break;
                case HANDLER_MESSAGE_CANCLE:
                    IMMessage cancleIM = (IMMessage) message.obj;
                    // Iterating over a copy lets list.remove run inside the loop without a
                    // ConcurrentModificationException. Each uuid match is removed and refreshed
                    // separately.
                    List<IMMessage> list1 = new ArrayList<>();
                    list1.addAll(list);
                    for(IMMessage im:list1){
                        if(im.getUuid().equals(cancleIM.getUuid())){
                            int position1 = list.indexOf(im);
                            list.remove(position1);
                            refreshList();
                        }
                    }
                    break;
                case HANDLER_MESSAGE_RECEIVER:
                    IMMessage imMessage= (IMMessage) message.obj;
                    if(!list.contains(imMessage)){
                        list.add(imMessage);
                        refreshList();
                    }
                    break;
                case HANDLER_MESSAGE_HIDTROY_QUERY:
                    //判断当前的历史消息中是否有选择的历史消息
                    String topic = (String) message.obj;
                    // Compares getContent with the posted text. Messages with null content are
                    // skipped, and each match moves the selection.
                    for(int i=0;i<list.size();i++){
                        IMMessage immessage = list.get(i);
                        String content = immessage.getContent();
                        if(content!=null&&content.equals(topic)){
                            int position1 = list.indexOf(immessage);
                            if(position1>=0){
                                listView.setSelection(position1);
                            }
                        }
                    }

                    break;
            }
        }
    };
}
