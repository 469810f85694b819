/*
 * Records one video from the camera to a timestamped mp4 in the external cache directory. The
 * camera opens and previews when the surface is created; the first button click calls start, which
 * hands the unlocked camera to a MediaRecorder, and the second click stops recording, releases
 * everything and returns the file path. release frees the recorder and the camera and runs when
 * the surface is destroyed, after a failed start, and in onDestroy.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.OppositeSurfaceView;

import java.io.File;

/**
 * 录制小视频：按一下开始录制，再按一下停止并以 "path" 返回视频文件；录制失败时文件为空
 */
public class HealthTopic_RecVideoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	private Camera camera;
	private MediaRecorder recorder;
	private SurfaceHolder holder;
	private Button btn_record;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rec_video);
		OppositeSurfaceView surfaceView = (OppositeSurfaceView) findViewById(R.id.sv_rec_video);
		surfaceView.getHolder().addCallback(this);
		btn_record = (Button) findViewById(R.id.btn_rec_video);
		btn_record.setOnClickListener(this);
		// The millisecond timestamp gives each opening of the screen its own file name.
		file = new File(getExternalCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		try {
			camera = Camera.open();
			// The preview is rotated 90 degrees, and start sets the same 90 as orientation hint so
			// the saved video plays with the preview's rotation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// On any failure, such as the camera being in use, only a toast is shown, and camera
			// may be null or opened without a preview.
			ToastUtil.show(this, R.string.carmea_error);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		release();
	}

	@Override
	public void onClick(View v) {
		// A null recorder means not recording, because release and a failed start both reset it.
		if (recorder == null) {
			start();
		} else {
			try {
				// MediaRecorder.stop throws when no valid data was recorded, for example on a stop
				// right after start; the path is returned even then.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			release();
			setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			finish();
		}
	}

	private void start() {
		try {
			recorder = new MediaRecorder();
			if (camera != null) {
				// The camera must be unlocked before MediaRecorder can use it, and setCamera makes
				// the recorder reuse the previewing camera instead of opening its own.
				camera.unlock();
				recorder.setCamera(camera);
			}
			// These calls follow MediaRecorder's required order: sources, then profile, output
			// file, prepare and start; changing the order makes the recorder throw
			// IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// QUALITY_LOW picks the device's lowest camcorder profile, which sets format, encoders
			// and frame size together.
			recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			recorder.setOrientationHint(90);
			recorder.setOutputFile(file.getAbsolutePath());
			if (holder != null) {
				recorder.setPreviewDisplay(holder.getSurface());
			}
			recorder.prepare();
			recorder.start();
			btn_record.setText(R.string.rec_video_stop);
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing here sets recorder back to null, so the next click tries start again.
			release();
			ToastUtil.show(this, R.string.carmea_error);
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			// Preview stops before the camera is released, and the field is set to null so later
			// release calls skip it.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
