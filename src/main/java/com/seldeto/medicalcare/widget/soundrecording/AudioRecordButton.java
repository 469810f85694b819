package com.seldeto.medicalcare.widget.soundrecording;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.VoiceRecorder;

/**
 * 按住录音的按钮: 按下开始录音, 松开结束并把时长（秒）和文件路径交给 AudioFinishRecorderListener;
 * 手指移出按钮后松开则取消这次录音。录音由 VoiceRecorder 完成。
 */
public class AudioRecordButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private AudioFinishRecorderListener audioFinishRecorderListener;
    private final VoiceRecorder voiceRecorder;
    private boolean wantToCancel;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        voiceRecorder = new VoiceRecorder(new Handler(), context);
        setText(R.string.audio_record_button_normal);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        audioFinishRecorderListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wantToCancel = false;
                voiceRecorder.startRecording();
                setText(R.string.audio_record_button_recording);
                break;
            case MotionEvent.ACTION_MOVE:
                wantToCancel = voiceRecorder.isCancelled(this, event);
                setText(wantToCancel ? R.string.audio_record_button_want_cancel : R.string.audio_record_button_recording);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText(R.string.audio_record_button_normal);
                if (wantToCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    voiceRecorder.discardRecording();
                } else {
                    long millis = voiceRecorder.stopRecoding(false);
                    if (audioFinishRecorderListener != null && voiceRecorder.getVoiceFilePath() != null) {
                        audioFinishRecorderListener.onFinished(millis / 1000f, voiceRecorder.getVoiceFilePath());
                    }
                }
                break;
        }
        return true;
    }
}
