// Stand-in for the NetEase IM SDK type AudioRecorder (in-process, no cloud): written from the app's call sites.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Records no sound: startRecord writes a short silent file (.aac or .amr, by the record type)
 * under the SDK storage root, and completeRecord reports it with the time elapsed since the start
 * (SystemClock, in ms).
 */
public class AudioRecorder {
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private File file;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public void startRecord() {
        callback.onRecordReady();
        File dir = new File(NIMClient.getSdkStorageDirPath(), "audio");
        file = new File(dir, System.currentTimeMillis() + "." + recordType.name().toLowerCase(Locale.US));
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[256]);
            out.close();
        } catch (IOException e) {
            file = null;
            callback.onRecordFail();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        callback.onRecordStart(file, recordType);
    }

    /** cancel true drops the recording. */
    public void completeRecord(boolean cancel) {
        if (file == null) {
            return;
        }
        long length = SystemClock.elapsedRealtime() - startTime;
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else {
            if (length >= maxDuration * 1000L) {
                length = maxDuration * 1000L;
                callback.onRecordReachedMaxTime(maxDuration);
            }
            callback.onRecordSuccess(file, length, recordType);
        }
        file = null;
    }
}
