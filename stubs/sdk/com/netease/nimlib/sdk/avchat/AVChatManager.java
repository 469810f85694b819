// Stand-in for the NetEase IM SDK type AVChatManager (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio/video calls with no media and no peer: each call succeeds at once and passes through its
 * states (a call gets an id, an accepted call is established); no other device ever rings or answers.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    private final List<AVChatStateObserver> stateObservers = new CopyOnWriteArrayList<AVChatStateObserver>();
    private long lastChatId;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void enableRtc() {
    }

    public void disableRtc() {
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void startVideoPreview() {
    }

    public void stopVideoPreview() {
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public void setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
    }

    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
    }

    public void setParameters(AVChatParameters parameters) {
    }

    public void setSpeaker(boolean on) {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void muteRemoteAudio(String account, boolean mute) {
    }

    /**
     * Ids here just count up from 1 within the process, and the callback runs before call2
     * returns, while the SDK reaches the callee through its server.
     */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        AVChatData data = new AVChatData(++lastChatId, account, type);
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * Any chatId is accepted, and every registered observer gets onCallEstablished right after the
     * callback, with no media link behind it.
     */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
        for (AVChatStateObserver observer : stateObservers) {
            observer.onCallEstablished();
        }
    }

    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        if (register) {
            stateObservers.add(observer);
        } else {
            stateObservers.remove(observer);
        }
    }

    /** No peer answers, hangs up, sends commands or calls in: these observers never hear anything. */
    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
    }
}
