/*
 * Shows an activity-based context menu for the chat message passed as the serializable "message"
 * extra. The layout is chosen from the message type and from boolean flags in the message's remote
 * extension. Each button handler reports its choice to the caller through setResult with one of
 * the RESULT_CODE_ constants and then finishes. A touch the menu does not consume closes it
 * without setting a result. For incoming messages the cancel entries are hidden. The audio choice
 * also flips the app-wide audio mode.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 点击消息体时的上下文菜单
 *
 */
public class ContextMenuActivity extends BaseActivity {

    /**
     * Result codes start at 1, so each one differs from the RESULT_CANCELED value a caller gets
     * when the menu is dismissed by touch.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_CANCLE = 4;
    public static final int RESULT_CODE_AUDIO = 5;
    /**
     * These flags stay false when their key is absent from the remote extension.
     */
    private boolean big = false;
    private boolean video = false;
    private boolean voice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IMMessage message = (IMMessage) getIntent().getSerializableExtra("message");
        Map<String, Object> remoteExtension = message.getRemoteExtension();

        if(remoteExtension != null) {
            for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {
                if (entry.getKey().equals("is_big_expression")) {
                    // The value is unboxed from the map, so the extension must store these keys as
                    // booleans.
                    big = (boolean) entry.getValue();
                }
                if (entry.getKey().equals("is_video_call")) {
                    video = (boolean) entry.getValue();
                }
                if (entry.getKey().equals("is_voice_call")) {
                    voice = (boolean) entry.getValue();
                }
            }
        }

        // The call flags take priority over the big-expression flag. A video or voice call gets
        // the location layout, a big expression gets the image layout, and anything else gets the
        // layout for its own type.
        if(message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.avchat){
            // An empty extension is handled the same as a missing one.
            if(remoteExtension != null && !remoteExtension.isEmpty()){

                if(video || voice) {
                    setContentView(R.layout.menu_context_for_location);
                } else if(big){
                    setContentView(R.layout.menu_context_for_image);
                } else {
                    setContentView(message.getMsgType() == MsgTypeEnum.avchat
                            ? R.layout.menu_context_for_avchat : R.layout.menu_context_for_text);
                }

            }else{
                if(message.getMsgType() == MsgTypeEnum.avchat){
                    setContentView(R.layout.menu_context_for_avchat);

                }else {
                    setContentView(R.layout.menu_context_for_text);
                }
            }

        }else if(message.getMsgType() == MsgTypeEnum.location){
            setContentView(R.layout.menu_context_for_location);
        }else if (message.getMsgType() == MsgTypeEnum.image) {
            setContentView(R.layout.menu_context_for_image);
        }
        else if(message.getMsgType() == MsgTypeEnum.audio){
            setContentView(R.layout.menu_context_for_audio);
            TextView tx_audio = (TextView) findViewById(R.id.tx_audio);
            // The label follows the current audio_model: true shows set_louder and false shows
            // set_normal. audio() then flips the flag.
            if (HtkApplication.getInstance().audio_model) {
                tx_audio.setText(R.string.set_louder);
            }else {
                tx_audio.setText(R.string.set_normal);
            }
        }
        else if(message.getMsgType() == MsgTypeEnum.video){
            setContentView(R.layout.menu_context_for_voice);
        }else if(message.getMsgType() == MsgTypeEnum.file){
            // File, custom and all other messages (tips, notifications) share the location menu.
            setContentView(R.layout.menu_context_for_location);
        }
        else {
            setContentView(R.layout.menu_context_for_location);
        }

        // These views are looked up after the layout is chosen. lin_cancle is null-checked, while
        // tv_cacle and delter are expected in every layout.
        TextView tv_cacle = (TextView) findViewById(R.id.tv_cacle);
        TextView delter = (TextView) findViewById(R.id.delter);
        LinearLayout lin_cancle= (LinearLayout) findViewById(R.id.lin_cancle);
        // Incoming messages lose the cancel entries. For custom, file, video, location and avchat
        // messages, the delete entry also gets the dialog-select background.
        if (message.getDirect() == MsgDirectionEnum.In) {
            if(lin_cancle!=null){
                lin_cancle.setVisibility(View.GONE);
            }
            tv_cacle.setVisibility(View.GONE);
            if (message.getMsgType() == MsgTypeEnum.custom || message.getMsgType() == MsgTypeEnum.file
                    || message.getMsgType() == MsgTypeEnum.video || message.getMsgType() == MsgTypeEnum.location || message.getMsgType() == MsgTypeEnum.avchat) {
                delter.setBackgroundResource(R.drawable.radio_bg_select_dialog);
            }
        }
    }


    /**
     * Any touch that no child view consumes closes the menu without setting a result code.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public void copy(View v){
        setResult(RESULT_CODE_COPY);
        finish();
    }

    public void delete(View v){
        setResult(RESULT_CODE_DELETE);
        finish();
    }

    public void forward(View v){
        setResult(RESULT_CODE_FORWARD);
        finish();
    }

    public void cancle(View v){
        setResult(RESULT_CODE_CANCLE);
        finish();
    }

    /**
     * Flips the app-wide audio_model and copies the new value into select_model. The caller
     * receives the result only after finish.
     */
    public void audio(View v){
        setResult(RESULT_CODE_AUDIO);
        HtkApplication.getInstance().audio_model=!HtkApplication.getInstance().audio_model;
        HtkApplication.getInstance().select_model =HtkApplication.getInstance().audio_model;
        finish();
    }
}
