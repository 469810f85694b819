/*
 * Plays a voice-message bubble when it is tapped, using the NIM AudioPlayer. While the clip plays,
 * it animates the bubble icon, and it marks incoming messages as read. The constructor records
 * itself as currentPlayListener and builds the player from the attachment's path. isPlaying and
 * soundingListener are static and shared by every row, so a tap made while a clip is sounding
 * first stops the row that started it. The player callbacks flip isPlaying and switch the icon
 * between the animated and still drawables. A received message whose download failed is downloaded
 * again on a background task, and the adapter is refreshed afterwards.
 */
package com.seldeto.medicalcare.service;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.HtkInitProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ChatRowVoicePlayClickListener implements View.OnClickListener, OnPlayListener {

	IMMessage message;
	private AudioAttachment audio;
	ImageView voiceIconView;

	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	private BaseAdapter adapter;
	private int spenker;

	Activity activity;
	private SessionTypeEnum chatType;

	/**
	 * Shared by all rows. onPrepared sets it true, and onCompletion, onInterrupt and stopPlayVoice
	 * clear it. playVoice reads it to decide whether another row must be stopped first.
	 */
	public static boolean isPlaying = false;
	public static ChatRowVoicePlayClickListener currentPlayListener = null;
	ImageView iv_read_status; // 语音消息未读状态控件

	public static String playMsgId;

	/**
	 * The instance that last started playback, set in realtoPlay; playVoice calls stopPlayVoice on
	 * it before a new clip starts.
	 */
	private static ChatRowVoicePlayClickListener soundingListener = null;

	private AudioPlayer audioPl;
	private static final String TAG = "ChatRowVoicePlayClickListener";


	public ChatRowVoicePlayClickListener(IMMessage message, ImageView v, ImageView iv_read_status, BaseAdapter adapter,
			Activity activity) {
		this.message = message;
		audio = (AudioAttachment) message.getAttachment();
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.voiceIconView = v;
		this.activity = activity;
		chatType = message.getSessionType();
		// Static, so it always points at whichever listener was constructed most recently.
		currentPlayListener = this;
		// 调用播放语音监听器的play接口

		audioplay();

		playWay();

	}

	private void playWay() {
		// The result is passed to playVoice by onClick, but the stream actually given to start()
		// is chosen in realtoPlay.
		if (HtkInitProvider.getInstance().getSettingsProvider().isSpeakerOpened()) {
			spenker = AudioManager.STREAM_MUSIC;
		} else {
			spenker = AudioManager.MODE_NORMAL;
		}
	}

	private void audioplay() {

		// Built at most once per instance, and only when the message has an audio attachment.
		if (audioPl == null && audio != null) {
			audioPl = new AudioPlayer(activity, audio.getPath(), this);
		}
	}

	public void stopPlayVoice() {
		// Resets the icon to its still frame and stops the player only if the shared flag says a
		// clip is playing. It then notifies the adapter so the rows redraw.
		if (message.getDirect() == MsgDirectionEnum.In) {
			voiceIconView.setImageResource(R.drawable.nim_audio_3);
		} else {
			voiceIconView.setImageResource(R.drawable.nim_audio_out_3);
		}
		// stop play voice
		if (isPlaying) {
			audioPl.stop();
			isPlaying = false;
			showAnimation(isPlaying);
		}
		adapter.notifyDataSetChanged();
	}

	public void playVoice(final int spenker) {
		if (!isPlaying) {
			realtoPlay();

		} else {
			// Stops the row that is sounding, which may be this one, so that only one clip plays
			// at a time.
			if (soundingListener != null) {
				soundingListener.stopPlayVoice();
			}
			realtoPlay();
		}
		// 如果是接收的消息
		if (message.getDirect() == MsgDirectionEnum.In) {
			message.setStatus(MsgStatusEnum.read);
			// In P2P sessions the first play sends a receipt and clears the session's unread
			// count; team sessions skip this.
			if (!message.isRemoteRead() && chatType == SessionTypeEnum.P2P) {
				NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
				NIMClient.getService(MsgService.class).clearUnreadCount(message.getSessionId(), chatType);
			}
			if (!message.isRemoteRead()) {
				// The unread dot is hidden only while it is still visible, so replaying a clip
				// does not send this receipt again.
				if (iv_read_status != null && iv_read_status.getVisibility() == View.VISIBLE) {
					// 隐藏自己未播放这条语音消息的标志
					iv_read_status.setVisibility(View.INVISIBLE);
					// 并且发个已读回执
					NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
				}
			}
		}

	}

	private void realtoPlay() {
		soundingListener = this;
		// When select_model is true, MODE_NORMAL is passed as the stream; otherwise STREAM_MUSIC
		// is passed.
		if (HtkApplication.getInstance().select_model) {
			audioPl.start(AudioManager.MODE_NORMAL);
		} else {
			audioPl.start(AudioManager.STREAM_MUSIC);
		}
	}

	/*
	 * show the chat item animation
	 */
	private void showAnimation(Boolean play) {
		if (message.getDirect() == MsgDirectionEnum.In)
			voiceIconView.setImageResource(R.drawable.voice_from_icon);
		else {
			voiceIconView.setImageResource(R.drawable.voice_to_icon);
		}
		// The cast requires both icon drawables to be AnimationDrawable resources; any other
		// drawable type throws ClassCastException here.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		if (!play) {
			voiceAnimation.stop();
		} else {
			voiceAnimation.start();
		}
	}

	@Override
	public void onClick(View v) {
		final String bundleInform = activity.getResources().getString(R.string.is_download_voice_click_later);
		final String downloadFailed = activity.getResources().getString(R.string.failed_to_download_file);
		// Outgoing voice files are already local, so they play without a download-status check.
		if (message.getDirect() == MsgDirectionEnum.Out) { // 发送语音消息
			// 不用下载, 直接播放语音
			playVoice(spenker);

		} else { // 语音接收消息
			// 语音文件是否已经下载成功
			if (message.getAttachStatus() == AttachStatusEnum.transferred) { // 语音文件已经成功的下载下来
				playVoice(spenker);

			} else if (message.getAttachStatus() == AttachStatusEnum.transferring) { // 正在下载语音文件
				Toast.makeText(activity, bundleInform, Toast.LENGTH_SHORT).show();
			} else if (message.getAttachStatus() == AttachStatusEnum.fail) { // 语音文件下载失败
				// A failed download shows a toast and then downloads again. The transferring
				// status only shows a toast, and any other status does nothing.
				Toast.makeText(activity, downloadFailed, Toast.LENGTH_SHORT).show();
				// 开启异步下载任务, 下载语音文件, 并且在下载成功后, 更新Adapter
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// 下载语音文件
						NIMClient.getService(MsgService.class).downloadAttachment(message, true);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Runs on the UI thread after the download call returns, so the row
						// rebinds with the new attachment status.
						adapter.notifyDataSetChanged();
					}

				}.execute();
			}

		}
	}

	@Override
	public void onPlaying(long curPosition) {

	}

	@Override
	public void onPrepared() {
		// 当前正在播放
		isPlaying = true;
		// The player is ready, so the bubble animation starts.
		showAnimation(isPlaying);
	}

	@Override
	public void onCompletion() {
		// 播放完成
		isPlaying = false;
		showAnimation(isPlaying);
		// After the animation stops, the still frame that matches the direction replaces the
		// animated drawable.
		if (message.getDirect() == MsgDirectionEnum.Out) {
			voiceIconView.setImageResource(R.drawable.nim_audio_out_3);
		} else {
			voiceIconView.setImageResource(R.drawable.nim_audio_3);
		}
	}

	@Override
	public void onInterrupt() {
		// Unlike onCompletion, this does not call showAnimation; the still icon is set directly.
		isPlaying = false;
		if (message.getDirect() == MsgDirectionEnum.Out) {
			voiceIconView.setImageResource(R.drawable.nim_audio_out_3);
		} else {
			voiceIconView.setImageResource(R.drawable.nim_audio_3);
		}
	}

	@Override
	public void onError(String error) {
	}
}
