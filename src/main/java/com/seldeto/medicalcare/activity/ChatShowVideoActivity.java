/*
 * Plays a chat video in an external player, downloading it first when no local path is supplied.
 * onCreate either launches the player at once from the "path" extra or starts downloading the
 * attachment of the "message" extra. In the download case, the observers registered in onResume
 * carry the flow on. The progress observer stores a percentage in the shared progress field. The
 * status observer shows that value while transferring, plays the file on transferred, or deletes
 * it and closes with a toast on fail. Events for other messages are skipped by UUID, and both
 * observers are removed in onDestroy.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ChatShowVideoActivity extends BaseActivity {
	private static String TAG=ChatShowVideoActivity.class.getSimpleName();
	/**
	 * Path of the local video, taken from the intent or, after a download, from the attachment.
	 */
	private String locaPath;
	private RelativeLayout loadingLayout;
	private ProgressBar progressBar;
	private int progress;
	private IMMessage message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.act_showvideo);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		String localPath = getIntent().getStringExtra("path");
		String remotepath = getIntent().getStringExtra("remotepath");
		String secret = getIntent().getStringExtra("secret");
		message = (IMMessage)getIntent().getParcelableExtra("message");
		
		locaPath = localPath;
		// A supplied path is turned into the video file's path. For example, "/a/thumb/x" becomes
		// "/a/thumb/x.mp4" and then "/a/video/x.mp4", because replaceAll swaps every "thumb". A
		// path that already contains ".mp4" anywhere is not extended. Launching the player and
		// finishing here means no download starts.
		if(locaPath!=null) {
			if(!locaPath.contains(".mp4")) {
				locaPath+=".mp4";
			}
			if(locaPath!=null && locaPath.contains("thumb")) {
				locaPath = locaPath.replaceAll("thumb", "video");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(locaPath)),"video/mp4");
			startActivity(intent);
			finish();
		}else {
			// Only reached when there is no local path; progress and completion arrive through the
			// observers.
			NIMClient.getService(MsgService.class).downloadAttachment(message, false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver,true);
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(AttachmenStatus, true);
	}
	private Observer<AttachmentProgress> AttachmenStatus = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(AttachmentProgress progress) {
			if (!message.getUuid().equals(progress.getUuid())) {
				return;
			}
			long total = progress.getTotal();
			long transfered = progress.getTransferred();
			// Float division comes before scaling: 300 of 1200 bytes gives 0.25 * 100 = 25.
			ChatShowVideoActivity.this.progress = (int) ((transfered/(float)total)*100);
		}
	};
	private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage msg) {
			if (!message.getUuid().equals(msg.getUuid())) {
				return;
			}
			// On the download route locaPath starts out null, so the downloaded file's path is
			// read from the attachment before the transferred branch plays it.
			if (locaPath == null && msg.getAttachment() instanceof FileAttachment) {
				locaPath = ((FileAttachment) msg.getAttachment()).getPath();
			}
			AttachStatusEnum status = msg.getAttachStatus();
			switch (status) {
				case transferred:
					 runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
							progressBar.setProgress(0);
							showLocalVideo(locaPath);
						}
					});
					break;
				case transferring:
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setProgress(progress);
						}
					});
					break;
				case fail:
					// The file is deleted on the thread that delivered the event; only the toast
					// and finish are posted to the main thread.
					if(locaPath != null) {
						File file = new File(locaPath);
						if(file.exists()) {
							file.delete();
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ChatShowVideoActivity.this, R.string.failed_to_download_file, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(AttachmenStatus, false);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Keeps only the text after the last slash and appends ".mp4": "a/b/clip" gives "clip.mp4"
	 * under the fixed record directory.
	 */
	public String getLocalFilePath(String remoteFilePath) {
		if (remoteFilePath.contains("/")) {
			remoteFilePath = remoteFilePath
					.substring(remoteFilePath.lastIndexOf("/") + 1);
		}
		return "/Sdcard/Android/data/com.seldeto.medicalcare/files/record/" + remoteFilePath+".mp4";

	}

	private void showLocalVideo(String locaPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(locaPath)),"video/mp4");
		startActivity(intent);
		finish();
	}
	
}
