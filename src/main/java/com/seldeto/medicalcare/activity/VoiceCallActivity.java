/*
 * Runs one voice call screen for both outgoing and incoming calls, driven by the AV chat SDK's
 * observers and the handler inherited from CallActivity. onCreate reads the peer id and direction
 * from the Intent, loads the peer's account for the avatar, prepares the UI for dialing or
 * ringing, and registers every observer; onDestroy unregisters the same observer instances.
 * Buttons and SDK events both drive the call by posting numbered messages to the shared handler
 * and updating callingState, callDruationText and the chronometer. A switch to video is agreed
 * through control commands 5 to 7, after which this call is hung up and VideoCallActivity is
 * launched with request code 1.
 */
package com.seldeto.medicalcare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.CallingState;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 语音通话
 */
public class VoiceCallActivity extends CallActivity implements View.OnClickListener {
    /**
     * Row holding the answer and refuse buttons; shown only while an incoming call is ringing.
     */
    private LinearLayout comingBtnContainer;
    private Button refuseBtn;
    private Button answerBtn;
    private Button hangupBtn;
    private ImageView muteImage;
    private ImageView handsFreeImage;
    private TextView callStateTextView;
    private TextView nickTextView;
    private ImageView swing_card;
    private TextView durationTextView;
    private LinearLayout iv_cameral;
    private TextView netwrokStatusVeiw;
    private TextView tx_text;
    private TextView tx_handup;
    /**
     * Row hidden while an incoming call rings and shown again once the call is answered.
     */
    private LinearLayout lin_voice_chose;
    private Chronometer chronometer;
    /**
     * True while the local microphone is muted; starts false and is flipped only by the mute
     * button.
     */
    private boolean isMuteState;
    /**
     * Speaker state; onCreate overwrites this default from HtkApplication.select_model, and the
     * SDK callbacks re-apply it when the peer connects.
     */
    private boolean isHandsfreeState = true;
    /**
     * Set only when the local user taps hang up, so a hang-up started here can be told apart from
     * one started by the peer.
     */
    private boolean endCallTriggerByMe = false;
    /**
     * Peer's account record, used for the avatar; null when neither lookup in onCreate finds the
     * username.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating the screen; the call is not restored,
        // so the copy closes before any layout, flag or observer setup runs.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.act_voice_call);

        // Global flag kept true for this screen's lifetime; onDestroy clears it.
        HtkHelper.getInstance().isVoiceCalling = true;
        callType = 0;
        isVoice = true;
        isVideo = false;

        comingBtnContainer = (LinearLayout) findViewById(R.id.ll_coming_call);
        refuseBtn = (Button) findViewById(R.id.btn_refuse_call);
        answerBtn = (Button) findViewById(R.id.btn_answer_call);
        hangupBtn = (Button) findViewById(R.id.btn_hangup_call);
        muteImage = (ImageView) findViewById(R.id.iv_mute);
        handsFreeImage = (ImageView) findViewById(R.id.iv_handsfree);
        callStateTextView = (TextView) findViewById(R.id.tv_call_state);
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        swing_card = (ImageView) findViewById(R.id.swing_card);
        durationTextView = (TextView) findViewById(R.id.tv_calling_duration);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        iv_cameral = (LinearLayout) findViewById(R.id.iv_cameral);
        tx_text = (TextView) findViewById(R.id.tx_text);
        tx_handup = (TextView) findViewById(R.id.tx_handup);
        lin_voice_chose = (LinearLayout) findViewById(R.id.lin_voice_chose);
        netwrokStatusVeiw = (TextView) findViewById(R.id.tv_network_status);
        tx_handup.setOnClickListener(this);
        iv_cameral.setOnClickListener(this);
        refuseBtn.setOnClickListener(this);
        answerBtn.setOnClickListener(this);
        hangupBtn.setOnClickListener(this);
        muteImage.setOnClickListener(this);
        handsFreeImage.setOnClickListener(this);



        // Lets the call screen show over the lock screen, wake the display and keep it on for the
        // length of the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = this.getIntent();
        username = intent.getStringExtra("username");
        chatId = intent.getLongExtra("chatId", 0);
        // Either the "isComingCall" or the "income" extra set to true marks the call as incoming;
        // both default to false, so an Intent with neither is treated as outgoing.
        isInComingCall = intent.getBooleanExtra("isComingCall", false);
        if (intent.getBooleanExtra("income", false)) {
            isInComingCall = true;
        }

        // Callers may pass the peer id as "name" instead of "username"; this fallback runs before
        // the lookup below, which needs a username.
        if (username == null) {
            username =  intent.getStringExtra("name");
        }

         // If the peer id is the logged-in user's own id, the record comes from AccountDao;
         // otherwise it comes from UserDao's contacts.
         if(HtkHelper.getInstance().getCurrentUsernID().equals(username)){
             account = new AccountDao(this).getAccountById(username);
         }else{
             account = new UserDao(this).getContactById(username);
         }
        // Outgoing call: hides the answer/refuse row, shows the hang-up control, and hands message
        // what=1 with the peer id under "id" to the handler.
        if (!isInComingCall) {
            setNickAndAvatar();
            comingBtnContainer.setVisibility(View.GONE);
            tx_handup.setVisibility(View.VISIBLE);
            callStateTextView.setText(getResources().getString(R.string.are_connected_to_each_other));
            Message message = new Message();
            Bundle b = new Bundle();
            b.putString("id",username);
            message.setData(b);
            message.what =  1;
            handler.sendMessage(message);
        } else { // 如果是来电
            //设置铃声
            avchatRing(R.raw.avchat_ring);
            // Incoming call: the ring starts first, then the mute/handsfree row and the hint text
            // are hidden and only answer and refuse stay visible.
            setNickAndAvatar();
            lin_voice_chose.setVisibility(View.GONE);
            tx_text.setVisibility(View.GONE);
            // 如果是被叫，显示响铃界面    show the calling dailog
            comingBtnContainer.setVisibility(View.VISIBLE);
        }

        // select_model true means earpiece. For example, with select_model true the speaker is
        // turned off, the normal icon is shown and isHandsfreeState becomes false.
        if (HtkApplication.getInstance().select_model) {
            AVChatManager.getInstance().setSpeaker(false);
            handsFreeImage.setImageResource(R.drawable.speak_normal);
            isHandsfreeState = false;
        } else {
            AVChatManager.getInstance().setSpeaker(true);
            handsFreeImage.setImageResource(R.drawable.speak_louder);
            isHandsfreeState = true;
        }
        // Registration comes last, after username is final, because the timeout observer is keyed
        // on username and onDestroy must unregister with the same value.
        registObserver(true);
    }


    /**
     * 设置界面被叫信息
     */
    private void setNickAndAvatar() {
        // The nickname comes from AccountUtils, not from account, so it is set even when the
        // account lookup returned null.
        nickTextView.setText(AccountUtils.getContactNickName(false,null,username));
        // A non-empty shrink avatar URL is loaded into swing_card; without one, account type 0, 1
        // or 2 picks a fixed background, and a null account or any other type leaves the view
        // unchanged.
        if (null != account && !TextUtils.isEmpty(account.getShrinkavatar())) {
            ImageLoader.getInstance().displayImage(account.getShrinkavatar(), swing_card);
        } else {
            if (null != account && account.getType() == 0) {
                swing_card.setBackgroundResource(R.drawable.dazong);
            } else if (null != account && account.getType() == 1) {
                swing_card.setBackgroundResource(R.drawable.doctor);
            } else if (null != account && account.getType() == 2) {
                swing_card.setBackgroundResource(R.drawable.jingjiren);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refuse_call:
                // Disabling the button before posting message 3 keeps a second tap from posting it
                // again.
                refuseBtn.setEnabled(false);
                handler.sendEmptyMessage(3);
                break;
            case R.id.btn_answer_call:
                // Answering swaps the ringing controls for the in-call ones, then posts message
                // what=2 carrying chatId and type 1 to the handler.
                answerBtn.setEnabled(false);
                comingBtnContainer.setVisibility(View.GONE);
                lin_voice_chose.setVisibility(View.VISIBLE);
                muteImage.setVisibility(View.VISIBLE);
                handsFreeImage.setVisibility(View.VISIBLE);
                tx_handup.setVisibility(View.VISIBLE);
                Message message1 = new Message();
                message1.what = 2;
                Bundle b1 = new Bundle();
                b1.putLong("chatId",chatId);
                b1.putInt("type", 1);
                message1.setData(b1);
                handler.sendMessage(message1);
                break;
            case R.id.iv_mute:  // mute operation
                // Unmuting calls muteLocalAudio(false) and muteRemoteAudio(username, false);
                // muting calls only muteLocalAudio(true).
                if (isMuteState) {
                    // resume voice trasnfer
                    muteImage.setImageResource(R.drawable.icon_speak_normal);
                    AVChatManager.getInstance().muteLocalAudio(false);
                    AVChatManager.getInstance().muteRemoteAudio(username,false);
                    isMuteState = false;

                } else {
                    // pause voice transfer
                    muteImage.setImageResource(R.drawable.icon_speak_mute);
                    AVChatManager.getInstance().muteLocalAudio(true);
                    isMuteState = true;
                }
                break;
            case R.id.iv_handsfree: //  hand free operation
                // Each tap flips the speaker and stores the inverse in
                // HtkApplication.select_model, so the next call screen starts in the mode last
                // chosen here.
                if (isHandsfreeState) {
                    handsFreeImage.setImageResource(R.drawable.speak_normal);
                    AVChatManager.getInstance().setSpeaker(false);
                    isHandsfreeState = false;
                    HtkApplication.getInstance().select_model = true;

                } else {
                    handsFreeImage.setImageResource(R.drawable.speak_louder);
                    AVChatManager.getInstance().setSpeaker(true);
                    isHandsfreeState = true;
                    HtkApplication.getInstance().select_model = false;
                }
                break;
            case R.id.tx_handup:
                // Stops the timer and marks the hang-up as local before posting message 4; result
                // 2 tells a screen that launched this one for a result that the call ended.
                chronometer.stop();
                endCallTriggerByMe = true;
                callStateTextView.setText(getResources().getString(R.string.hanging_up));
                handler.sendEmptyMessage(4);
                setResult(2);
                break;
            case R.id.iv_cameral:// 请求切换为视频
                // Sends control command 5, the request to switch to video, only while the call is
                // voice-only; the peer's reply comes back through controlObserver as 6 or 7.
                if(isVoice == true && isVideo ==false){
                    AVChatManager.getInstance().sendControlCommand(chatId, (byte) 5, new AVChatCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }

                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Result 2 is set again here so that every way out of the screen, including the back key,
        // reports the end of the call.
        setResult(2);
        super.onDestroy();
        HtkHelper.getInstance().isVoiceCalling = false;
        // Unregisters with the same observer instances and username used at registration in
        // onCreate.
        registObserver(false);
    }

    /**
     * Listener for channel and media events. Only joining, peer arrival, call setup and recording
     * completion act here; the other callbacks have empty bodies, and the two frame filters return
     * true.
     */
    AVChatStateObserver callStateObserver = new AVChatStateObserver() {
                @Override
                public void onJoinedChannel(int code, String audioFile, String videoFile,int i) {
                    // Passes the join result code to joinChannel from CallActivity.
                    joinChannel(code);
                }

                @Override
                public void onUserJoined(String account) {
                    //  the other agree the digala,do the operation,for example,set speak ,as you know
                    AVChatManager.getInstance().setSpeaker(isHandsfreeState);
                    handler.sendEmptyMessage(11);
                    // View changes are posted to the UI thread because the SDK may call this
                    // observer from another thread.
                    VoiceCallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Stops the ringing tone if one is playing; any exception from
                                // stop is ignored so the UI steps below still run.
                                if (soundPool != null )
                                    soundPool.stop(streamID);
                            } catch (Exception e) {
                            }
                            ((TextView) (findViewById(R.id.tv_is_p2p))).setText(R.string.are_connected_to_each_other);
                            // accepted,set the duration and beigin,and so on.
                            chronometer.setVisibility(View.VISIBLE);
                            // Setting the base to now makes the timer start at 00:00; for example,
                            // 65 seconds later it shows 01:05, the text later saved as
                            // callDruationText.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            // 开始计时
                            chronometer.start();
                            String str = getResources().getString(R.string.In_the_call);
                            callStateTextView.setText(str);
                            // NORMAL marks an answered call, and viewChange then shows the mute
                            // and handsfree controls.
                            callingState = CallingState.NORMAL;
                            viewChange();
                        }
                    });

                }

                @Override
                public void onUserLeave(String account, int event) {

                }

                @Override
                public void onLeaveChannel() {

                }

                @Override
                public void onProtocolIncompatible(int status) {
                }

                @Override
                public void onDisconnectServer(int status) {
                }

                @Override
                public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
                }

                @Override
                public void onCallEstablished() {
                    // Applies the speaker choice once the call is set up, then shows the connected
                    // text on the UI thread.
                    AVChatManager.getInstance().setSpeaker(isHandsfreeState);
                    VoiceCallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callStateTextView.setText(R.string.have_connected_with);
                        }
                    });

                }

                @Override
                public void onAVRecordingCompletion(String account, String filePath) {
                    // A null account, null path or empty path gives a plain "recording ended"
                    // toast; otherwise the toast names the saved file.
                    if (account == null || filePath == null || filePath.length() <= 0) {
                        Toast.makeText(VoiceCallActivity.this, "录制已结束.", Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = " 录制文件已保存至：" + filePath;
                        Toast.makeText(VoiceCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onAudioRecordingCompletion(String filePath) {

                }

                @Override
                public void onLowStorageSpaceWarning(long availableSize) {

                }

                @Override
                public void onFirstVideoFrameAvailable(String account) {
                }

                @Override
                public void onFirstVideoFrameRendered(String user) {
                }

                @Override
                public void onVideoFrameResolutionChanged(String user, int width, int height, int rotate) {
                }

                @Override
                public void onVideoFpsReported(String account, int fps) {
                }

                @Override
                public void onAudioMixingEvent(int event) {
                }

                @Override
                public void onAudioDeviceChanged(int device) {
                }

                @Override
                public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
                }

                @Override
                public void onSessionStats(AVChatSessionStats sessionStats) {
                }

                @Override
                public void onLiveEvent(int event) {
                }

                @Override
                public boolean onVideoFrameFilter(AVChatVideoFrame frame,boolean maybeDualInput) {
                    return true;
                }

                @Override
                public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
                    return true;
                }

        public void onAudioOutputDeviceChanged(int device) {
        }

        @Override
        public void onDeviceEvent(int i, String s) {

        }

        @Override
        public void onAudioMixingProgressUpdated(long current, long total) {

        }

        @Override
        public void onTakeSnapshotResult(String account, boolean success, String file) {

        }

        @Override
        public void onConnectionTypeChanged(int netType) {
        }
    };

    /**
     * 对方接受或者拒绝你的接口处理
     */
    Observer<AVChatCalleeAckEvent> calleeAckObserver = new Observer<AVChatCalleeAckEvent>() {
        // Handles the peer's reply to an outgoing call: agree starts the timer, while busy, reject
        // and peer hang-up each play or stop sound, save the timer text and post message 4 to end
        // the call.
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) { // 主叫方收到对方接受或拒绝的响应,   the caller called must do something when he get the call_resp
            switch (ackInfo.getEvent()) {
                case CALLEE_ACK_AGREE:
                    // the other agree the digala,do the operation,for example,set speak ,as you know
                    VoiceCallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same start-of-call steps as onUserJoined, but without re-applying
                            // the speaker or calling viewChange.
                            handler.sendEmptyMessage(11);
                            try {
                                if (soundPool != null )
                                    soundPool.stop(streamID);
                            } catch (Exception e) {
                            }
                            ((TextView) (findViewById(R.id.tv_is_p2p))).setText(R.string.In_the_call);
                            // accepted,set the duration and beigin,and so on.
                            chronometer.setVisibility(View.VISIBLE);
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            // 开始计时
                            chronometer.start();
                            String str = getResources().getString(R.string.In_the_call);
                            callStateTextView.setText(str);
                            callingState = CallingState.NORMAL;
                        }
                    });

                    break;
                case CALLEE_ACK_BUSY: // busy
                    // Plays the peer-busy tone and stops the timer; the text captured into
                    // callDruationText is whatever the chronometer shows at that moment.
                    avchatRing(R.raw.avchat_peer_busy);
                    chronometer.stop();
                    callDruationText = chronometer.getText().toString();
                    handler.sendEmptyMessage(4);
                    VoiceCallActivity.this.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // 对方占线
                            callStateTextView.setText(getResources().getString(R.string.The_other_is_on_the_phone_please));

                        }

                        private void postDelayedCloseMsg() {
                            handler.postDelayed(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                                animation.setDuration(800);
                                                findViewById(R.id.root_layout).startAnimation(animation);
                                            }
                                            });

                                    }

                                }, 200
                            );

                        }
                    }
                );
                    break;
                case CALLEE_ACK_REJECT: // reject
                    // Reject differs from busy in recording callingState as BEREFUESD before
                    // posting message 4, so the handler can tell a refused call from an answered
                    // one.
                    avchatRing(R.raw.avchat_peer_reject);
                    chronometer.stop();
                    callDruationText = chronometer.getText().toString();
                    callingState = CallingState.BEREFUESD;
                    handler.sendEmptyMessage(4);
                    VoiceCallActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                callStateTextView.setText(getResources().getString(R.string.The_other_party_refused_to_accept));
                            }

                            private void postDelayedCloseMsg() {
                                handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                                    animation.setDuration(800);
                                                    findViewById(R.id.root_layout).startAnimation(animation);
                                                }
                                                });
                                        }
                                    }, 200
                                );
                            }
                        }
                    );
                    break;
                case PEER_HANG_UP:// the other kill the process,trigger
                    // The peer ended the call, so callingState is set to NORMAL before message 4
                    // ends it here as well.
                    chronometer.stop();
                    callDruationText = chronometer.getText().toString();
                    callingState = CallingState.NORMAL;
                    handler.sendEmptyMessage(4);
                    VoiceCallActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                callStateTextView.setText(getResources().getString(R.string.hang_up));
                            }

                            private void postDelayedCloseMsg() {
                                handler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                                    animation.setDuration(800);
                                                    findViewById(R.id.root_layout).startAnimation(animation);
                                                }
                                                });

                                        }
                                    }, 200
                                );
                            }
                        }
                    );
                    break;
                default: break;
            }
        }
    };

    /**
     * 通话过程中，对方挂断
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
            // Peer hung up during the call: shows the hung-up text, marks the state NORMAL and
            // posts message 4, with no timer capture here.
            callStateTextView.setText(R.string.The_other_is_hang_up);
            callingState = CallingState.NORMAL;
            handler.sendEmptyMessage(4);
        }
    };


    /**
     * 通话超时
     */
    private Observer<RTSTimeOutEvent> timeoutObserver = new Observer<RTSTimeOutEvent>() {
        // Handles a call timeout for this username: OUTGOING_TIMEOUT shows a "peer did not accept"
        // toast, and any other timeout shows an "ended automatically" toast; onFinish from
        // CallActivity then runs in both cases.
        @Override
        public void onEvent(RTSTimeOutEvent rtsTimeOutEvent) {
            // 超时通知
            Toast.makeText(VoiceCallActivity.this,
                    rtsTimeOutEvent == RTSTimeOutEvent.OUTGOING_TIMEOUT ? "对方未接受请求" : "超时未处理，自动结束",
                    Toast.LENGTH_SHORT).show();
            onFinish();
        }
    };

    /**
     * 通话控制信息(音频转视频请求/接受/拒绝)
     */
    Observer<AVChatControlEvent> controlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {
            // Control commands from the peer: 5 asks to switch to video, 6 accepts our request, 7
            // rejects it, and 8 asks to go from video back to audio.
            switch (netCallControlNotification.getControlCommand()) {
                case 5:       //  receive the notification of switch to video,you can choose if you agree
                    // Asks the local user to accept or refuse; the answer is sent back as command
                    // 6 or 7 from showdialog.
                    showdialog();
                    break;
                case 6:// user accept switch, so switch to video mode
                    // The voice call is hung up first, and only if that succeeds does the video
                    // screen open as the caller; a failed hang-up leaves the voice call running.
                    AVChatManager.getInstance().hangUp2(chatId, new AVChatCallback<Void>() {

                        @Override
                        public void onSuccess(Void aVoid) {
                            startActivityForResult(
                                    new Intent(VoiceCallActivity.this, VideoCallActivity.class)
                                            .putExtra("username", username)
                                            .putExtra("isComingCall", false),
                                    1);
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
                    break;
                case 7:// user reject switch, continue audio mode
                    ToastUtil.show(VoiceCallActivity.this,R.string.video_reject);
                    break;
                case 8:       // user request video change into audio mode, !Not supported
                    ToastUtil.show(VoiceCallActivity.this,R.string.audio_chat);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户状态变化
     */
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Only a status the SDK will not recover from by logging in again closes the screen;
            // other status changes are ignored.
            if (code.wontAutoLogin()) {
                ringtone.stop();
                finish();
            }
        }
    };

    /**
     * Shown once the peer joins: hides the hint text and reveals the mute and handsfree controls.
     */
    private void viewChange() {
        tx_text.setVisibility(View.GONE);
        muteImage.setVisibility(View.VISIBLE);
        handsFreeImage.setVisibility(View.VISIBLE);
    }

    /**
     * 注册/注销网络通话被叫
     */
    private void registObserver(boolean register) {
        // One flag registers or unregisters all six observers in the same order, so registration
        // and removal always stay paired.
        AVChatManager.getInstance().observeAVChatState(callStateObserver, register);
        AVChatManager.getInstance().observeCalleeAckNotification(calleeAckObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
        RTSManager.getInstance().observeTimeoutNotification(username, timeoutObserver, register);// 通话超时
        AVChatManager.getInstance().observeControlNotification(controlObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
    }

    @Override
    public void onBackPressed() {
        // Saves the timer's current text before the back key closes the screen.
        callDruationText = chronometer.getText().toString();
        super.onBackPressed();
    }


    /**
     * Builds the accept/refuse dialog for a peer's switch-to-video request; both buttons share one
     * listener that branches on which button was pressed.
     */
    private void showdialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE: //refuse
                    // Refusing sends command 7 with no callback, so a failed send is not reported.
                    AVChatManager.getInstance().sendControlCommand(avChatData.getChatId(),
                            (byte) 7,
                            null);
                    break;
                case DialogInterface.BUTTON_POSITIVE: // accept
                    // Accepting sends command 6, then hangs up the voice call, then opens the
                    // video screen as the callee with request code 1; each step runs only after
                    // the one before succeeds.
                    AVChatManager.getInstance().
                            sendControlCommand(avChatData.getChatId(), (byte) 6, new AVChatCallback<Void>() {

                        @Override
                        public void onSuccess(Void aVoid) {
                            AVChatManager.getInstance().hangUp2(avChatData.getChatId(), new AVChatCallback<Void>() {

                                @Override
                                public void onSuccess(Void aVoid) {
                                    startActivityForResult(
                                            new Intent(VoiceCallActivity.this, VideoCallActivity.class)
                                                    .putExtra("username", username)
                                                    .putExtra("isComingCall", true),
                                            1);
                                }

                                @Override
                                public void onFailed(int code) {

                                }

                                @Override
                                public void onException(Throwable exception) {

                                }
                            });
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip_dialog);
        builder.setMessage(R.string.audio_to_video);
        builder.setIcon(R.drawable.avchat_type);
        builder.setPositiveButton(R.string.contact_agree, listener);
        builder.setNegativeButton(R.string.contact_refuse, listener);
        builder.create().show();
    }

    /**
     * Request code 1 is the video screen; when it returns result 2 this voice screen closes too,
     * instead of returning to a call that was already hung up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && requestCode == 1) {
            finish();
        }
    }
}
