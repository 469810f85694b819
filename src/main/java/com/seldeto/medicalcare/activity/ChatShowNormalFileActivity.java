/*
 * Shows download progress for a chat file attachment, then hands the finished file to any app that
 * can view it. onCreate reads the message, picks the local file from the attachment and starts the
 * download. The progress observer only stores a percentage in the shared progress field. On each
 * transferring event the status observer pushes that value to the bar; on transferred it opens the
 * file, and on fail it deletes the file, shows a toast and closes. Both observers ignore other
 * messages by comparing UUIDs, and both are removed in onDestroy.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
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

public class ChatShowNormalFileActivity extends BaseActivity{
	/**
	 * Local target of the download: opened on success, deleted on failure.
	 */
	private File file ;
	private IMMessage message;
	private ProgressBar progressBar;
	/**
	 * Last percentage, 0 to 100, written by the progress observer and read by the status observer
	 * on the transferring event.
	 */
	private int progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat_show_file);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		message = (IMMessage)getIntent().getSerializableExtra("msgbody");
		FileAttachment attachment = (FileAttachment)message.getAttachment();
		// When the attachment has no full-file path, the thumbnail path is used instead.
		if(attachment.getPath()!=null) {
			file = new File(attachment.getPath());
		}else 
			file = new File(attachment.getThumbPath());
		Downloaded(message);
		// The false argument asks for the full attachment, not its thumbnail. Results come back
		// through the observers registered in onResume.
		NIMClient.getService(MsgService.class).downloadAttachment(message,false);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver,true);
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(AttachmenStatus, true);
	}
	private Observer<AttachmentProgress> AttachmenStatus = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(final AttachmentProgress progress) {
			if(!message.getUuid().equals(progress.getUuid())) {
				return;
			}
			long total = progress.getTotal();
			long transfered = progress.getTransferred();
			// Multiplying in long before dividing keeps the result exact: 512 of 2048 bytes gives
			// 51200 / 2048 = 25. A total of 0 yields 0 instead of dividing by zero.
			ChatShowNormalFileActivity.this.progress = total > 0 ? (int)(transfered*100L/total) : 0;
		}
	};
	private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage msg) {
			if(!message.getUuid().equals(msg.getUuid())) {
				return;
			}
			AttachStatusEnum status = msg.getAttachStatus();
			// Each branch posts its work through runOnUiThread, so view updates and activity calls
			// run on the main thread whatever thread delivers the event.
			switch (status) {
				case transferred:
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// The wildcard type lets the system offer any viewer for the file.
							intent.setDataAndType(Uri.fromFile(file),"*/*");
							startActivity(intent);
							finish();
						}
					});
					break;
				case transferring:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(ChatShowNormalFileActivity.this.progress);
						}
					});
					break;
				case fail:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(file!=null &&file.exists()&&file.isFile()) {
								file.delete();
							}
							String string = getResources().getString(R.string.failed_to_download_file);
							Toast.makeText(ChatShowNormalFileActivity.this, string, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					break;
			}
		}
	};
	private boolean Downloaded(IMMessage message) {
		boolean flag = false;
		if(message.getAttachStatus()== AttachStatusEnum.transferred&&file.exists()){
			flag=true;
		}
		return flag;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(AttachmenStatus, false);
	}

	
}
