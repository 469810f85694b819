/*
 * Checks the server for a newer app version and, if there is one, offers to download it.
 * checkUpdate fetches an AppInfo and stores it in appInfo. It then compares the server's version
 * string with the installed versionName through VersionComparison and getValue, and records the
 * result in HtkHelper's newest-version flag. Finally it either shows the update dialog or, on
 * request, toasts that the app is current. The dialog's update button reads appInfo's URL and
 * name, so showNoticeDialog relies on appInfo having been set by the callback first.
 */
package com.seldeto.medicalcare.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.AppInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.service.ApkDownLoadService;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressWarnings("deprecation")
public class VersionUpdate {
	private Context mContext;

	private AppInfo appInfo;

	private Dialog dialog;

	public VersionUpdate(Context context) {
		mContext = context;
	}

	/*
	 * 检测更新
	 */
	public void checkUpdate(final boolean isNews) {
		final RequestParams params = new RequestParams();

		// Only the single-object onSuccess acts on the result; the list variant does nothing, and
		// the message and error variants just print.
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ANDROIDAPPVSERSION, new ObjectCallBack<AppInfo>() {

			@Override
			public void onSuccess(AppInfo info) {
				appInfo = info;

				// Only a result of exactly 1 (server version newer) opens the dialog; equal (0),
				// older (-1) and empty version strings all mark the app as current.
				if (Integer.valueOf(VersionComparison(appInfo.getVersion())) == 1) {
					HtkHelper.getInstance().setAppVersionIsNews(false);
					showNoticeDialog();
				} else {
					HtkHelper.getInstance().setAppVersionIsNews(true);
					// When isNews is true the user is told the app is already current; otherwise
					// the check stays silent.
					if (isNews) {
						ToastUtil.show(mContext, R.string.comm_version_isnews);
					}

				}
			}

			@Override
			public void onSuccess(List<AppInfo> result) {
			}

			@Override
			public void onSuccessMsg(String msg) {
				System.out.println(msg);
			}

			@Override
			public void onError(int code, String msg) {
				System.out.println(msg);
			}
		});

	}

	/*
	 * 获取当前程序的版本号
	 */
	public static String getVersion(Context context) {

		String versions = null;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取当前应用的版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(HtkHelper.getInstance().getAppContext()
					.getPackageName(), 0);
			versions = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "1.0.0" so VersionComparison still has a value to compare.
			versions = "1.0.0";
			e.printStackTrace();
		}
		return versions;
	}

	// "0.7.1","0.7.0"
	public static int VersionComparison(String versionNet) {
		// Returns 1 if the server version is newer than the installed one, 0 if equal, and -1 if
		// older or if either string is null or empty.
		String versionLocal = getVersion(HtkHelper.getInstance().getAppContext());

		if (versionNet == null || versionNet.length() == 0 || versionLocal == null || versionLocal.length() == 0)
			return -1;

		// 当前解析位置
		int pos1 = 0;
		int pos2 = 0;
		// 当前版本号段
		int cur1 = 0;
		int cur2 = 0;

		// Each pass parses one dot-separated segment from both strings and moves each position
		// past its dot; for "0.7.1" against "0.7.0", 0=0 and 7=7, then 1>0 returns 1.
		while (pos1 < versionNet.length() && pos2 < versionLocal.length()) {
			int[] ret1 = getValue(versionNet, pos1);
			int[] ret2 = getValue(versionLocal, pos2);
			cur1 = ret1[0];
			cur2 = ret2[0];
			pos1 = ret1[1] + 1;
			pos2 = ret2[1] + 1;
			if (cur1 < cur2)
				return -1;
			else if (cur1 > cur2)
				return 1;
		}

		// If every compared segment matched, the longer string wins: "1.2.1" against "1.2" leaves
		// pos1=4 below length 5 and returns 1, while the reverse returns -1.
		if (pos1 >= versionNet.length() && pos2 >= versionLocal.length())
			return 0;
		else if (pos1 < versionNet.length())
			return 1;
		else
			return -1;
	}

	public static int[] getValue(String version, int pos) {
		// ret[0] is the segment's numeric value and ret[1] is the index of the ending dot, or the
		// string length; an empty or non-numeric segment such as in "1..2" makes parseInt throw
		// NumberFormatException.
		int[] ret = new int[2];
		StringBuilder sb = new StringBuilder();
		while (pos < version.length() && version.charAt(pos) != '.') {
			sb.append(version.charAt(pos));
			pos++;
		}
		ret[0] = Integer.parseInt(sb.toString());
		ret[1] = pos;
		return ret;

	}

	/*
	 * 以下为自定义更新提示对话框
	 */
	private void showNoticeDialog() {

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_comm, null);

		dialog = new AlertDialog.Builder(mContext).create();
		// The custom layout replaces the window content after show(), because AlertDialog installs
		// its own content when it is first shown.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().setContentView(layout);

		Button cancel_dialog = (Button) layout.findViewById(R.id.dialog_cancel);
		Button ok_dialog = (Button) layout.findViewById(R.id.dialog_ok);
		Button ok_dialog_one = (Button) layout.findViewById(R.id.dialog_ok_one);

		// The shared dialog layout also has a single-button variant; hiding it leaves the
		// later/update pair.
		ok_dialog_one.setVisibility(View.GONE);

		TextView title_text = (TextView) layout.findViewById(R.id.dialog_text);
		TextView about_text = (TextView) layout.findViewById(R.id.dialog_text_about);
		title_text.setText(R.string.soft_update_title);
		about_text.setText(R.string.soft_update_info);
		cancel_dialog.setText(R.string.soft_update_later);
		ok_dialog.setText(R.string.soft_update_updatebtn);

		cancel_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Postponing keeps the flag false, so the app is still marked as not on the newest
				// version.
				HtkHelper.getInstance().setAppVersionIsNews(false);
				dialog.dismiss();

			};
		});
		ok_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在后台服务中下载新版本 apk
				Intent intent = new Intent(mContext, ApkDownLoadService.class).putExtra("url", appInfo.getUrl())
						.putExtra("name", appInfo.getAppName());

				mContext.startService(intent);
				ToastUtil.show(mContext, mContext.getString(R.string.soft_updating_inback));
				dialog.dismiss();
			};
		});
	}

}
