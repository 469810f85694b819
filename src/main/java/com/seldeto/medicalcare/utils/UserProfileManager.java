/*
 * Keeps the current user's Account, built from the NIMClient account name plus the nickname and
 * avatar held by PreferenceManager, and forwards contact-info, user-info and avatar-upload calls
 * to ParseManager. init must run first, since it creates the listener list that the add, remove
 * and notify methods use. The nickname and avatar setters update the cached Account and the
 * preferences together.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserProfileManager {
	private Account currentUser;
	protected Context appContext = null;
	private boolean sdkInited = false;
	private boolean isSyncingContactInfosWithServer = false;

	/**
	 * Runs once; later calls return true without touching ParseManager or the listener list.
	 */
	public synchronized boolean init(Context context) {
		if (sdkInited) {
			return true;
		}
		ParseManager.getInstance().onInit(context);

		syncContactInfosListeners = new ArrayList<>();

		sdkInited = true;
		return true;
	}
	private List<HtkHelper.DataSyncListener> syncContactInfosListeners;

	public void addSyncContactInfoListener(HtkHelper.DataSyncListener listener) {
		if (listener == null) {
			return;
		}
		// Duplicate listeners are ignored, so each is notified once per
		// notifyContactInfosSyncListener call.
		if (!syncContactInfosListeners.contains(listener)) {
			syncContactInfosListeners.add(listener);
		}
	}

	public void removeSyncContactInfoListener(HtkHelper.DataSyncListener listener) {
		if (listener == null) {
			return;
		}
		if (syncContactInfosListeners.contains(listener)) {
			syncContactInfosListeners.remove(listener);
		}
	}

	public void asyncFetchContactInfosFromServer(List<String> usernames,final  RequestCallback<List<Account>> callback) {
		// While a fetch is running, a new request returns at once and its callback is never
		// called.
		if (isSyncingContactInfosWithServer) {
			return;
		}
		isSyncingContactInfosWithServer = true;

		ParseManager.getInstance().getContactInfos(usernames, new ValueCallBack<List<Account>>() {

			@Override
			public void onSuccess(List<Account> uList) {
				isSyncingContactInfosWithServer = false;
				// in case it is logged out
				if (!HtkHelper.getInstance().isLoggedIn()) {
					return;
				}
				if (callback != null) {
					callback.onSuccess(uList);
				}
			}

			@Override
			public void onError(int errCode, String errMsg) {
				isSyncingContactInfosWithServer = false;
				// Only the error code reaches the callback; the message is dropped.
				if (callback != null) {
					callback.onFailed(errCode);
				}
			}

			@Override
			public void onError(String msg) {
			}
		});
	}

	public void notifyContactInfosSyncListener(boolean success) {
		for (HtkHelper.DataSyncListener listener : syncContactInfosListeners) {
			listener.onSyncComplete(success);
		}
	}

	public boolean isSyncingContactInfoWithServer() {
		return isSyncingContactInfosWithServer;
	}

	public synchronized void reset() {
		// Clears the fetch flag and the cached Account along with the stored user info, so the
		// next getCurrentUserInfo rebuilds from fresh preferences.
		isSyncingContactInfosWithServer = false;
		currentUser = null;
		PreferenceManager.getInstance().removeCurrentUserInfo();
	}

	public synchronized Account getCurrentUserInfo() {
		// Built lazily on first access, then reused until reset.
		if (currentUser == null) {
			RequestParams params = new RequestParams();
			params.put("id",HtkHelper.getInstance().getCurrentUsernID());
			String username = NIMClient.getService(UserInfo.class).getAccount();
			currentUser = new Account(username);
			String nickname = getCurrentUserNick();
			// Falls back to the account name when no nickname is stored.
			currentUser.setNickname((nickname != null) ? nickname : username);
			currentUser.setShrinkavatar(getCurrentUserAvatar());

		}
		return currentUser;
	}

	public String uploadUserAvatar(byte[] data) {
		 String avatar = ParseManager.getInstance().uploadParseAvatar(data);
		// A null result leaves the stored avatar unchanged.
		if (avatar != null) {
			setCurrentUserAvatar(avatar);
		}
		return avatar;
	}

	public void asyncGetCurrentUserInfo() {
		ParseManager.getInstance().asyncGetCurrentUserInfo(new RequestCallback<Account>() {
			@Override
			public void onSuccess(Account user) {
				// A null account leaves nickname and avatar untouched.
				if (user != null) {
					setCurrentUserNick(user.getNickname());
					setCurrentUserAvatar(user.getShrinkavatar());
				}
			}
			@Override
			public void onFailed(int code) {

			}

			@Override
			public void onException(Throwable exception) {

			}
		});

	}

	/**
	 * asynchronously fetch a user's info
	 */
	public void asyncGetUserInfo(String username, RequestCallback<Account> callback) {
		ParseManager.getInstance().asyncGetUserInfo(username,callback);
	}

	private void setCurrentUserNick(String nick) {
		// getCurrentUserInfo may build the Account first, so the new nickname lands on a live
		// object before it is persisted.
		getCurrentUserInfo().setNickname(nick);
		PreferenceManager.getInstance().setCurrentUserNick(nick);
	}

	private void setCurrentUserAvatar(String avatar) {
		getCurrentUserInfo().setShrinkavatar(avatar);
		PreferenceManager.getInstance().setCurrentUserAvatar(avatar);
	}

	private String getCurrentUserNick() {
		return PreferenceManager.getInstance().getCurrentUserNick();
	}

	private String getCurrentUserAvatar() {
		return PreferenceManager.getInstance().getCurrentUserAvatar();
	}
}
