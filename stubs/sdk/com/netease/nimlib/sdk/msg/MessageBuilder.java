// Stand-in for the NetEase IM SDK type MessageBuilder (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessageImpl message = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.text, 0);
        message.setContent(text);
        return message;
    }

    /**
     * The displayName argument is ignored here, and no image width, height or thumbnail is worked
     * out, while the SDK's builder records the image's dimensions in the attachment.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return fileMessage(sessionId, sessionType, MsgTypeEnum.image, new ImageAttachment(), file);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment attachment = new AudioAttachment();
        attachment.setDuration(duration);
        return fileMessage(sessionId, sessionType, MsgTypeEnum.audio, attachment, file);
    }

    /**
     * Width, height and displayName are accepted but dropped in this stub, while the SDK's builder
     * stores the width and height in the video attachment.
     */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        VideoAttachment attachment = new VideoAttachment();
        attachment.setDuration(duration);
        return fileMessage(sessionId, sessionType, MsgTypeEnum.video, attachment, file);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        FileAttachment attachment = new FileAttachment();
        attachment.setDisplayName(displayName != null ? displayName : file.getName());
        return fileMessage(sessionId, sessionType, MsgTypeEnum.file, attachment, file);
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude,
                                                  double longitude, String address) {
        IMMessageImpl message = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.location, 0);
        message.setAttachment(new LocationAttachment(latitude, longitude, address));
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content,
                                                MsgAttachment attachment) {
        IMMessageImpl message = new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.custom, 0);
        message.setContent(content);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.tip, 0);
    }

    /** An anchor for history queries: nothing but the session and the time (0 = now). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new IMMessageImpl(sessionId, sessionType, null, time == 0 ? Long.MAX_VALUE : time);
    }

    /** A new message to another session with the same content and attachment. */
    public static IMMessage createForwardMessage(IMMessage source, String sessionId, SessionTypeEnum sessionType) {
        IMMessageImpl message = new IMMessageImpl(sessionId, sessionType, source.getMsgType(), 0);
        message.setContent(source.getContent());
        message.setAttachment(source.getAttachment());
        message.setRemoteExtension(source.getRemoteExtension());
        return message;
    }

    private static IMMessage fileMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                         FileAttachment attachment, File file) {
        IMMessageImpl message = new IMMessageImpl(sessionId, sessionType, type, 0);
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        message.setAttachment(attachment);
        return message;
    }
}
