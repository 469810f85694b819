/*
 * Runs one video call screen on top of CallActivity, reusing the voice-call layout. onCreate reads
 * username, chatId and the incoming flag from the Intent. For an outgoing call it posts
 * MSG_CALL_MAKE_VIDEO to the inherited handler; for an incoming one it rings and shows the answer
 * and refuse buttons. Tapping answer and the callee's agree ack both lead into startTalking, which
 * starts the chronometer and sets callingState to NORMAL. The callee-ack and hang-up observers are
 * registered at the end of onCreate and unregistered in onDestroy, and each ending path calls
 * saveCallRecord before posting MSG_CALL_END.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.CallingState;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;

/**
 * 视频通话：与语音通话共用界面，呼出/接听走 CallActivity 的视频分支
 */
public class VideoCallActivity extends CallActivity implements View.OnClickListener {
    private TextView callStateTextView;
    private Chronometer chronometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance (savedInstanceState non-null) finishes at once and returns before
        // any setup, so the screen is not rebuilt and no call message is posted or ring played a
        // second time.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.act_voice_call);
        // These inherited fields are set before any message is posted to handler below, so the
        // make and answer paths handled in CallActivity already see a video call.
        callType = 1;
        isVideo = true;
        isVoice = false;
        // Keeps the display on during the call and turns it on when the screen appears, so an
        // incoming call is visible on a dark device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        username = getIntent().getStringExtra("username");
        // chatId falls back to 0 when the extra is absent; this class only uses it to fill the
        // answer message.
        chatId = getIntent().getLongExtra("chatId", 0);
        isInComingCall = getIntent().getBooleanExtra("isComingCall", false);
        callStateTextView = (TextView) findViewById(R.id.tv_call_state);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        ((TextView) findViewById(R.id.tv_nick)).setText(AccountUtils.getContactNickName(false, null, username));
        // The shared layout's camera icon is hidden on this screen.
        findViewById(R.id.iv_cameral).setVisibility(View.GONE);
        findViewById(R.id.btn_refuse_call).setOnClickListener(this);
        findViewById(R.id.btn_answer_call).setOnClickListener(this);
        findViewById(R.id.tx_handup).setOnClickListener(this);
        // Outgoing: hide the answer/refuse row, show hang-up and ask the handler to place the
        // call, passing the peer's username under key "id". Incoming: start the ring and show only
        // the answer/refuse row.
        if (!isInComingCall) {
            findViewById(R.id.ll_coming_call).setVisibility(View.GONE);
            findViewById(R.id.tx_handup).setVisibility(View.VISIBLE);
            callStateTextView.setText(R.string.are_connected_to_each_other);
            Message message = new Message();
            message.getData().putString("id", username);
            message.what = MSG_CALL_MAKE_VIDEO;
            handler.sendMessage(message);
        } else {
            avchatRing(R.raw.avchat_ring);
            findViewById(R.id.tx_handup).setVisibility(View.GONE);
            findViewById(R.id.ll_coming_call).setVisibility(View.VISIBLE);
        }
        // Registered only after the views are looked up, because both observers write to
        // callStateTextView and chronometer.
        registObserver(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button disables itself on the first tap, so a quick double tap cannot post
            // reject or answer twice.
            case R.id.btn_refuse_call:
                v.setEnabled(false);
                handler.sendEmptyMessage(MSG_CALL_REJECT);
                break;
            case R.id.btn_answer_call:
                v.setEnabled(false);
                findViewById(R.id.ll_coming_call).setVisibility(View.GONE);
                findViewById(R.id.tx_handup).setVisibility(View.VISIBLE);
                Message message = new Message();
                message.what = MSG_CALL_ANSWER;
                message.getData().putLong("chatId", chatId);
                handler.sendMessage(message);
                // The timer starts as soon as the answer message is posted; no confirmation is
                // awaited.
                startTalking();
                break;
            case R.id.tx_handup:
                // The chronometer is stopped and its text read before saveCallRecord, so the
                // record keeps the duration shown at that moment, e.g. "01:23". Result code 2 is
                // set here and again in onDestroy.
                chronometer.stop();
                callDruationText = chronometer.getText().toString();
                callStateTextView.setText(R.string.hanging_up);
                saveCallRecord();
                handler.sendEmptyMessage(MSG_CALL_END);
                setResult(2);
                break;
            default:
                break;
        }
    }

    /**
     * Wrapped in runOnUiThread because it is reached from the SDK observer as well as from a
     * click. Setting the base to elapsedRealtime makes the count start at 00:00.
     */
    private void startTalking() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                callStateTextView.setText(R.string.In_the_call);
                callingState = CallingState.NORMAL;
            }
        });
    }

    /**
     * 对方接受、拒绝或占线
     */
    Observer<AVChatCalleeAckEvent> ackObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            // Agree stops the ring via STOP_RING and starts the timer. Busy and reject set
            // callingState to BUSY or BEREFUESD before saveCallRecord, so the record carries the
            // reason, then end the call. Any other event is ignored.
            switch (ackInfo.getEvent()) {
                case CALLEE_ACK_AGREE:
                    handler.sendEmptyMessage(STOP_RING);
                    startTalking();
                    break;
                case CALLEE_ACK_BUSY:
                case CALLEE_ACK_REJECT:
                    callingState = ackInfo.getEvent() == com.netease.nimlib.sdk.avchat.constant.AVChatEventType.CALLEE_ACK_BUSY
                            ? CallingState.BUSY : CallingState.BEREFUESD;
                    saveCallRecord();
                    handler.sendEmptyMessage(MSG_CALL_END);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 通话过程中，对方挂断
     */
    Observer<AVChatCommonEvent> hangUpObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent event) {
            // A remote hang-up follows the same order as the local one: stop the timer, capture
            // the shown duration, record, then end.
            chronometer.stop();
            callDruationText = chronometer.getText().toString();
            callStateTextView.setText(R.string.The_other_is_hang_up);
            saveCallRecord();
            handler.sendEmptyMessage(MSG_CALL_END);
        }
    };

    /**
     * true subscribes both observers and false unsubscribes them; the same two instances are
     * passed both times so the SDK can match them.
     */
    private void registObserver(boolean register) {
        AVChatManager.getInstance().observeCalleeAckNotification(ackObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, register);
    }

    @Override
    protected void onDestroy() {
        // The result is set before super.onDestroy; the observers are removed after it.
        setResult(2);
        super.onDestroy();
        registObserver(false);
    }
}
