/*
 * Receives the recorded voice file and its duration when recording completes.
 */
package com.seldeto.medicalcare.service;

import java.io.File;

public interface VoiceRecorderCallback {
	/**
	 * 当语音录制完成后回调此方法
	 * 
	 */
	void onVoiceRecordComplete(File voiceFile, long voiceDuration);

}
