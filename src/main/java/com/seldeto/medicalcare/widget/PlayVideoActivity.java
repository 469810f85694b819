/*
 * Plays a video named by the intent extras "path" and "type" in a VideoView. Type 1 treats the
 * path as a URI, starts it at once, and turns the top bar's send button into a delete action. Any
 * other type passes the path to TopicImgDownloadTask, whose callback sets the playable location,
 * and in that branch completion listeners restart the video so it loops. Tapping the close view
 * toggles the top bar, which starts hidden.
 */
package com.seldeto.medicalcare.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.TopicImgDownloadTask;

public class PlayVideoActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	private NormalTopBar normalTopBar;
	private VideoView mVideoView;
	private TextView tv;
	private String path = null;
	private int type;
	private ProgressBar pb;
	/**
	 * Starts false, so onCreate hides the top bar and the first tap on the close view shows it.
	 */
	private boolean showTopbar = false;
	private TopicImgDownloadTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthycircle_playvideo);

		normalTopBar = (NormalTopBar) findViewById(R.id.bar_health_playvideo);
		normalTopBar.setTile(R.string.attach_video);
		if (showTopbar) {
			normalTopBar.setVisibility(View.VISIBLE);
		} else {
			normalTopBar.setVisibility(View.GONE);
		}
		initEvent();
		// 开始播放
		path = getIntent().getStringExtra("path");
		task = new TopicImgDownloadTask(this);
		pb = (ProgressBar) findViewById(R.id.loading);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setBackgroundResource(0);
		mVideoView.setZOrderOnTop(true);
		tv = (TextView) findViewById(R.id.video_close);
		tv.setOnClickListener(this);
		// getExtras() is used without a null check, so the activity must be started with extras; a
		// missing type reads as 0, which takes the download branch.
		type = this.getIntent().getExtras().getInt("type");
		if (path != null) {
			if (type == 1) {
				Uri uri = Uri.parse(path);
				mVideoView.setVideoURI(uri);
				mVideoView.start();
				mVideoView.requestFocus();
			}

			else {
				task.loadVideo(mVideoView, null, path,
						new TopicImgDownloadTask.VideoDownloadedCallBack() {

							@Override
							public void onOnRefreshProgressBar(RoundProgressBar progressBar, float progress) {

							}

							@Override
							public void onImageDownloaded(VideoView video, String result) {
								// Switches to the location the task reports; the completion
								// listener set here restarts the video passed to the callback,
								// looping it.
								mVideoView.setVideoURI(Uri.parse(result));
								mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										video.start();
									}
								});

							}

							@Override
							public void onDownloaded(String result, VideoTextureView video) {

							}
						});
				// The spinner is hidden and playback starts after 500 ms; a video that is still
				// downloading plays once onImageDownloaded sets its file.
				if (mVideoView != null) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							pb.setVisibility(View.GONE);
							mVideoView.setBackgroundResource(0);
							mVideoView.start();
						}
					}, 500);

					// This activity's onCompletion restarts playback, so the video loops until the
					// activity closes.
					mVideoView.setOnCompletionListener(this);
				}
			}
		}
	}

	/**
	 * 监听事件
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayVideoActivity.this.finish();
			}
		});
		// Reads type on its own, because onCreate calls this method before it reads type itself.
		Bundle bundle = this.getIntent().getExtras();
		int type = bundle.getInt("type");
		if (type == 1) {
			normalTopBar.setSendVisibility(true); // 显示发送|提交按钮
			normalTopBar.setSendName(R.string.delete);
			normalTopBar.setOnSendListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// RESULT_OK is set only by this delete action; the back icon finishes without
					// setting a result.
					PlayVideoActivity.this.setResult(PlayVideoActivity.this.RESULT_OK);
					PlayVideoActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Toggles the top bar and keeps showTopbar in step, so repeated taps alternate between
		// shown and hidden.
		if (v.getId() == R.id.video_close) {
			if (showTopbar) {
				normalTopBar.setVisibility(View.GONE);
				showTopbar = false;
			} else {
				normalTopBar.setVisibility(View.VISIBLE);
				showTopbar = true;
			}
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoView.setBackgroundResource(0);
		mVideoView.start();
	}
}
