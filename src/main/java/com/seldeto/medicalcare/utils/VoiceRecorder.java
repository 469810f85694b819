/*
 * Records AMR voice clips through the AudioRecorder from the NIM SDK and receives that recorder's
 * callbacks. startRecording sets isRecording, and discardRecording and stopRecoding call
 * completeRecord and clear it. The file, duration and path arrive only through onRecordSuccess, so
 * the getters hold null or earlier values until then. isCancelled tests whether a touch has left a
 * view, to support slide-to-cancel.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.seldeto.medicalcare.R;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;

public class VoiceRecorder implements IAudioRecordCallback {
    static final String EXTENSION = ".amr";
    static final String PREFIX = "voice";
	private boolean isRecording=false;
    private long startTime,time;
    private Handler handler;
    private Context context;
    private AudioRecorder audio;
    private File file;
    private String voiceFilePath = null;
    private String voiceFileName = null;
	public VoiceRecorder(Handler hander,Context c) {
		handler=hander;
		context=c;	
		
		// audio is always null in the constructor, so a recorder is always created, for AMR with a
		// 120 limit and this object as its callback.
		if(audio==null)AudioPlay(c);
	}
	
	/**
	 * 开始录音
	 */
	public void startRecording(){
		if (audio != null ) {
        	try {
    			// isRecording becomes true only if startRecord does not throw; a failure shows a
    			// toast instead.
    			audio.startRecord();
    			isRecording = true;
    		} catch (Exception e) {
    			ToastUtil.show(context,R.string.send_failure_please);
    		}
        }
    }
	
	
	private void AudioPlay(Context context) {
		audio=new  AudioRecorder(context, RecordType.AMR,120,  this);
	}
	
	
	public boolean isCancelled(View v,MotionEvent event) {
		   int location[] = new int[2];
		   v.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
		  // A touch counts as cancelled when it lies left or right of the view, or more than 40
		  // pixels above its top; moving below the view does not cancel.
		  if (event.getRawX() < location[0]
		    || event.getRawX() > location[0] + v.getWidth()
		    || event.getRawY() < location[1] - 40) {
			  return true;
		  } else {
		    return false;
		  }
		}
	
    public void discardRecording() {
        if (audio != null && isRecording) {
            // Discarding always passes true to completeRecord, while stopRecoding passes the
            // caller's flag through.
            audio.completeRecord(true);
            
            isRecording = false;
           
        }
    }

    public long stopRecoding(Boolean isover) {
		
	    // Returns 0 when nothing is recording; otherwise returns the duration that onRecordSuccess
	    // last stored.
	    if (audio != null && isRecording ) {
	        audio.completeRecord(isover);
	        isRecording = false;
	        return time;
	    }
	    return 0;

	}
    
    
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
	}
    
    
	public boolean isRecording() {
		return isRecording;
	}

	public String getVoiceFilePath() {
		return voiceFilePath;
	}

	public String getVoiceFileName() {
		return voiceFileName;
	}
	
	public File getVoiceFile(){
		return file;
	}

	@Override
	public void onRecordReady() {
		
		
	}

	@Override
	public void onRecordStart(File file, RecordType recordType) {
		
		
	}

	@Override
	public void onRecordSuccess(File file, long time, RecordType recordType) {
	
		// This is the only place that sets file, time and voiceFilePath.
		this.file=file;
		this.time=time;
		
		voiceFilePath=file.getAbsolutePath();
		
	}

	@Override
	public void onRecordFail() {
		Toast.makeText(context, R.string.recording_error, Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onRecordCancel() {
		
		
	}

	@Override
	public void onRecordReachedMaxTime(int maxTime) {
		
		
	}
}
