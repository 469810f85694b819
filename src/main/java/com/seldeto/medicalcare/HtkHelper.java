/*
 * Process-wide singleton that init must set up once with a Context before other calls use
 * appContext, the notifier or the profile manager. The current user's identity lives in
 * PreferenceManager, while the user's Account and the contact map are lazily cached from DBManager
 * and set to null when the user id changes or contacts are re-synced, so the next getter reloads
 * them. Server syncs first fetch a token through withToken, then write results to the local
 * database, reset caches, and announce completion to DataSyncListeners and by local broadcast.
 * logout ends the cloud session, clears caches and sync flags, and erases the stored identity.
 */
package com.seldeto.medicalcare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncGroup;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.DbOpenHelper;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatContactMedicalCustom;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.impl.MyContactListener;
import com.seldeto.medicalcare.service.impl.MyGroupChangeListener;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.UserProfileManager;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 全局单例：当前用户的身份与角色、联系人缓存与同步、登录登出、网易云信的监听注册。
 */
public class HtkHelper {

	/**
	 * 数据同步监听
	 */
	public interface DataSyncListener {
		/**
		 * Receives true after a successful contact sync or a message-only reply, and false when
		 * the token or the request fails.
		 */
		void onSyncComplete(boolean success);
	}

	/**
	 * 新消息提醒：按设置响铃和振动
	 */
	public class Notifier {
		/**
		 * Returns early only when the application exists and both ringing and vibration are off;
		 * if the application instance is null, both sound and a 200 ms vibration are tried.
		 * Exceptions are printed and swallowed, so a failing alert does not reach the caller.
		 */
		public void playRing(int resId) {
			HtkApplication app = HtkApplication.getInstance();
			if (app != null && !app.isRinging && !app.isShake) {
				return;
			}
			try {
				if (app == null || app.isRinging) {
					MediaPlayer player = MediaPlayer.create(appContext, resId);
					if (player != null) {
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Each call creates its own MediaPlayer, so the player is released
								// here once playback ends.
								mp.release();
							}
						});
						player.start();
					}
				}
				if (app == null || app.isShake) {
					Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null) {
						vibrator.vibrate(200);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static HtkHelper instance;

	private Context appContext;

	private UserProfileManager userProManager;

	private Notifier notifier;

	/**
	 * Keyed by account id; null means not loaded, and getContactList rebuilds it from the database
	 * on its next use.
	 */
	private Map<String, Account> contactList;

	/**
	 * The current user's cached Account; it is reset to null when the id or the stored profile
	 * changes, so getCurrentUserInfo rereads it.
	 */
	private Account currentUser;

	private List<DataSyncListener> syncContactsListeners = new ArrayList<DataSyncListener>();

	/**
	 * Keeps asyncFindContactsMedicalFromServer from starting a second sync; it is cleared on token
	 * failure, on success, on a message-only reply and on error.
	 */
	private boolean isSyncingContactsWithServer = false;

	/**
	 * The most recently pushed activity is at index 0.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private int isNotPatient;

	public boolean isVoiceCalling;

	private MyContactListener contactListener;

	private MyGroupChangeListener groupChangeListener;

	private HtkHelper() {
	}

	/**
	 * synchronized makes concurrent first calls create a single instance.
	 */
	public synchronized static HtkHelper getInstance() {
		if (instance == null) {
			instance = new HtkHelper();
		}
		return instance;
	}

	/**
	 * 在 HtkApplication.onCreate 中调用一次
	 */
	public void init(Context context) {
		// Falls back to the given context if it has no application context; the application
		// context lives as long as the process, so no Activity is kept by the singleton.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		notifier = new Notifier();
		userProManager = new UserProfileManager();
		userProManager.init(appContext);
		contactListener = new MyContactListener();
		groupChangeListener = new MyGroupChangeListener();
		NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(contactListener, true);
		groupChangeListener.observeTeamUpdate(null, true);
		groupChangeListener.observeTeamRemove(null, true);
		// onlineStatusObserver is a field initializer, so it is already set when init runs.
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
	}

	/**
	 * 被踢下线或帐号被禁用时，带上 MainActivity 读取的 extra 打开它
	 */
	private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
		@Override
		public void onEvent(StatusCode code) {
			String extra = null;
			// Only a kick-out by the server or by another client maps to "conflict", and FORBIDDEN
			// maps to "account_removed"; other status codes leave extra null and are ignored.
			if (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT) {
				extra = "conflict";
			} else if (code == StatusCode.FORBIDDEN) {
				extra = "account_removed";
			}
			// Events also go ignored when no user id is stored, for example after logout has
			// cleared it.
			if (extra == null || !isLoggedIn()) {
				return;
			}
			Intent intent = new Intent(appContext, MainActivity.class);
			// NEW_TASK is required because appContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(extra, true);
			appContext.startActivity(intent);
		}
	};

	public Context getAppContext() {
		return appContext;
	}

	public LocalBroadcastManager getBroadcastManager() {
		return LocalBroadcastManager.getInstance(appContext);
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public UserProfileManager getUserProfileManager() {
		return userProManager;
	}

	// ---------------- 当前用户 ----------------

	public boolean isLoggedIn() {
		// Logged in means the stored id is non-empty; null and "" both count as logged out.
		return !TextUtils.isEmpty(getCurrentUsernID());
	}

	public String getCurrentUsernID() {
		return PreferenceManager.getInstance().getCurrentUserID();
	}

	public void setCurrentUserID(String id) {
		PreferenceManager.getInstance().setCurrentUserID(id);
		// Both caches are dropped so the next reads load the new user's data.
		currentUser = null;
		contactList = null;
	}

	public String getCurrentUserIds() {
		return PreferenceManager.getInstance().getCurrentUserIds();
	}

	public void setCurrentUserIds(String ids) {
		PreferenceManager.getInstance().setCurrentUserIds(ids);
	}

	public String getCurrentUserPhone() {
		return PreferenceManager.getInstance().getCurrentUserPhone();
	}

	/**
	 * 当前用户的本地资料，本地没有时由 UserProfileManager 生成
	 */
	public Account getCurrentUserInfo() {
		// The database is asked only while logged in and nothing is cached. If it finds nothing,
		// the profile manager's account is returned but not cached, so the database is asked again
		// on the next call.
		if (currentUser == null && isLoggedIn()) {
			currentUser = DBManager.getInstance().getAccountById(getCurrentUsernID());
		}
		return currentUser != null ? currentUser : userProManager.getCurrentUserInfo();
	}

	public void updateCurrentUserInfo(String id, ContentValues values) {
		DBManager.getInstance().updateAccount(id, values);
		currentUser = null;
	}

	private int getCurrentUserType() {
		if (!isLoggedIn()) {
			// -1 stands for not logged in, no account, or no type, and it matches none of
			// isPatient (0), isDoctor (1) or isDocAgent (2).
			return -1;
		}
		Account account = getCurrentUserInfo();
		Integer type = account != null ? account.getType() : null;
		return type != null ? type : -1;
	}

	public boolean isPatient() {
		return getCurrentUserType() == 0;
	}

	public boolean isDoctor() {
		return getCurrentUserType() == 1;
	}

	public boolean isDocAgent() {
		return getCurrentUserType() == 2;
	}

	public int getIsNotPatient() {
		return isNotPatient;
	}

	public void setIsNotPatient(int isNotPatient) {
		this.isNotPatient = isNotPatient;
	}

	/**
	 * 聊天对象类型：0 患者与患者，1 医生与患者，2 患者与医生，3 医生与医生，4 经纪人参与
	 */
	public int getChatObjectType(String userId) {
		// Looks in the memory cache first, then the database; an unknown contact or one without a
		// type counts as type 0.
		Account contact = getContactMsg(userId);
		if (contact == null && isLoggedIn() && userId != null) {
			contact = DBManager.getInstance().getContactById(userId);
		}
		Integer type = contact != null ? contact.getType() : null;
		int other = type != null ? type : 0;
		// An agent on either side wins: a doctor chatting with a contact of type 2 gets 4, not 3.
		if (isDocAgent() || other == 2) {
			return 4;
		}
		// Example: a doctor with a contact of type 1 gives 3, and with type 0 gives 1; any other
		// user, including -1, gives 2 with a doctor contact and 0 otherwise.
		if (isDoctor()) {
			return other == 1 ? 3 : 1;
		}
		return other == 1 ? 2 : 0;
	}

	// ---------------- 版本 ----------------

	public boolean getAppVersionIsNews() {
		return PreferenceManager.getInstance().getAppVersionIsNews();
	}

	public void setAppVersionIsNews(boolean value) {
		PreferenceManager.getInstance().setAppVersionIsNews(value);
	}

	public String getAppUpdateVersion() {
		return PreferenceManager.getInstance().getAppUpdateVersion();
	}

	public void setAppUpgradeVersion(String version) {
		PreferenceManager.getInstance().setAppUpdateVersion(version);
	}

	public String getAppUpgradeContent() {
		return PreferenceManager.getAppUpgradeContent();
	}

	public void setAppUpgradeContent(String content) {
		PreferenceManager.setAppUpgradeContent(content);
	}

	// ---------------- Activity 栈 ----------------

	public void pushActivity(Activity activity) {
		// contains uses equals, so an activity is stored once, however often it is pushed.
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	// ---------------- 联系人 ----------------

	/**
	 * 内存中的联系人缓存，首次使用时从本地库读取
	 */
	public Map<String, Account> getContactList() {
		// When logged out, an empty map is cached, and it stays until setCurrentUserID, a
		// successful contact sync or logoutClear resets it.
		if (contactList == null) {
			contactList = new Hashtable<String, Account>();
			if (isLoggedIn()) {
				for (Account account : DBManager.getInstance().getContactList()) {
					contactList.put(account.getId(), account);
				}
			}
		}
		return contactList;
	}

	/**
	 * relationtype 为 type 的联系人：0 医疗关系，1 我关注的，2 关注我的，3 互相关注
	 */
	public Map<String, Account> getContactFriendList(int type) {
		// A fresh map is built on each call, so changes to it leave the cache untouched.
		Map<String, Account> map = new Hashtable<String, Account>();
		for (Account account : getContactList().values()) {
			if (relationOf(account) == type) {
				map.put(account.getId(), account);
			}
		}
		return map;
	}

	public boolean isMyAndYourContactMedicalFriend(String userId, int type) {
		Account account = userId == null ? null : getContactList().get(userId);
		return account != null && relationOf(account) == type;
	}

	private static int relationOf(Account account) {
		// A missing relation type maps to -1, which equals none of 0 to 3, so such contacts appear
		// in no friend list.
		Integer relation = account.getRelationtype();
		return relation != null ? relation : -1;
	}

	public Account getContactMsg(String userId) {
		return userId == null ? null : getContactList().get(userId);
	}

	public Account getContactById(String userId) {
		// Reads the database directly; the cache is neither used nor filled.
		return DBManager.getInstance().getContactById(userId);
	}

	/**
	 * keepRelation 为 1 时只更新资料，保留本地已有的关系类型
	 */
	public void saveContact(Account account, int keepRelation) {
		if (account == null || account.getId() == null) {
			return;
		}
		Account old = getContactList().get(account.getId());
		// Example: if the cached entry has relation 3 and keepRelation is 1, the incoming account
		// gets 3 before saving; with keepRelation 0, or an old relation of -1, the incoming
		// relation type is kept as it is.
		if (keepRelation == 1 && old != null && relationOf(old) >= 0) {
			account.setRelationtype(relationOf(old));
		}
		getContactList().put(account.getId(), account);
		// Writes to both the cache and the database so the two agree without a reload.
		DBManager.getInstance().saveContact(account);
	}

	public void deleteContact(Account account) {
		if (account == null || account.getId() == null) {
			return;
		}
		getContactList().remove(account.getId());
		DBManager.getInstance().deleteContact(account.getId());
	}

	public void updateRemarkName(String userId, String remarkName) {
		ContentValues values = new ContentValues();
		values.put("remarkname", remarkName);
		DBManager.getInstance().updateContact(userId, values);
		// Rereads the row so the cache gets the database's full updated account; if the contact
		// has no row, the cache is left as it was.
		Account account = DBManager.getInstance().getContactById(userId);
		if (account != null) {
			getContactList().put(userId, account);
		}
	}

	/**
	 * 保存好友申请并提醒
	 */
	public void notifyNewIviteMessage(Chat_GRQ grq) {
		DBManager.getInstance().saveGRQ(grq);
		getNotifier().playRing(R.raw.msg);
	}

	public void addSyncContactListener(DataSyncListener listener) {
		// Null and duplicate listeners are ignored, so each listener is told once per sync.
		if (listener != null && !syncContactsListeners.contains(listener)) {
			syncContactsListeners.add(listener);
		}
	}

	public void removeSyncContactListener(DataSyncListener listener) {
		syncContactsListeners.remove(listener);
	}

	public boolean isContactsSyncedWithServer() {
		return PreferenceManager.getInstance().isContactSynced();
	}

	public boolean isSyncingContactsWithServer() {
		return isSyncingContactsWithServer;
	}

	private void notifyContactsSyncListener(boolean success) {
		// Iterates over a copy, so a listener may remove itself inside onSyncComplete without a
		// ConcurrentModificationException.
		for (DataSyncListener listener : new ArrayList<DataSyncListener>(syncContactsListeners)) {
			listener.onSyncComplete(success);
		}
	}

	/**
	 * 取到令牌后执行 run(token)，取不到时执行 failed()
	 */
	private abstract class TokenJob {
		abstract void run(String token);

		void failed() {
		}
	}

	private void withToken(final TokenJob job) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo info) {
				job.run(info.getToken());
			}

			@Override
			public void onError(int code, String msg) {
				// Both onError variants lead to failed.
				job.failed();
			}

			@Override
			public void onError(String msg) {
				job.failed();
			}
		});
	}

	/**
	 * 从服务器同步关注、被关注、互相关注的联系人
	 */
	public void asyncFindContactsMedicalFromServer() {
		// Returns without notifying listeners when a sync is already running or no user is logged
		// in.
		if (isSyncingContactsWithServer || !isLoggedIn()) {
			return;
		}
		// Set before the asynchronous token request, so a second call made in the meantime returns
		// early.
		isSyncingContactsWithServer = true;
		withToken(new TokenJob() {
			@Override
			void failed() {
				isSyncingContactsWithServer = false;
				notifyContactsSyncListener(false);
			}

			@Override
			void run(String token) {
				RequestParams params = new RequestParams();
				params.put("currentuserid", getCurrentUsernID());
				params.put("token", token);
				new GetDataFromServer().getSingle(params, UrlManager.FIND_ALL_CHATCONTACTLIST_BY_CURRENTUSERID, new ObjectCallBack<ChatContactMedicalCustom>() {
					@Override
					public void onSuccess(ChatContactMedicalCustom custom) {
						List<Account> all = new ArrayList<Account>();
						addWithRelation(all, custom.getSelfConcernUserList(), 1);
						addWithRelation(all, custom.getOthersConcernUserList(), 2);
						addWithRelation(all, custom.getEachotherConcernUserList(), 3);
						DBManager.getInstance().saveContactList(all);
						// The cache is dropped after saving so the next getContactList reloads it
						// with these relation types; listeners and the action_contact_changed
						// broadcast come only after the state is updated.
						contactList = null;
						PreferenceManager.getInstance().setContactSynced(true);
						isSyncingContactsWithServer = false;
						notifyContactsSyncListener(true);
						getBroadcastManager().sendBroadcast(new Intent("action_contact_changed"));
					}

					@Override
					public void onSuccess(List<ChatContactMedicalCustom> list) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						// A message-only reply counts as success, but it saves nothing and keeps
						// the current cache.
						isSyncingContactsWithServer = false;
						notifyContactsSyncListener(true);
					}

					@Override
					public void onError(int code, String msg) {
						isSyncingContactsWithServer = false;
						notifyContactsSyncListener(false);
					}
				});
			}
		});
	}

	/**
	 * Sets the relation type on the given accounts themselves; a null list adds nothing.
	 */
	private void addWithRelation(List<Account> all, List<Account> list, int relation) {
		if (list == null) {
			return;
		}
		for (Account account : list) {
			account.setRelationtype(relation);
			all.add(account);
		}
	}

	public void asyncFetchGroupsFromServer() {
		withToken(new TokenJob() {
			@Override
			void run(String token) {
				new AsyncGroup(appContext).asyncGroupData(token, new ValueCallBack<List<ChatGroupCustom>>() {
					@Override
					public void onSuccess(List<ChatGroupCustom> groups) {
						// Only success marks groups as synced and broadcasts; token and request
						// errors are dropped, leaving the flag as it was.
						PreferenceManager.getInstance().setGroupsSynced(true);
						getBroadcastManager().sendBroadcast(new Intent("action_group_changed"));
					}

					@Override
					public void onError(int code, String msg) {
					}

					@Override
					public void onError(String msg) {
					}
				});
			}
		});
	}

	/**
	 * 同步当前用户的健康记录到本地
	 */
	public void asyncFindHealthLog() {
		withToken(new TokenJob() {
			@Override
			void run(String token) {
				RequestParams params = new RequestParams();
				// Asks for the first page of 10 records of the current user; only a list reply is
				// saved.
				params.put("patientid", getCurrentUsernID());
				params.put("page", "1");
				params.put("row", "10");
				params.put("token", token);
				new GetDataFromServer().getList(params, UrlManager.FIND_HEALTHLOG_LIST_BY_PATIENTID, new ObjectCallBack<PatientHealthlogCustom>() {
					@Override
					public void onSuccess(PatientHealthlogCustom log) {
					}

					@Override
					public void onSuccess(List<PatientHealthlogCustom> list) {
						DBManager.getInstance().saveHealthyRecordList(list);
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onError(int code, String msg) {
					}
				});
			}
		});
	}

	// ---------------- 登出 ----------------

	/**
	 * 退出网易云信并清除当前用户
	 */
	public void logout() {
		// Order: the cloud session ends first, then caches are cleared and the database is closed,
		// and last the token and ids are erased, after which isLoggedIn is false and online-status
		// events are ignored.
		NIMClient.getService(AuthService.class).logout();
		logoutClear();
		PreferenceManager.getInstance().setToken(null);
		setCurrentUserIds(null);
		setCurrentUserID(null);
	}

	/**
	 * 清除内存缓存与同步标记，关闭当前用户的数据库
	 */
	public void logoutClear() {
		// Does not clear the stored user id or token, so after this call alone isLoggedIn still
		// reports the user as logged in.
		contactList = null;
		currentUser = null;
		isSyncingContactsWithServer = false;
		userProManager.reset();
		PreferenceManager.getInstance().setContactSynced(false);
		PreferenceManager.getInstance().setGroupsSynced(false);
		DbOpenHelper.getInstance(appContext).closeDB();
	}
}
