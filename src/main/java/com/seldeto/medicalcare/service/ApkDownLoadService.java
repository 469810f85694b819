/*
 * Downloads an update package in the background into the app's files directory as update.apk,
 * showing percent progress in a low-importance notification. When it finishes, it removes the
 * notification and opens the system installer on the file. Requests run one at a time on the
 * IntentService worker thread, and each download overwrites the previous file.
 */
package com.seldeto.medicalcare.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本apk(extras: url、name)到应用文件目录，通知栏显示进度，下载完成后打开安装界面
 */
public class ApkDownLoadService extends IntentService {
	private static final String CHANNEL_ID = "apk_download";
	private static final int NOTIFY_ID = 1001;

	public ApkDownLoadService() {
		super("ApkDownLoadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String name = intent.getStringExtra("name");
		if (url == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels only exist from API 26 on, so older versions skip creating one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(name).setOngoing(true);
		File apk = new File(getFilesDir(), "update.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int count = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				// Long math keeps count * 100 from overflowing; for example, 3,000,000 of
				// 12,000,000 bytes gives 25. With an unknown length (total -1) the value stays 0
				// and the bar is indeterminate.
				int percent = total > 0 ? (int) (count * 100L / total) : 0;
				// Notifying only when the whole percent changes keeps updates to about 101, rather
				// than one per 8 KB buffer.
				if (percent != lastPercent) {
					lastPercent = percent;
					manager.notify(NOTIFY_ID, builder.setProgress(100, percent, total <= 0)
							.setContentText("正在下载 " + percent + "%").build());
				}
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the notification becomes a dismissible error and the installer is not
			// opened.
			manager.notify(NOTIFY_ID, builder.setOngoing(false).setProgress(0, 0, false)
					.setSmallIcon(android.R.drawable.stat_notify_error).setContentText("下载失败").build());
			return;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		manager.cancel(NOTIFY_ID);
		apk.setReadable(true, false);
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
}
