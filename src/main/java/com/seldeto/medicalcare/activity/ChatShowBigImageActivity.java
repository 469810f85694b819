/*
 * Shows a single chat image full screen in a PhotoView, chosen from several sources in order. A
 * local file at uri is used first, through a cache or a background decode task. Next comes a
 * remote URL passed as theme, then an attachment still to be downloaded for the given message, and
 * otherwise a default image. Two NIM observers follow the download: one stores the transfer
 * percentage, the other reacts to the message's status by updating the dialog, showing the
 * finished file or falling back to the default image. The activity returns RESULT_OK on back only
 * after a full image was shown from localFilePath.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ImageCacheUtils;
import com.seldeto.medicalcare.utils.LoadLocalBigImgTask;
import com.seldeto.medicalcare.widget.photoview.PhotoView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ChatShowBigImageActivity extends BaseActivity {
	private static final String TAG = ChatShowBigImageActivity.class
			.getSimpleName();
	/**
	 * Progress dialog created only in the branch where the image still has to be downloaded; the
	 * status callbacks update and dismiss it.
	 */
	private ProgressDialog pd;
	private Bitmap bitmap;
	private PhotoView image;
	private int default_res = R.drawable.default_error;
	private Uri uri;
	private ProgressBar loadLocalPb;
	/**
	 * Static reference to the current screen so destroyBigImage() can close it from elsewhere; cleared in
	 * onDestroy.
	 */
	private static ChatShowBigImageActivity instance;
	/**
	 * Last transfer percentage, 0 to 100, written by AttachmenStatus and shown by the transferring
	 * callback.
	 */
	private int progress;
	/**
	 * Set once the full image from localFilePath has been decoded and shown; onBackPressed reports
	 * it to the caller.
	 */
	private boolean isDownloaded;
	private String localFilePath;
	/**
	 * The message whose attachment is shown; status events for any other message are ignored.
	 */
	private IMMessage message;
	private LinearLayout ll_show_big_image;
	private String theme;
	private String tempPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_show_big_image);
		super.onCreate(savedInstanceState);
		// Recorded so destroyBigImage can close this screen from outside.
		instance = this;
		image = (PhotoView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		ll_show_big_image = (LinearLayout) findViewById(R.id.ll_show_big_image);
		// If the caller gives no "default_image" extra, default_avatar is used as the fallback
		// picture.
		default_res = getIntent().getIntExtra("default_image", R.drawable.default_avatar);
		uri = getIntent().getParcelableExtra("uri");
		getIntent().getExtras().getString("remotepath");
		localFilePath = getIntent().getExtras().getString("localUrl");
		getIntent().getExtras().getString("secret");
		message = getIntent().getParcelableExtra("message");
		theme = getIntent().getStringExtra("theme");
		// The status observer is registered before any branch runs, and onDestroy unregisters it.
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);

		if (uri != null && new File(uri.getPath()).exists()) {
			//如果以前上传大图之后，这个图片文件就被存在了本地，直接显示本地的图吧
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The cache is keyed by the uri path, the same key the download branches store under.
			bitmap = ImageCacheUtils.getInstance().get(uri.getPath());
			if (bitmap == null) {
				WindowManager wm = this.getWindowManager();
				int screenWidth = wm.getDefaultDisplay().getWidth();
				int screenHeight = wm.getDefaultDisplay().getHeight();
				// The decode task is given the screen width and half the screen height as its size
				// limits.
				LoadLocalBigImgTask task = new LoadLocalBigImgTask(
						ChatShowBigImageActivity.this, uri.getPath(), image,
						loadLocalPb, screenWidth, screenHeight / 2);
				// On API levels above 10 the task runs on the shared thread pool instead of the
				// default serial executor.
				if (Build.VERSION.SDK_INT > 10) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}else{
				image.setImageBitmap(bitmap);
			}
		} else if (theme != null) {
			Glide.with(this).load(theme).into(image);
		} else if (uri != null && !new File(uri.getPath()).exists()) {
			//大图没有上传到本地文件，这个图片可能别人发过来的，在第一次点击的时候显示加载圈
			String str1 = getResources().getString(R.string.download_the_pictures);
			pd = new ProgressDialog(ChatShowBigImageActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(str1);
			pd.show();

			// A missing or undecodable file gives null and the default image. The dialog then stays up
			// until the transferred handler dismisses it.
			bitmap = BitmapFactory.decodeFile(localFilePath);
			if (bitmap == null) {
				image.setImageResource(default_res);
			} else {
				image.setImageBitmap(bitmap);
				// The image decoded from localFilePath is cached under uri.getPath(), so a later
				// open with the same uri finds it.
				ImageCacheUtils.getInstance().put(uri.getPath(), bitmap);
				isDownloaded = true;
				pd.dismiss();
			}
		} else {
			//不是那两种情况的时候显示缺省图片
			image.setImageResource(default_res);
		}
	}

	/**
	 * Finishes whichever screen is current and drops the reference; it does nothing when none is
	 * open.
	 */
	public static void destroyBigImage() {
		if (instance != null) {
			instance.finish();
			instance = null;
		}
	}

	/**
	 * Registered in onResume; it only stores the percentage, and the status observer shows it.
	 */
	private Observer<AttachmentProgress> AttachmenStatus = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(AttachmentProgress progress) {
			long count = progress.getTotal();
			long now = progress.getTransferred();
			// A zero total is skipped to avoid dividing by zero. The product is taken in long, so
			// 512 of 2048 bytes gives 51200 / 2048 = 25.
			if (count != 0) {
				ChatShowBigImageActivity.this.progress = (int) (now * 100L / count);
			}
		}

	};
	private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
		@Override
		public void onEvent(IMMessage message) {
			// With no message extra, every status event is ignored.
			if (ChatShowBigImageActivity.this.message == null
					|| !ChatShowBigImageActivity.this.message.getUuid().equals(message.getUuid())) {
				return;
			}
			switch (message.getAttachStatus()) {
				case transferred:
					//大图下载完成之后，显示这张大图，解码失败时显示缺省图片
					runOnUiThread(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							//先把原地址下面的temp_文件名字修改成localpath
							File fromFile = new File(localFilePath);
							// The download is expected under a temp_ name next to localFilePath,
							// for example dir/temp_pic.jpg for dir/pic.jpg, and is renamed to the
							// final name before decoding.
							String tempFilePath = fromFile.getParent() + "/temp_"
									+ fromFile.getName();
							File toFile = new File(tempFilePath);
							toFile.renameTo(new File(localFilePath));

							//获取屏幕尺寸
							DisplayMetrics metrics = new DisplayMetrics();
							ChatShowBigImageActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int width = metrics.widthPixels;
							int height = metrics.heightPixels;
							bitmap = BitmapFactory.decodeFile(localFilePath);
							//将加载完以后的图片显示到屏幕上
							if (bitmap == null) {
								image.setImageResource(default_res);
							} else {
								image.setImageBitmap(bitmap);
								ImageCacheUtils.getInstance().put(uri.getPath(), bitmap);
								isDownloaded = true;
							}
							// 隐藏对话框
							if (!ChatShowBigImageActivity.this.isFinishing()) {
								if (pd != null) {
									pd.dismiss();
								}
							}
						}
					});

					break;
				case transferring:
					final String str1 = getResources().getString(R.string.download_the_pictures_new);
					runOnUiThread(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							// 更新对话框中的下载进度
							if (!ChatShowBigImageActivity.this.isFinishing()) {
								// The text shows the last percentage stored by AttachmenStatus,
								// for example the download string followed by 25%.
								pd.setMessage(str1 + progress + "%");
							}
						}
					});
					break;
				case fail:
					//下载失败时删除本地的临时文件，并显示缺省图片
					File fromFile = new File(localFilePath);
					String tempFilePath = fromFile.getParent() + "/temp_"
							+ fromFile.getName();
					File toFile = new File(tempFilePath);
					if (toFile.exists() && toFile.isFile()) {
						toFile.delete();
					}
					runOnUiThread(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							// The default image is set only while the activity is neither
							// finishing nor destroyed.
							if (!ChatShowBigImageActivity.this.isFinishing() && !ChatShowBigImageActivity.this.isDestroyed()) {
								image.setImageResource(default_res);
							}
						}
					});
					break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// The progress observer is registered on each resume and removed only in onDestroy.
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(AttachmenStatus,true);
	}

	@Override
	public void onBackPressed() {
		// Without a finished download no result is set, so the caller receives the default
		// cancelled result.
		if (isDownloaded) {
			// 如果有下载原图，返回时下载标志
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the static reference if it still points at this activity, so a newer
		// screen's reference is kept.
		if (instance == this)
			instance = null;
		NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver,false);
		NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(AttachmenStatus,false);
	}
}
