// Stand-in for the ilike VoiceRecorder widget: a press-to-talk panel. Pressing the button records
// from the microphone (android.media.MediaRecorder, AMR) into a file under the app's files dir;
// sliding above the button and releasing cancels; releasing after at least one second reports the
// file path and its length in seconds to the callback.
package com.ilike.voicerecorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorderView extends RelativeLayout {

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    private final TextView hint;
    private MediaRecorder recorder;
    private FileOutputStream output;
    private File file;
    private long startTime;

    public VoiceRecorderView(Context context) {
        this(context, null);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = new TextView(context);
        hint.setTextColor(Color.WHITE);
        hint.setPadding(40, 40, 40, 40);
        hint.setBackgroundColor(0xAA000000);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        hint.setGravity(Gravity.CENTER);
        addView(hint, params);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) showHint(event.getY() < 0);
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (recorder == null) return true;
                if (event.getY() < 0) {
                    stopRecording(true);
                    return true;
                }
                int length = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
                if (length < 1) {
                    stopRecording(true);
                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                } else if (!stopRecording(false)) {
                    Toast.makeText(getContext(), "录音失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    callback.onVoiceRecordComplete(file.getAbsolutePath(), length);
                }
                return true;
            default:
                v.setPressed(false);
                if (recorder != null) stopRecording(true);
                return false;
        }
    }

    private void showHint(boolean cancelling) {
        hint.setText(cancelling ? "松开手指，取消发送" : "手指上滑，取消发送");
        hint.setBackgroundColor(cancelling ? 0xAAD32F2F : 0xAA000000);
    }

    private void startRecording() {
        File dir = new File(getContext().getFilesDir(), "voice");
        dir.mkdirs();
        file = new File(dir, "voice" + System.currentTimeMillis() + ".amr");
        try {
            output = new FileOutputStream(file);
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            release();
            file.delete();
            Toast.makeText(getContext(), "无法录音，可能没有录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        showHint(false);
        setVisibility(View.VISIBLE);
    }

    /** Stops the recorder and hides the panel; a discarded or failed recording is deleted. Returns false on failure. */
    private boolean stopRecording(boolean discard) {
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        release();
        if (discard || !ok) file.delete();
        setVisibility(View.GONE);
        return ok;
    }

    private void release() {
        if (recorder != null) recorder.release();
        recorder = null;
        try {
            if (output != null) output.close();
        } catch (IOException ignored) {
        }
        output = null;
    }
}
