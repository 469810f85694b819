/*
 * Runs a single audio or video call: it drives the call engine's manager to place, accept and hang
 * up calls, plays the connecting tone, sets the audio route, and saves a text line recording the
 * call's outcome to local chat history. Callers post what-coded messages to handler, which runs on
 * a background thread started during construction, so call setup and teardown run off the UI
 * thread and toasts go through runOnUiThread. endSession is the common exit: whatever the hang-up
 * result, it queues a refresh broadcast and finishes 200 ms later.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seldeto.medicalcare.CustomMessage.AVChatConfigs;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.domain.CallingState;
import com.seldeto.medicalcare.receiver.PhoneCallStateObserver;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class CallActivity extends PermissionActivity {
    protected boolean isVideo;
    protected boolean isVoice;
    protected AVChatCameraCapturer mVideoCapturer;
    /**
     * Set from the outgoing call's result. chatId is also set by MSG_CALL_ANSWER and is the id
     * endSession hangs up, so it stays 0 until one of those runs.
     */
    protected AVChatData avChatData;
    protected long chatId;
    protected Ringtone ringtone;
    protected SoundPool soundPool;
    /**
     * Sound id from soundPool.load in avchatRing, played by playMakeCallSounds; each avchatRing
     * call loads the resource again and overwrites it.
     */
    protected int outgoing;
    protected AudioManager audioManager;
    /**
     * Bound to callHandlerThread's looper in the instance initializer at the end of the class, so
     * it exists before onCreate runs.
     */
    protected Handler handler;
    /**
     * Message codes for handler's switch; MSG_CALL_NOTIFI has no case there and only reaches the
     * log line.
     */
    protected final int MSG_CALL_MAKE_VIDEO = 0;
    protected final int MSG_CALL_MAKE_VOICE = 1;
    protected final int MSG_CALL_ANSWER = 2;
    protected final int MSG_CALL_REJECT = 3;
    protected final int MSG_CALL_END = 4;
    protected final int MSG_CALL_NOTIFI = 7;
    protected final int MSG_CALL_RLEASE_HANDLER = 5;
    protected final int REQUEST_ALL_MSG = 10;
    protected final int STOP_RING = 11;
    protected String username;
    protected String msgid;
    protected String callDruationText;
    /**
     * Starts as CANCEL, so saveCallRecord writes the cancelled text unless the state is changed
     * first; MSG_CALL_REJECT sets it to REFUSED.
     */
    protected CallingState callingState = CallingState.CANCEL;
    protected boolean isInComingCall;
    protected boolean isAnswered = false;
    protected int streamID = -1;
    /**
     * Set once the engine has been disabled by closeRtc or hangUpByOther; both return early when
     * it is already true, so a second failure path does not disable it again.
     */
    private boolean destroyRTC = false;
    protected int callType = 0;
    Observer<Integer> observer = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            endSession();
        }
    };
    /**
     * Fires while registered in onCreate when a local phone call arrives, and tears the call down
     * through hangUpByOther with reason 6.
     */
    Observer<Integer> autoHangUpForLocalPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            hangUpByOther(6);
        }

    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Kept for the whole activity; the ring, speaker and onDestroy code all read this field,
        // so it must be set before any of them runs.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        //regist anto hang up when a local phone call comes
        registObserver(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sending microphone and camera while the activity is in the background; onResume
        // turns both back on.
        AVChatManager.getInstance().muteLocalAudio(true);
        AVChatManager.getInstance().muteLocalVideo(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVChatManager.getInstance().muteLocalAudio(false);
        AVChatManager.getInstance().muteLocalVideo(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool exists only if avchatRing ran at least once.
        if (soundPool != null) {
            soundPool.release();
        }
        if(ringtone != null && ringtone.isPlaying()){
            ringtone.stop();
        }
        // Returns the device to normal audio mode with the microphone live, undoing the ringtone
        // and in-call modes set by playMakeCallSounds and openSpeakerOn.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        //释放handler
        releaseHandler();
        //unregist anto hang up when a local phone call comes
        registObserver(false);
    }

    /**
     * Loads resId into a one-stream ring pool, creating the pool on first use, and starts it
     * looping after 200 ms. SoundPool loads asynchronously, so the delay gives the sample time to
     * load; if it has not loaded, play returns 0 and no tone sounds.
     */
    public void avchatRing(int resId) {
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            outgoing = soundPool.load(this, resId, 1);
        } else {
            outgoing = soundPool.load(this, resId, 1);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playMakeCallSounds(-1);
            }
        }, 200);
    }

    /**
     * 注册本地来电监听
     */
    private void registObserver(boolean register) {
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
    }

    /**
     * 本地来电时挂断并退出
     */
    private void hangUpByOther(int reason) {
        // Shares the destroyRTC guard with closeRtc, so repeated local-call events disable the
        // engine and finish only once.
        if (destroyRTC) {
            return;
        }

        AVChatManager.getInstance().disableRtc();
        destroyRTC = true;
        Toast.makeText(this, "对方正在通话中，请稍后再拨。", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Queues the hang-up on the call thread, then saves the record at once on the UI thread,
        // so the record uses callingState as it is before the hang-up runs.
        handler.sendEmptyMessage(MSG_CALL_END);
        saveCallRecord();
        super.onBackPressed();
    }

    private void sendBro() {
        Intent broIntent = new Intent();
        // Any receiver registered for this action is told to refresh; sent after every hang-up
        // through REQUEST_ALL_MSG.
        broIntent.setAction("refreChat");
        sendBroadcast(broIntent);
    }

    /**
     * Places an outgoing call to account. The engine setup runs in order: enable RTC, apply
     * parameters, attach the camera capturer, then for video enable video and start preview, all
     * before call2. On success chatId is stored for endSession and the connecting tone starts; on
     * failure or exception the engine is closed, a no-network toast shows and the activity
     * finishes after 200 ms.
     */
    public void avCharOutgo(final AVChatType callType, String account) {
        // 开启RTC引擎
        AVChatManager.getInstance().enableRtc();
        // 设置音视频引擎配置参数
        AVChatConfigs configs = new AVChatConfigs(this);
        AVChatManager.getInstance().setParameters(configs.getAvChatParameters());

        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, false);


        // 初始化音视频通话参数
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        notifyOption.extendMessage = "extra_data";

        // Only the first call on this activity creates and attaches a capturer; later calls reuse
        // it.
        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }

        if (callType == AVChatType.VIDEO) {
            AVChatManager.getInstance().enableVideo();
            //打开摄像头开始预览
            AVChatManager.getInstance().startVideoPreview();
        }

        AVChatManager.getInstance().call2(account, callType, notifyOption, new AVChatCallback<AVChatData>() {

            @Override
            public void onFailed(int code) {
                closeRtc(callType);
                ToastUtil.show(getApplicationContext(), getString(R.string.comm_no_netconnect));
                endFinish();
            }

            @Override
            public void onException(Throwable exception) {
                closeRtc(callType);
                ToastUtil.show(CallActivity.this, getString(R.string.comm_no_netconnect));
                endFinish();
            }

            @Override
            public void onSuccess(AVChatData data) {
                avChatData = data;
                chatId = avChatData.getChatId();
                avchatRing(R.raw.avchat_connecting);
                if (callType == AVChatType.VIDEO) {
                    AVChatManager.getInstance().setupLocalVideoRender(new AVChatSurfaceViewRenderer(getApplicationContext()), false, 2);
                }

            }

        });

    }

    /**
     * Answers call chatId with the same engine setup as avCharOutgo. Success queues STOP_RING to
     * release the ring pool; failure or exception saves the record and hangs up through onFinish.
     */
    public void acceptSession(AVChatType type,long chatId) {
        // 开启RTC引擎
        AVChatManager.getInstance().enableRtc();
        // 设置音视频引擎配置参数
        AVChatConfigs configs = new AVChatConfigs(this);
        AVChatManager.getInstance().setParameters(configs.getAvChatParameters());

        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FRAME_FILTER, false);

        if (mVideoCapturer == null) {
            mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        }

        if (type == AVChatType.VIDEO) {
            AVChatManager.getInstance().enableVideo();
            //打开摄像头开始预览
            AVChatManager.getInstance().startVideoPreview();
        }

        AVChatManager.getInstance().accept2(chatId, new AVChatCallback<Void>() {

            @Override
            public void onSuccess(Void v) {
                handler.sendEmptyMessage(STOP_RING);


            }

            @Override
            public void onFailed(int code) {
                saveCallRecord();
                onFinish();
            }

            @Override
            public void onException(Throwable exception) {
                saveCallRecord();
                onFinish();
            }
        });


    }

    /**
     * Hangs up chatId and disables RTC right after sending the request, without waiting for its
     * reply. Every outcome of hangUp2 queues REQUEST_ALL_MSG and finishes after 200 ms, so a
     * failed hang-up still closes the screen.
     */
    public void endSession() {
        AVChatManager.getInstance().hangUp2(chatId, new AVChatCallback<Void>() {

            @Override
            public void onSuccess(Void v) {
                handler.sendEmptyMessage(REQUEST_ALL_MSG);
                endFinish();

            }

            @Override
            public void onFailed(int code) {
                handler.sendEmptyMessage(REQUEST_ALL_MSG);
                endFinish();
            }

            @Override
            public void onException(Throwable exception) {
                handler.sendEmptyMessage(REQUEST_ALL_MSG);
                endFinish();
            }
        });
        AVChatManager.getInstance().disableRtc();

    }

    /**
     * Finishes after a 200 ms delay, posted to the looper of the calling thread, rather than at
     * once.
     */
    private void endFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);

    }

    /**
     * Called from onDestroy; the message hangs up, drops pending call messages and quits the call
     * thread, after which the handler delivers no further messages.
     */
    void releaseHandler() {
        handler.sendEmptyMessage(MSG_CALL_RLEASE_HANDLER);
    }

    /**
     * Switches to ringtone mode on the earpiece and plays the loaded sound at 0.3 volume per
     * channel; loop -1 repeats until stopped. Returns the stream id, which is 0 if play failed, or
     * -1 if anything threw, such as a null pool.
     */
    protected int playMakeCallSounds(int loop) {
        try {
            int id = 0;
            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            audioManager.getStreamVolume(AudioManager.STREAM_RING);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(false);
            id = soundPool.play(outgoing, 0.3f, 0.3f, 1, loop, 1);
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Routes call audio to the loudspeaker in communication mode; exceptions are only logged.
     */
    protected void openSpeakerOn() {
        try {
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check lets this run even before onCreate has set audioManager.
     */
    protected void closeSpeakerOn() {
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps callingState to a localized line, prefixing the duration text for NORMAL, and saves it
     * as a text message in the P2P session with username. The message is stored locally, marked
     * successful and kept out of the unread count; its direction follows isInComingCall, so
     * outgoing calls show as sent by this side and incoming ones as from the peer. A state with no
     * case keeps the cancelled text.
     */
    protected void saveCallRecord() {
        Resources resources = getResources();
        String durationPrefix = resources.getString(R.string.call_duration);
        String refusedText = resources.getString(R.string.Refused);
        String peerRefusedText = resources.getString(R.string.The_other_party_has_refused_to);
        String offlineText = resources.getString(R.string.The_other_is_not_online);
        String busyText = resources.getString(R.string.The_other_is_on_the_phone);
        String noAnswerText = resources.getString(R.string.The_other_party_did_not_answer);
        String unansweredText = resources.getString(R.string.did_not_answer);
        String cancelledText = resources.getString(R.string.Has_been_cancelled);
        String content = cancelledText;

        switch (callingState) {
            case NORMAL:
                // Joined as is, so any separator has to be part of the prefix string or the
                // duration text.
                content = durationPrefix + callDruationText;
                break;
            case REFUSED:
                content = refusedText;
                break;
            case BEREFUESD:
                content = peerRefusedText;
                break;
            case OFFLINE:
                content = offlineText;
                break;
            case BUSY:
                content = busyText;
                break;
            case NORESPONSE:
                content = noAnswerText;
                break;
            case UNANSWERED:
                content = unansweredText;
                break;
            case CANCEL:
                content = cancelledText;
                break;
            case VERSION_NOT_SAME:
                content = getString(R.string.version_dif);
                break;
        }

        IMMessage message = null;
        if (!isInComingCall) {
            message = MessageBuilder.createTextMessage(username, SessionTypeEnum.P2P,
                    content);
            message.setDirect(MsgDirectionEnum.Out);
        } else {
            message = MessageBuilder.createTextMessage(username, SessionTypeEnum.P2P,
                    content);
            message.setDirect(MsgDirectionEnum.In);

        }
        message.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        // The true flag asks for a notification about the saved message, and the stored time is
        // the message's own creation time.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, true, message.getTime());
    }

    /**
     * Alias of endSession used by the failure paths.
     */
    public void onFinish() {
        endSession();
    }

    /**
     * Tears down what avCharOutgo started: for video, preview and video first, then RTC, then the
     * ringtone; the guard makes it run once.
     */
    private void closeRtc(AVChatType type) {
        if (destroyRTC) {
            return;
        }
        if (type == AVChatType.VIDEO) {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
        }
        AVChatManager.getInstance().disableRtc();
        destroyRTC = true;
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Reacts to a join result code: 200 and 417 show nothing, 101 shows a timeout toast, 401 a
     * failure toast, and any other code a poor-connection toast.
     */
    protected void joinChannel(int code) {
        if (code == 200) {
        } else if (code == 101) {
            Toast.makeText(CallActivity.this, R.string.Connection_timeout, Toast.LENGTH_SHORT).show();
        } else if (code == 417) {
        } else if (code == 401) {
            Toast.makeText(CallActivity.this, R.string.Connection_failure, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(CallActivity.this, R.string.Connection_rought, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Started in the initializer block below during construction, so handler is ready before any
     * lifecycle method runs.
     */
    HandlerThread callHandlerThread = new HandlerThread("callHandlerThread");

    {
        callHandlerThread.start();
        handler = new Handler(callHandlerThread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {

                switch (msg.what) {
                    case MSG_CALL_MAKE_VIDEO:
                        try {
                            // The peer account is read from the message's Bundle under the key id.
                            avCharOutgo(AVChatType.VIDEO, msg.getData().getString("id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CallActivity.this, getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();
                                }
                            });


                        }
                        break;
                    case MSG_CALL_MAKE_VOICE:
                        try {

                            avCharOutgo(AVChatType.AUDIO, msg.getData().getString("id"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CallActivity.this, getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();

                                }
                            });

                        }
                        break;
                    case MSG_CALL_ANSWER:
                        if (ringtone != null)
                            ringtone.stop();

                        try {
                            // Without a data connection the code throws so the shared catch below
                            // saves the record and hangs up.
                            if (NetUtils.hasDataConnection(CallActivity.this)) {
                                chatId = msg.getData().getLong("chatId");
                                // type 1 means audio; any other value, including a missing key
                                // read as 0, means video.
                                AVChatType type = msg.getData().getInt("type") == 1 ? AVChatType.AUDIO : AVChatType.VIDEO;
                                acceptSession(type, msg.getData().getLong("chatId"));
                                isAnswered = true;

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CallActivity.this, getResources().getString(R.string.not_connect_to_server), Toast.LENGTH_SHORT).show();

                                    }
                                });
                                throw new Exception();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            saveCallRecord();
                            onFinish();
                            // return skips the log line at the end, on this path only.
                            return;
                        }
                        break;
                    case MSG_CALL_REJECT:
                        if (ringtone != null)
                            ringtone.stop();
                        // Set before hanging up so a later saveCallRecord writes the refused text.
                        callingState = CallingState.REFUSED;
                        try {
                            endSession();
                        } catch (Exception e) {
                            e.printStackTrace();
                            saveCallRecord();
                            onFinish();
                        }
                        break;

                    case MSG_CALL_END:
                        endSession();
                        break;

                    case MSG_CALL_RLEASE_HANDLER: {
                        try {
                            // Hang-up errors are swallowed so the pending messages are still
                            // removed and the thread still quits.
                            endSession();

                        } catch (Exception e) {
                        }
                        handler.removeMessages(MSG_CALL_MAKE_VIDEO);
                        handler.removeMessages(MSG_CALL_MAKE_VOICE);
                        handler.removeMessages(MSG_CALL_ANSWER);
                        handler.removeMessages(MSG_CALL_REJECT);
                        handler.removeMessages(MSG_CALL_END);
                        // quit discards every message still queued, including any posted after
                        // this point.
                        callHandlerThread.quit();
                        break;
                    }
                    case REQUEST_ALL_MSG:
                        sendBro();
                        break;
                    case STOP_RING:
                        // Releasing the pool stops the connecting tone once the call is answered;
                        // the released pool cannot play again.
                        soundPool.release();
                        break;
                    default:
                        break;

                }
                Log.d("语音视频基类",
                        "处理退出 msg.what:" + msg.what);
            }

            ;
        };
    }
}
