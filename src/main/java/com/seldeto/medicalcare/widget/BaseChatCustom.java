/*
 * Renders a chat row for two custom attachment kinds and controls opening of the read-once
 * picture. The constructor caches the attachment and the inflate step picks the received or sent
 * layout by message direction. onSetUpView sets the icon and tags the image 0 (may still be
 * opened) or 1 (read, or nothing to open), using the app-wide uuid list in HtkApplication. A long
 * press on a tag-0 image records the uuid as read, saves the list through PreferenceManager and
 * starts ChatShowBigImageActivity with the local path; any other long press goes to the row's
 * long-click listener. Touch handling holds the parent's touch interception off while a finger
 * moves and ends the big-image view on lift.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.CustomMessage.SnapChatAttachment;
import com.seldeto.medicalcare.CustomMessage.StickerAttachment;
import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatShowBigImageActivity;
import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.utils.HtkInitProvider;
import com.seldeto.medicalcare.utils.List2String;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面阅后即焚和表情的view
 */
public class BaseChatCustom extends BaseChatRowFile implements
        View.OnLongClickListener, View.OnTouchListener {
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    /**
     * Holds the row's icon and also its 0/1 tag, which onLongClick reads to decide between opening
     * the picture and showing the message menu.
     */
    protected ImageView imageView;
    private SnapChatAttachment attachment;
    private StickerAttachment attachmentS;
    private File file;
    /**
     * Local picture path taken from the read-once attachment; onSetUpView and onLongClick both set
     * it, and onLongClick builds the File from it.
     */
    private String path;
    private ImageAttachment image;

    /**
     * Caches whichever of the two attachment types the message carries; for any other attachment
     * both fields stay null.
     */
    public BaseChatCustom(Context context, IMMessage message, int position,
                          BaseAdapter adapter) {
        super(context, message, position, adapter);
        //添加阅后即焚和贴图的判断
        MsgAttachment const_attachment = message.getAttachment();
        if (const_attachment instanceof SnapChatAttachment) {
            attachment = (SnapChatAttachment) const_attachment;
        } else if (const_attachment instanceof StickerAttachment) {
            attachmentS = (StickerAttachment) const_attachment;
        }
    }

    @Override
    protected void onInflatView() {
        // Only MsgDirectionEnum.In gets the received layout; every other direction gets the sent
        // layout.
        inflater.inflate(
                message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_picture_read
                        : R.layout.chat_row_sent_picture_read, this);
    }

    @Override
    protected void onFindViewById() {
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
        // The touch listener returns false, so touches still reach the long-click detection that
        // onLongClick relies on.
        imageView.setOnLongClickListener(this);
        imageView.setOnTouchListener(this);
    }

    @Override
    protected void onSetUpView() {
        MsgAttachment const_attachment = message.getAttachment();
        if (const_attachment instanceof SnapChatAttachment) {
            attachment = (SnapChatAttachment) const_attachment;
            //复制已读消息列表
            List<String> list = new ArrayList<String>();
            // The shared list is copied so lookups here cannot be affected by changes made to it
            // elsewhere; a null shared list counts as empty, so every message then shows as unread
            // unless its path is null.
            if (HtkApplication.getInstance().list != null) {
                list.addAll(HtkApplication.getInstance().list);
            }
            String uuid = message.getUuid();
            path = attachment.getPath();
            // 判断是否为发出和接收
            if (message.getMsgType() == MsgTypeEnum.custom) {
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    // Example: an outgoing message whose uuid is already in the list, or whose
                    // attachment has no path, gets the after-read icon and tag 1, so a long press
                    // opens the menu instead of the picture.
                    if (list.contains(uuid) || path == null) {
                        imageView.setImageResource(R.drawable.after_read_out);
                        imageView.setTag(Integer.valueOf(1));
                    } else {
                        imageView.setImageResource(R.drawable.befort_read_out);
                        imageView.setTag(Integer.valueOf(0));
                    }
                } else {
                    if (list.contains(uuid) || path == null) {
                        imageView.setImageResource(R.drawable.after_read_in);
                        imageView.setTag(Integer.valueOf(1));
                    } else {
                        imageView.setImageResource(R.drawable.befort_read_in);
                        imageView.setTag(Integer.valueOf(0));
                    }
                }
            }
        } else if (const_attachment instanceof StickerAttachment) {
            attachmentS = (StickerAttachment) const_attachment;
            // A sticker opens nothing: tag 1 gives its long press the normal message menu.
            imageView.setTag(Integer.valueOf(1));
            // The sticker is looked up by catalog and chartlet; with no provider or no match the
            // image keeps the layout's default.
            String catalog = attachmentS.getCatalog();
            String chartlet = attachmentS.getChartlet();
            if (HtkInitProvider.getInstance().getEmotionInfoProvider() != null) {
                SysEmoticon emotionInfo = HtkInitProvider.getInstance()
                        .getEmotionInfoProvider()
                        .getEmoticonInfo(catalog, chartlet);
                if (emotionInfo != null) {
                    if (message.getDirect() == MsgDirectionEnum.Out) {
                        imageView.setImageResource(emotionInfo.getBigIcon());
                    } else {
                        imageView.setImageResource(emotionInfo.getBigIcon());
                    }
                }
            }
        }

    }


    /**
     * Taps on the bubble do nothing; the picture opens only through a long press on the image.
     */
    @Override
    protected void onBubbleClick() {

    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        // Only R.id.image is handled; any other id falls through and the press is still consumed
        // by the final return true.
        switch (id) {
            case R.id.image:
                // Tags are set as Integer values, whose string form is "0" or "1".
                if (imageView.getTag().toString().equals("0")) {
                    MsgAttachment const_attachment = message.getAttachment();
                    if (const_attachment instanceof SnapChatAttachment) {
                        attachment = (SnapChatAttachment) const_attachment;
                        // The icon flips to after-read at once, before any check, so the picture
                        // shows as read even if opening fails below.
                        if (message.getDirect() == MsgDirectionEnum.Out) {
                            imageView
                                    .setImageResource(R.drawable.after_read_out);
                        } else {
                            imageView
                                    .setImageResource(R.drawable.after_read_in);
                        }
                        String uuid = message.getUuid();
                        // Already viewed: paths is cleared so the branch below shows the destroyed
                        // toast. The tag is left at 0, so a second long press on a viewed picture
                        // comes back here and lands in this case.
                        if (HtkApplication.getInstance().list.contains(message.getUuid())) {
                            HtkApplication.getInstance().paths = null;
                        } else {
                            // First view: the path goes into the app-wide paths field, which
                            // decides below whether the viewer starts.
                            path = attachment.getPath();
                            if (path != null) {
                                HtkApplication.getInstance().paths = attachment
                                        .getPath();
                            }

                            //把即点击编号的过程保存到本地
                            List<String> list = new ArrayList<String>();
                            list.add(uuid);
                            HtkApplication.getInstance().list.addAll(list);
                            try {
                                String sceneList2String = List2String
                                        .SceneList2String(HtkApplication.getInstance().list);
                                PreferenceManager.getInstance().setMsgList(
                                        sceneList2String);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }


                        // paths is non-null only when this press was a first view of an attachment
                        // with a path.
                        if (HtkApplication.getInstance().paths != null) {

                            Intent intent = new Intent(context,
                                    ChatShowBigImageActivity.class);
                            if (path == null) {
                                Toast.makeText(context, R.string.cant_find_pictures, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                            file = new File(path);

                            // When the file exists the viewer also gets its Uri and the message;
                            // otherwise it gets only the path string.
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                intent.putExtra("uri", uri);
                                intent.putExtra("message", message);
                                intent.putExtra("localUrl", path);
                            } else {
                                intent.putExtra("localUrl", path);
                            }
                            // A read receipt is sent only for incoming messages the remote side
                            // has not yet seen as read.
                            if (message != null
                                    && message.getDirect() == MsgDirectionEnum.In
                                    && !message.isRemoteRead()) {
                                //发送已读回执
                                NIMClient.getService(MsgService.class)
                                        .sendMessageReceipt(message.getSessionId(), message);
                            }
                            context.startActivity(intent);
                            // Cleared after starting the viewer so the next long press cannot
                            // reuse this path.
                            HtkApplication.getInstance().paths = null;
                        } else if (HtkApplication.getInstance().paths == null) {
                            Toast.makeText(context, "已销毁", Toast.LENGTH_SHORT)
                                    .show();
                            // Returning false leaves the long press unconsumed after the destroyed
                            // toast.
                            return false;
                        }
                    } else if (const_attachment instanceof StickerAttachment) {
                        return false;
                    }
                    break;
                } else {
                    // Tag 1 (read picture or sticker) gives the standard long-press message menu.
                    itemClickListener.onBubbleLongClick(message);
                    break;
                }
        }
        // True consumes the long press for every path that reaches here.
        return true;
    }

    //触屏事件监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //此方法优先于onLongClick执行
        switch (event.getAction()) {
            // While a finger moves over the image the parent may not take over the gesture, so a
            // long press is not cut short by scrolling.
            case MotionEvent.ACTION_MOVE:
                // 禁止上层View拦截事件 将关闭下的ScollView 无法滑动
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 允许上层View拦截事件 将关闭下的ScollView 可以滑动
                v.getParent().requestDisallowInterceptTouchEvent(false);
                // Every lift or cancel calls ChatShowBigImageActivity.destroyBigImage(), even when no
                // picture was opened.
                ChatShowBigImageActivity.destroyBigImage();
                break;
        }
        // Returning false lets the view keep processing the event, including long-click detection.
        return false;
    }
}
