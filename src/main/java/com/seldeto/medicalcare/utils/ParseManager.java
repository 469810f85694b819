/*
 * Serves user profiles from the local database and stores the current user's avatar as a file.
 * Profile lookups run synchronously and call the callback before returning, despite the async
 * names. onInit must run before uploadParseAvatar, which needs the application context that onInit
 * saves.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.netease.nimlib.sdk.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料的读取与头像保存。资料来自本地账号和联系人数据（由服务器同步而来），
 * 头像保存在应用文件目录，返回其文件地址。
 */
public class ParseManager {
	private static ParseManager instance;
	private Context appContext;

	public static synchronized ParseManager getInstance() {
		if (instance == null) {
			instance = new ParseManager();
		}
		return instance;
	}

	public void onInit(Context context) {
		appContext = context.getApplicationContext();
	}

	public void getContactInfos(List<String> usernames, ValueCallBack<List<Account>> callback) {
		List<Account> accounts = new ArrayList<Account>();
		// Usernames with no contact row are skipped, so the list can be shorter than the input or
		// empty.
		for (String username : usernames) {
			Account account = DBManager.getInstance().getContactById(username);
			if (account != null) {
				accounts.add(account);
			}
		}
		callback.onSuccess(accounts);
	}

	public void asyncGetCurrentUserInfo(RequestCallback<Account> callback) {
		asyncGetUserInfo(HtkHelper.getInstance().getCurrentUsernID(), callback);
	}

	public void asyncGetUserInfo(String username, RequestCallback<Account> callback) {
		Account account = DBManager.getInstance().getContactById(username);
		// Contacts take priority, and the account table is tried next; the callback receives null
		// when neither holds the user.
		callback.onSuccess(account != null ? account : DBManager.getInstance().getAccountById(username));
	}

	/**
	 * 保存头像图片，返回其地址；失败时返回null
	 */
	public String uploadParseAvatar(byte[] data) {
		// There is one file per user id, so each save overwrites that user's previous avatar.
		File file = new File(appContext.getFilesDir(), "avatar_" + HtkHelper.getInstance().getCurrentUsernID() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			out.close();
			return file.toURI().toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
