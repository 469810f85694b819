// Stand-in for NetEase live streaming SDK (LSMediaCapture): the capture device and RTMP encoder.
// No camera, microphone or network is used; the calls are accepted and the events the app waits
// for (stream started 24, stream stopped 25, init error 0, screenshot 37) reach its
// lsMessageHandler on the main thread, as the real capture reports them.
package com.netease.LSMediaCapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.netease.LSMediaCapture.view.NeteaseGLSurfaceView;
import com.netease.LSMediaCapture.view.NeteaseSurfaceView;

import java.io.ByteArrayOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class lsMediaCapture {
    static final int MSG_INIT_LIVESTREAMING_ERROR = 0;
    static final int MSG_START_LIVESTREAMING_FINISHED = 24;
    static final int MSG_STOP_LIVESTREAMING_FINISHED = 25;
    static final int MSG_SCREENSHOT_FINISHED = 37;

    public static class LsMediaCapturePara {
        public Context Context;
        public lsMessageHandler lsMessageHandler;
        public int videoPreviewWidth;
        public int videoPreviewHeight;
        public boolean useFilter;
        public lsLogUtil.LogLevel logLevel;
        public boolean uploadLog;
    }

    public class LSLiveStreamingParaCtx {
        public HardWareEncEnable eHaraWareEncType;
        public OutputFormatType eOutFormatType;
        public OutputStreamType eOutStreamType;
        public LSAudioParaCtx sLSAudioParaCtx;
        public LSVideoParaCtx sLSVideoParaCtx;
        public LSQoSParaCtx sLSQoSParaCtx;

        public class HardWareEncEnable {
            public boolean hardWareEncEnable;
        }

        public class OutputFormatType {
            public int outputFormatType;
            public String outputFormatFileName;
        }

        public class OutputStreamType {
            public int outputStreamType;
        }

        public class LSAudioParaCtx {
            public int samplerate;
            public int bitrate;
            public int frameSize;
            public int audioEncoding;
            public int channelConfig;
            public LSAudioCodecType codec;

            public class LSAudioCodecType {
                public int audioCODECType;
            }
        }

        public class LSVideoParaCtx {
            public int fps;
            public int bitrate;
            public int width;
            public int height;
            public LSVideoCodecType codec;
            public CameraPosition cameraPosition;

            public class LSVideoCodecType {
                public int videoCODECType;
            }

            public class CameraPosition {
                public int cameraPosition;
            }
        }

        public class LSQoSParaCtx {
            public int qosType;
        }
    }

    private final LsMediaCapturePara para;
    private final String url;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialised;

    public lsMediaCapture(LsMediaCapturePara para, String url) {
        this.para = para;
        this.url = url;
    }

    private void send(final int msg, final Object obj) {
        if (handler == null || para.lsMessageHandler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                para.lsMessageHandler.handleMessage(msg, obj);
            }
        });
    }

    public void startVideoPreview(NeteaseSurfaceView view, int cameraPosition) {
    }

    public void startVideoPreviewOpenGL(NeteaseGLSurfaceView view, int cameraPosition) {
    }

    /** Fails (message 0) without a push address. */
    public boolean initLiveStream(LSLiveStreamingParaCtx ctx) {
        // The ctx argument is never read here, so only a non-empty push address decides success,
        // whereas the real capture sets up its encoders from these parameters.
        initialised = url != null && url.length() > 0;
        if (!initialised) send(MSG_INIT_LIVESTREAMING_ERROR, null);
        return initialised;
    }

    public void startLiveStreaming() {
        if (initialised) send(MSG_START_LIVESTREAMING_FINISHED, null);
    }

    public void stopLiveStreaming() {
        send(MSG_STOP_LIVESTREAMING_FINISHED, null);
    }

    public void stopVideoPreview() {
    }

    public void destroyVideoPreview() {
    }

    /** After this no more events reach the handler, pending ones included. */
    public void uninitLsMediaCapture(boolean uninitAll) {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
        initialised = false;
    }

    /** Answers with a JPEG of the (blank) preview frame. */
    public void enableScreenShot() {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, para.videoPreviewWidth), Math.max(1, para.videoPreviewHeight), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        send(MSG_SCREENSHOT_FINISHED, out.toByteArray());
    }

    public void resumeAudioLiveStream() {
    }

    public void pauseAudioLiveStream() {
    }

    public void setCameraFlashPara(boolean on) {
    }

    /**
     * The filter is ignored in this stub, while the real capture applies it to the video it shows
     * and sends.
     */
    public void setFilterType(GPUImageFilter filter) {
    }

    public void switchCamera() {
    }
}
