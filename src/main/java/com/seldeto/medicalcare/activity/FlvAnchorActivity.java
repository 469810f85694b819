/*
 * Runs the broadcaster's live-streaming screen. It opens with a push URL and the session's
 * details, sets up camera preview and encoding parameters through lsMediaCapture, and streams when
 * asked. onCreate builds the capture object, fills its parameter context in paraSet, binds the
 * views and starts an OpenGL preview. Tapping start runs initLiveStream on a worker thread and
 * then starts streaming. The capture object reports back through handleMessage, which shows
 * errors, records that streaming began, saves screenshots, and on code 25 broadcasts "fresh",
 * opens FlvMyListActivity and finishes. Stopping passes through a confirmation dialog, a token
 * lookup and a main-thread Handler before the session update is posted and streaming stops.
 * m_liveStreamingOn, m_liveStreamingInitFinished and m_startVideoCamera are shared by these paths
 * and decide what onDestroy releases.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.GPUImageFilterTools;
import com.seldeto.medicalcare.utils.MixAudioDialog;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.LSMediaCapture.view.NeteaseGLSurfaceView;
import com.netease.LSMediaCapture.view.NeteaseSurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FlvAnchorActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, lsMessageHandler {

    /**
     * Integer codes that paraSet writes as-is into fields of the capture parameter context. Each
     * group gives the values for one setting: audio quality, video codec, audio codec, camera
     * side, output format, stream content and QoS.
     */
    public static final int LS_AUDIO_STREAMING_LOW_QUALITY         = 0;
    public static final int LS_AUDIO_STREAMING_HIGH_QUALITY        = 1;

    public static final int LS_VIDEO_CODEC_AVC = 0;
    public static final int LS_VIDEO_CODEC_VP9  = 1;
    public static final int LS_VIDEO_CODEC_H265 = 2;

    public static final int LS_AUDIO_CODEC_AAC = 0;
    public static final int LS_AUDIO_CODEC_SPEEX = 1;
    public static final int LS_AUDIO_CODEC_MP3 = 2;
    public static final int LS_AUDIO_CODEC_G711A = 3;
    public static final int LS_AUDIO_CODEC_G711U = 4;

    public static final int CAMERA_POSITION_BACK = 0;
    public static final int CAMERA_POSITION_FRONT = 1;

    public static final int FLV = 0;
    public static final int RTMP = 1;
    public static final int RTMP_AND_FLV = 2;

    public static final int HAVE_AUDIO = 0;
    public static final int HAVE_VIDEO = 1;
    public static final int HAVE_AV = 2;

    public static final int OpenQoS = 0;
    public static final int CloseQoS = 1;


    /**
     * Only gl_surfaceView is looked up in initView. Because is_live_radio_select_modle is set to
     * true, the OpenGL view is the one that gets used.
     */
    private NeteaseSurfaceView videoview ;
    private NeteaseGLSurfaceView gl_surfaceView;
    private lsMediaCapture mLSMediaCapture = null;
    private lsMediaCapture.LSLiveStreamingParaCtx mLSLiveStreamingParaCtx = null;
    private int mVideoPreviewWidth;
    private int mVideoPreviewHeight;
    /**
     * True while streaming is live. startAV and handleMessage case 24 set it, and stopping or case
     * 25 clears it. startLiveAv uses it to decide between starting and stopping, normalFinishLive
     * uses it to decide whether to post the session update, and onDestroy uses it to choose its
     * teardown branch.
     */
    private boolean m_liveStreamingOn = false;
    /**
     * Result of initLiveStream from the worker thread in startLiveAv. startAV checks it before it
     * starts streaming.
     */
    private boolean m_liveStreamingInitFinished = false;
    /**
     * Set once a preview has been started in onCreate. onDestroy uses it to decide whether the
     * preview must be stopped and destroyed.
     */
    private boolean m_startVideoCamera = false;
    private String pushUrl;
    /**
     * Worker thread that runs initLiveStream. It stays non-null until its run method ends, and
     * while it is non-null startLiveAv shows a toast instead of starting a second thread.
     */
    public Thread mThread;


    /**
     * paraSet copies watermark assets only when this is true and hardware encoding is off.
     */
    private boolean mWaterMarkOn = false;
    private String mWaterMarkFilePath;
    private File mWaterMarkAppFileDirectory = null;
    /**
     * Watermark offset in pixels, kept together with the file path from waterMark.
     */
    private int mWaterMarkPosX = 20;
    private int mWaterMarkPosY = 10;


    private boolean mHardWareEncEnable = false;
    private Button button_choose_filter;

    private Handler handler;

    //音量
    private AudioManager mAudioManager;
    //闪光灯
    private boolean flashOn = false;
    /**
     * Whether the microphone track is live. tx_sounth flips it and passes the new value to
     * livePauseAudio.
     */
    private boolean audioRunning = true;
    /**
     * Chooses the filtered OpenGL preview over the plain surface view, and sets useFilter in the
     * capture settings.
     */
    private boolean is_live_radio_select_modle;
    /**
     * Quality preset read by both onCreate and paraSet. "HD" gives 1280x720, "SD" gives 640x480,
     * and any other value gives 320x240.
     */
    private String live_radio_modle;
    private ProgressDialogUtils progress;

    private ImageButton startStopAVBtn;
    private Button mixAudioBtn ;
    private SeekBar seekBar;
    private ImageButton networkInfoBtn;
    private TextView speedResult;
    private ImageButton speedCalcBtn;
    private ImageButton filter_startStopAVBtn;
    private Button filter_mixAudioBtn;
    private ImageView switchBtn;
    private ImageView tx_start,img_light,tx_sounth,img_filter,img_screen;
    private RelativeLayout lin_stop,rel_normal,rel_filter;
    private LinearLayout lin_mormal,lin_filter;
    /**
     * Session details copied from the launching intent. normalFinishLive sends them back to the
     * server when the broadcast ends.
     */
    private String title;
    private String playdate;
    private String memberids;
    private String objecttype;
    private String feetype;
    private String id;
    private String isrecommend;
    private String flvcategoryid;
    private String free;
    private String pwd;
    private String intro;
    private String isplay;
    /**
     * Tracks which camera is active so that switchBtn can hide the flash control on the other
     * side.
     */
    private boolean isbackCamera=true;

    /**
     * Builds the launch intent. Every key read below must be present in params, because a missing
     * key makes params.get return null and toString then throws. Values of any type are stored as
     * strings, so an Integer id of 5 arrives as "5".
     */
    public static void startLive(Context ctx, String pushUrl, Bundle params) {
        Intent intent = new Intent(ctx, FlvAnchorActivity.class);
        intent.putExtra("pushUrl", pushUrl);
        intent.putExtra("title",params.get("title").toString());
        intent.putExtra("playdate",params.get("playdate").toString());
        intent.putExtra("memberids",params.get("memberids").toString());
        intent.putExtra("objecttype",params.get("objecttype").toString());
        intent.putExtra("feetype",params.get("feetype").toString());
        intent.putExtra("id",params.get("id").toString());
        intent.putExtra("isrecommend",params.get("isrecommend").toString());
        intent.putExtra("flvcategoryid",params.get("flvcategoryid").toString());
        intent.putExtra("free",params.get("free").toString());
        intent.putExtra("pwd",params.get("pwd").toString());
        intent.putExtra("intro",params.get("intro").toString());
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on stop the system bars and the screen timeout from
        // interrupting the preview during a broadcast.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progress = new ProgressDialogUtils(FlvAnchorActivity.this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        pushUrl=intent.getStringExtra("pushUrl");
        title=intent.getStringExtra("title");
        playdate=intent.getStringExtra("playdate");
        memberids=intent.getStringExtra("memberids");
        objecttype=intent.getStringExtra("objecttype");
        feetype=intent.getStringExtra("feetype");
        id=intent.getStringExtra("id");
        isrecommend=intent.getStringExtra("isrecommend");
        flvcategoryid=intent.getStringExtra("flvcategoryid");
        free=intent.getStringExtra("free");
        pwd=intent.getStringExtra("pwd");
        intro=intent.getStringExtra("intro");
        handler = new Handler();
        // The preset is fixed here, so with "SD" the preview becomes 640x480. This must match the
        // video width and height that paraSet writes for the same preset.
        live_radio_modle="SD";
        is_live_radio_select_modle=true;
        setContentView(R.layout.act_flv_anchor);
        if (live_radio_modle.equals("HD")) {
            mVideoPreviewWidth = 1280;
            mVideoPreviewHeight = 720;
        } else if (live_radio_modle.equals("SD")) {
            mVideoPreviewWidth = 640;
            mVideoPreviewHeight = 480;
        } else {
            mVideoPreviewWidth = 320;
            mVideoPreviewHeight = 240;
        }

        m_liveStreamingOn = false;

        // The settings route the capture object's callbacks to this activity's handleMessage and
        // use the application context, so the capture object does not hold the activity.
        lsMediaCapture.LsMediaCapturePara lsMediaCaptureSetting = new lsMediaCapture.LsMediaCapturePara();

        lsMediaCaptureSetting.Context = getApplicationContext();
        lsMediaCaptureSetting.lsMessageHandler = this;
        lsMediaCaptureSetting.videoPreviewWidth  = mVideoPreviewWidth;
        lsMediaCaptureSetting.videoPreviewHeight = mVideoPreviewHeight;
        if (is_live_radio_select_modle) {
            lsMediaCaptureSetting.useFilter = true;
        } else {
            lsMediaCaptureSetting.useFilter = false;
        }
        lsMediaCaptureSetting.logLevel = lsLogUtil.LogLevel.INFO;
        lsMediaCaptureSetting.uploadLog = false;

        // The capture object must exist before paraSet, because paraSet creates its inner
        // parameter classes through mLSMediaCapture.new.
        mLSMediaCapture = new lsMediaCapture(lsMediaCaptureSetting, pushUrl);

        paraSet();

        // initView must run before setPreviewSize, because gl_surfaceView is assigned there.
        initView();
        if(!is_live_radio_select_modle) {
            videoview.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
        } else {
            gl_surfaceView.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
        }
        // 开启视频预览
        if (null != mLSMediaCapture) {
            if(!is_live_radio_select_modle) {
                mLSMediaCapture.startVideoPreview(videoview, 0);
                m_startVideoCamera = true;
            } else {
                // With the filter preset the OpenGL preview starts on camera index 0, and
                // m_startVideoCamera records it for onDestroy.
                mLSMediaCapture.startVideoPreviewOpenGL(gl_surfaceView, 0);
                m_startVideoCamera = true;
            }
        }
    }


    /**
     * Builds the streaming parameter context that startLiveAv later passes to initLiveStream. Each
     * nested context is an inner class, so each one is created through its parent instance's new
     * before its fields are set.
     */
    private void paraSet() {

        mLSLiveStreamingParaCtx = mLSMediaCapture.new LSLiveStreamingParaCtx();
        mLSLiveStreamingParaCtx.eHaraWareEncType = mLSLiveStreamingParaCtx.new HardWareEncEnable();
        mLSLiveStreamingParaCtx.eOutFormatType = mLSLiveStreamingParaCtx.new OutputFormatType();
        mLSLiveStreamingParaCtx.eOutStreamType = mLSLiveStreamingParaCtx.new OutputStreamType();
        mLSLiveStreamingParaCtx.sLSAudioParaCtx = mLSLiveStreamingParaCtx.new LSAudioParaCtx();
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.codec = mLSLiveStreamingParaCtx.sLSAudioParaCtx.new LSAudioCodecType();
        mLSLiveStreamingParaCtx.sLSVideoParaCtx = mLSLiveStreamingParaCtx.new LSVideoParaCtx();
        mLSLiveStreamingParaCtx.sLSVideoParaCtx.codec = mLSLiveStreamingParaCtx.sLSVideoParaCtx.new LSVideoCodecType();
        mLSLiveStreamingParaCtx.sLSVideoParaCtx.cameraPosition = mLSLiveStreamingParaCtx.sLSVideoParaCtx.new CameraPosition();
        mLSLiveStreamingParaCtx.sLSQoSParaCtx = mLSLiveStreamingParaCtx.new LSQoSParaCtx();
        // The watermark is copied to storage here, before the encoder settings below are filled
        // in.
        if(!mLSLiveStreamingParaCtx.eHaraWareEncType.hardWareEncEnable && mWaterMarkOn) {
            waterMark();
        }

        mLSLiveStreamingParaCtx.sLSVideoParaCtx.cameraPosition.cameraPosition = CAMERA_POSITION_BACK;
        mLSLiveStreamingParaCtx.eOutStreamType.outputStreamType =  RTMP_AND_FLV;
        mLSLiveStreamingParaCtx.eOutFormatType.outputFormatType = RTMP;
        mLSLiveStreamingParaCtx.eOutFormatType.outputFormatFileName = "/sdcard/media.flv";

        // The audio is 44100 Hz 16-bit mono PCM, which is 44100 × 16 = 705600 bit/s raw, encoded
        // as AAC at 64000 bit/s in frames of 2048.
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.samplerate = 44100;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.bitrate = 64000;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.frameSize = 2048;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        mLSLiveStreamingParaCtx.sLSAudioParaCtx.codec.audioCODECType = LS_AUDIO_CODEC_AAC;
        mLSLiveStreamingParaCtx.eHaraWareEncType.hardWareEncEnable = mHardWareEncEnable;
        mLSLiveStreamingParaCtx.sLSQoSParaCtx.qosType = OpenQoS;

        // Video settings per preset. For "SD" that means 640x480 at 20 fps and 600000 bit/s AVC.
        // HD raises the bitrate to 1500000 at the same frame rate, and the fallback drops to
        // 320x240 at 15 fps and 250000 bit/s.
        if (live_radio_modle.equals("HD")) {
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.fps = 20;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.bitrate = 1500000;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.codec.videoCODECType = LS_VIDEO_CODEC_AVC;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.width = 1280;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.height = 720;
        } else if (live_radio_modle.equals("SD")) {
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.fps = 20;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.bitrate = 600000;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.codec.videoCODECType = LS_VIDEO_CODEC_AVC;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.width = 640;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.height = 480;
        } else {
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.fps = 15;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.bitrate = 250000;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.codec.videoCODECType = LS_VIDEO_CODEC_AVC;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.width = 320;
            mLSLiveStreamingParaCtx.sLSVideoParaCtx.height = 240;
        }
    }

    /**
     * Copies every asset under "waterMark" into app storage. mWaterMarkFilePath ends up pointing
     * at the last file copied. The app's external files directory is used when storage is mounted,
     * and the internal files directory otherwise.
     */
    private void waterMark() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            mWaterMarkAppFileDirectory = getExternalFilesDir(null);
        } else {
            mWaterMarkAppFileDirectory = getFilesDir();
        }
        File copiedFiles = null;
        AssetManager assetManager = this.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("waterMark");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        File assetSdcardAppFileDirectory = null;
        // getExternalFilesDir can return null, and in that case the storage root becomes the
        // target and the path falls back to logo.png there.
        if(mWaterMarkAppFileDirectory != null)
        {
            assetSdcardAppFileDirectory = mWaterMarkAppFileDirectory;
        }
        else
        {
            File sdcard = Environment.getExternalStorageDirectory();
            mWaterMarkFilePath = sdcard + "/logo.png";
            assetSdcardAppFileDirectory =sdcard;
        }
        // An IOException on one asset is logged and the loop moves on to the next file, so one bad
        // asset does not stop the others.
        for (String filename : files)
        {
            InputStream in = null;
            FileOutputStream out = null;
            try
            {
                in = assetManager.open("waterMark/" + filename);
                copiedFiles = new File(assetSdcardAppFileDirectory, filename);
                out = new FileOutputStream(copiedFiles);
                copyFile(in, out);
                mWaterMarkFilePath = copiedFiles.toString();
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            }
            catch (IOException e)
            {
                Log.e("tag", "Failed to copy asset file", e);
            }

        }
    }

    /**
     * Streams until read returns -1. Only the bytes actually read are written, so a 2500-byte
     * asset goes out as 1024, 1024 and then 452 bytes, with no stale buffer tail.
     */
    private void copyFile(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Shows the filter layout and hides the plain one, then registers this activity as the click
     * and seek listener. Every tap reaches onClick, which dispatches on the view id.
     */
    private void initView() {
        rel_normal= (RelativeLayout) findViewById(R.id.rel_normal);
        rel_filter= (RelativeLayout) findViewById(R.id.rel_filter);
        lin_mormal= (LinearLayout) findViewById(R.id.lin_mormal);
        lin_filter= (LinearLayout) findViewById(R.id.lin_filter);
        rel_normal.setVisibility(View.GONE);
        lin_mormal.setVisibility(View.GONE);
        rel_filter.setVisibility(View.VISIBLE);
        gl_surfaceView = (NeteaseGLSurfaceView) findViewById(R.id.gl_surfaceView);
        filter_startStopAVBtn = (ImageButton) findViewById(R.id.filter_StartStopAVBtn);
        filter_startStopAVBtn.setOnClickListener(this);
        filter_mixAudioBtn = (Button)findViewById(R.id.filter_MixAudioBtn);
        filter_mixAudioBtn.setOnClickListener(this);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        button_choose_filter = (Button) findViewById(R.id.button_choose_filter);
        button_choose_filter.setOnClickListener(this);
        tx_start= (ImageView) findViewById(R.id.tx_start);
        tx_start.setOnClickListener(this);
        img_light= (ImageView) findViewById(R.id.img_light);
        img_light.setOnClickListener(this);
        tx_sounth= (ImageView) findViewById(R.id.tx_sounth);
        tx_sounth.setOnClickListener(this);
        img_filter= (ImageView) findViewById(R.id.img_filter);
        img_filter.setOnClickListener(this);
        img_screen= (ImageView) findViewById(R.id.img_screen);
        img_screen.setOnClickListener(this);
        lin_stop= (RelativeLayout) findViewById(R.id.lin_stop);
        lin_stop.setOnClickListener(this);

        networkInfoBtn = (ImageButton) findViewById(R.id.NetworkInfoBtn);
        networkInfoBtn.setOnClickListener(this);
        speedResult = (TextView)findViewById(R.id.speedResult);
        speedCalcBtn = (ImageButton)findViewById(R.id.speedCalcBtn);
        speedCalcBtn.setOnClickListener(this);

        switchBtn = (ImageView) findViewById(R.id.switchBtn);
        switchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The start icon hides itself and a progress dialog stays up until handleMessage case
            // 24 or case 25 dismisses it.
            case R.id.tx_start:
                tx_start.setVisibility(View.GONE);
                progress.show(R.string.comm_loading);
                startLiveAv();
                break;
            case R.id.button_choose_filter:
                // The chosen filter is applied right away through the capture object.
                GPUImageFilterTools.showDialog(FlvAnchorActivity.this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

                    @Override
                    public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                        switchFilterTo(filter);
                    }
                });
                break;
            case R.id.img_screen:
                liveScreenCapture();
                break;
            case R.id.StartStopAVBtn:
            case R.id.filter_StartStopAVBtn:
                startLiveAv();
                break;
            // Stopping always goes through the confirmation dialog, the same path as the back key.
            case R.id.lin_stop:
                showDialog();
                break;
            case R.id.switchBtn:
                    // isbackCamera starts as true, so the first tap switches to the other camera
                    // and hides the flash button. The next tap switches back and shows the button
                    // again.
                    if(isbackCamera){
                        isbackCamera=!isbackCamera;
                        switchCamera();
                        img_light.setVisibility(View.GONE);
                    }else{
                        isbackCamera=!isbackCamera;
                        switchCamera();
                        img_light.setVisibility(View.VISIBLE);
                    }
                break;
            case R.id.img_light:
                // flashOn is flipped first and the new value is sent. Starting from off, a tap
                // turns the flash on and shows the flashstop icon.
                if(flashOn){
                    flashOn=!flashOn;
                    liveFlash(flashOn);
                    img_light.setImageResource(R.drawable.flashstart);
                }else{
                    flashOn=!flashOn;
                    liveFlash(flashOn);
                    img_light.setImageResource(R.drawable.flashstop);
                }
                liveFlash(flashOn);
                break;
            case R.id.tx_sounth:
                // Starting from running, a tap sets audioRunning to false, which pauses audio and
                // shows the audio_start icon. A second tap resumes audio.
                if(audioRunning){
                    audioRunning=!audioRunning;
                    livePauseAudio(audioRunning);
                    tx_sounth.setImageResource(R.drawable.audio_start);
                }else{
                    audioRunning=!audioRunning;
                    livePauseAudio(audioRunning);
                    tx_sounth.setImageResource(R.drawable.audio_stop);
                }
                break;
            case R.id.MixAudioBtn:
            case R.id.filter_MixAudioBtn:
                showMixAudioDialog();
                break;
        }
    }

    // 屏幕截屏
    private void liveScreenCapture() {
        if (null != mLSMediaCapture) {
            mLSMediaCapture.enableScreenShot();
        }
    }

    /**
     * true resumes the audio stream and false pauses it, so callers pass the new running state
     * rather than a pause flag.
     */
    private void livePauseAudio(boolean isPause){
        if (null != mLSMediaCapture) {
            if (isPause) {
                mLSMediaCapture.resumeAudioLiveStream();
            } else {
                mLSMediaCapture.pauseAudioLiveStream();
            }
        }
    }

    //闪光灯设置
    private void liveFlash(boolean isOn) {
        if (null != mLSMediaCapture) {
            mLSMediaCapture.setCameraFlashPara(isOn);
        }
    }

    private void showMixAudioDialog() {
        MixAudioDialog mixAudioDialog = new MixAudioDialog(FlvAnchorActivity.this);
        mixAudioDialog.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        if (null != mLSMediaCapture) {
            mLSMediaCapture.setFilterType(filter);
        }
    }

    private void switchCamera() {
        if (null != mLSMediaCapture) {
            mLSMediaCapture.switchCamera();
        }
    }

    /**
     * Acts as a toggle. When not streaming, it starts a worker thread that runs initLiveStream and
     * then startAV, because the init call is run off the main thread. When streaming, it stops the
     * stream directly.
     */
    private void startLiveAv() {
        if(m_liveStreamingOn == false){
            if (mThread == null) {
                mThread= new Thread() {
                    public void run() {
                        m_liveStreamingInitFinished = mLSMediaCapture.initLiveStream(mLSLiveStreamingParaCtx);
                        if (m_liveStreamingInitFinished == true) {
                            startAV();
                        } else {
                            // 该线程没有 Looper，延时关闭交给主线程执行
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable(){
                                public void run() {
                                    finish();
                                }
                            }, 3*1000);
                        }
                        // Cleared at the end of the run so that a later tap can start a new
                        // attempt.
                        mThread = null;
                    }
                };
                mThread.start();
            } else {
                // A tap while initialisation is still running shows a toast and starts nothing.
                ToastUtil.show(this, R.string.living_start);
            }
        } else {
            mLSMediaCapture.stopLiveStreaming();
            m_liveStreamingOn = false;
        }
    }

    /**
     * Runs on the worker thread from startLiveAv, and only starts streaming when init reported
     * success.
     */
    private void startAV() {
        if (null != mLSMediaCapture) {
            if (true == m_liveStreamingInitFinished) {
                mLSMediaCapture.startLiveStreaming();
                m_liveStreamingOn = true;
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (null != videoview) {
            videoview.setVisibility(View.GONE);
        }

        if (null != gl_surfaceView) {
            gl_surfaceView.setVisibility(View.GONE);
        }

        if (handler != null) {
            // Drops every callback and message still queued on this activity's handler field.
            handler.removeCallbacksAndMessages(null);
        }

        // Teardown depends on state. While streaming, the stream is stopped, the preview is
        // released if it was started, and the object is uninitialised with false. If only the
        // preview was running, the preview is released and the object is uninitialised with true.
        if (null != mLSMediaCapture && m_liveStreamingOn == true) {
            mLSMediaCapture.stopLiveStreaming();
            if (m_startVideoCamera) {
                mLSMediaCapture.stopVideoPreview();
                mLSMediaCapture.destroyVideoPreview();
            }
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
        } else if(null != mLSMediaCapture && m_startVideoCamera) {
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();
            mLSMediaCapture.uninitLsMediaCapture(true);
            mLSMediaCapture = null;
        } else if(m_liveStreamingInitFinished == false) {
            mLSMediaCapture.uninitLsMediaCapture(true);
        }
        if (m_liveStreamingOn == true) {
            m_liveStreamingOn = false;
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(int msg, Object obj) {
        switch (msg) {
            case 0:
            case 1:
            case 2:
                showToast("初始化直播出错");
                break;
            case 3:
                showToast("开始直播出错：" + obj);
                break;
            case 4:
                // This error toast appears only if the activity still thinks it is streaming.
                if ( m_liveStreamingOn == true ) {
                    showToast("MSG_STOP_LIVESTREAMING_ERROR  停止直播出错");
                }
                break;
            case 7:
                showToast("无法打开相机，可能没有相关的权限");
                break;
            case 8:
                showToast("RTMP_URL_ERROR 推流已断开");
                break;
            case 9:
                showToast("MSG_URL_NOT_AUTH  直播地址不合法");
                break;
            case 12:
                showToast("无法开启；录音，可能没有相关的权限");
                break;
            case 17:
                showToast("MSG_QOS_TO_STOP_LIVESTREAMING");
                break;
            case 18:
                showToast("视频硬件编码出错");
                break;
            // Marks streaming as live and dismisses the progress dialog shown by the start icon.
            case 24:
                progress.dismiss();
                showToast("开始直播");
                m_liveStreamingOn = true;
                break;
            // Ends the session screen. It clears the streaming flag, sends a "fresh" broadcast,
            // opens FlvMyListActivity and then finishes this activity.
            case 25:
                progress.dismiss();
                m_liveStreamingOn = false;
                Intent intent=new Intent();
                intent.setAction("fresh");
                sendBroadcast(intent);//发送刷新的广播
                startActivity(new Intent(this, FlvMyListActivity.class));
                finish();
                break;
            case 37:
                // 截屏数据
                getScreenShotByteBuffer((byte[]) obj);
                break;
            default:
                break;
        }
    }
    /**
     * Writes the screenshot bytes to a file under /sdcard named with the current millisecond
     * count, then shows the path. Any write failure shows the comm_fail string instead.
     */
    private void getScreenShotByteBuffer(final byte[] byteBuffer) {
        //保存在 /sdcard/毫秒时间戳.jpg
        final String fileName = "/sdcard/" + System.currentTimeMillis() + ".jpg";

        try {
            if (fileName != null) {
                FileOutputStream fos = new FileOutputStream(String.format(fileName));
                fos.write(byteBuffer);
                fos.close();
                showToast("截屏成功, 路径: " + fileName);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            showToast(getString(R.string.comm_fail));
        } catch (IOException e) {
            e.printStackTrace();
            showToast(getString(R.string.comm_fail));
        }
    }

    /**
     * Uses the application context so that a toast still queued after finish does not keep the
     * activity alive.
     */
    private void showToast(String show){
        android.widget.Toast.makeText(getApplicationContext(), show, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {
        // Only a positive confirmation continues to the token lookup. Cancelling and both error
        // callbacks do nothing.
        DialogUtils.showDialog(this, R.string.prompt, R.string.stop_live_sure, null, false, new ValueCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    findToken(0);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Created on the main thread with the default constructor, so messages from the token callback
     * are handled on the main looper. Only what value 0 is handled, which findToken(0) sends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String token = msg.getData().getString("token");
                    normalFinishLive(token);
                    break;
            }
        }
    };

    /**
     * Runs once a token is available. When streaming is on, it posts the session fields with
     * status "0" to UPDATE_FLVSPREAD. The post does not block, and stopLiveStreaming is then
     * called whether or not an update was sent, as long as the capture object exists.
     */
    private void normalFinishLive(String token) {
        progress.show(R.string.stop_liveing);
        if (null != mLSMediaCapture) {
            if (m_liveStreamingOn == true) {
                RequestParams params = new RequestParams();
                params.add("title",title);
                params.add("isFileUpload",null);
                params.add("playdate",playdate);
                params.add("objecttype",objecttype);
                // Member ids are sent only for chosen members (objecttype "4").
                if(objecttype.equals("4")){
                    params.add("memberids",memberids);
                }
                params.add("curuserid",HtkHelper.getInstance().getCurrentUsernID());
                params.add("id",id);
                params.add("feetype",feetype);
                // The fee is sent from the free field only when feetype is "1".
                if(feetype.equals("1")){
                    params.add("fee",free);
                }
                params.add("isrecommend",isrecommend);
                params.add("flvcategoryid",flvcategoryid);
                params.add("status", "0");
                // pwd and intro are sent only when they are non-empty.
                if (!TextUtils.isEmpty(pwd)&&pwd!="") {
                    params.add("pwd",pwd);
                }
                if (!TextUtils.isEmpty(intro)&&intro!="") {
                    params.add("intro",intro);
                }
                params.add("token", token);
                new GetDataFromServer().postData(params, UrlManager.UPDATE_FLVSPREAD, new ObjectCallBack<FlvSpreadCustom>() {
                    @Override
                    public void onSuccessMsg(String msg) {
                    }

                    @Override
                    public void onSuccess(List<FlvSpreadCustom> list) {

                    }

                    @Override
                    public void onSuccess(FlvSpreadCustom data) {

                    }

                    // Success results are ignored. Only a server error shows its message.
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtil.show(FlvAnchorActivity.this, errorMsg);
                    }
                });
            }
            mLSMediaCapture.stopLiveStreaming();
        }
    }

    /**
     * Fetches a token and hands it to mHandler as a Message whose what is msgWhat and whose data
     * bundle holds the token under "token". On error nothing is sent, so normalFinishLive runs
     * only after a token arrives.
     */
    private void findToken(final int msgWhat) {
        ValueCallBack<TokenInfo> callBack = new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo data) {
                Message msg = new Message();
                msg.what = msgWhat;
                // Message.getData creates the bundle when the message has none, so putString can
                // be called on it directly.
                msg.getData().putString("token", data.getToken());
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        };
        AsyncAccount.findToken(callBack);
    }

    /**
     * The seek bar listener methods are empty, so moving the bar changes nothing in this activity.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
