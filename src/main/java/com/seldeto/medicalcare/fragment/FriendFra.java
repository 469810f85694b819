/*
 * Shows the current user's contacts, with a header whose entries depend on the user's role, and
 * keeps the list current through broadcasts and two sync listeners. Doctors and agents get group,
 * follow-me and notice entries; other users get a friend-application entry with an unread badge. A
 * long-press opens a delete dialog. Deleting first fetches a token, passes it through mHandler as
 * message 0 to deleteContact, then posts to a role-dependent endpoint and, on success, clears
 * local records, chat history and the recent session. The receiver registered in onCreate and the
 * listeners added in setUpView are released in onDestroy.
 */
package com.seldeto.medicalcare.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactFollowmeItemActivity;
import com.seldeto.medicalcare.activity.ContactGroupsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.Contact_NewFriendsMsgActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.base.BaseContactListFra;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.Types;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ContactItemView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

/**
 * 好友页面(显示通讯录好友列表)
 * 
 */
public class FriendFra extends BaseContactListFra {
	private static final String TAG = "FriendFra";
	private ContactSyncListener contactSyncListener;
	private ContactInfoSyncListener contactInfoSyncListener;
	private View loadingView;
	private Account ac;
	/**
	 * Shown when a delete starts and dismissed on server success, server error, token failure or a
	 * synchronous exception from findToken.
	 */
	private ProgressDialogUtils progress;
	private ContactItemView followme_item;
	private ContactItemView mynotice_item;
	private ContactItemView applicationItem;
	/**
	 * Dividers under the header entries, made visible together with their entries according to
	 * role.
	 */
	private View v_barFollowmeItem,v_barGroupItem,v_barApplicationItem;
	/**
	 * Both refresh actions rebuild the whole list; "remark" calls the inherited refreshLi instead.
	 * The two checks are independent, but no action matches both.
	 */
	public BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (act.equals("action.refreshfriendsapply")
					|| act.equals("refreFri")) {
				refresh();
			}
			
			if (intent.getAction().equals("remark")) {
				refreshLi();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the hosting activity; onDestroy unregisters it, so each creation must be
		// paired with a destroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshfriendsapply");
		intentFilter.addAction("refreFri");
		intentFilter.addAction("remark");
		
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		
	}

	@Override
	protected void initView() {
		// initHeaderView must run before the role check below, because that check uses the header
		// fields it assigns.
		super.initView();
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.contacts_header, null);
		progress = new ProgressDialogUtils(getActivity());
		ac = new AccountDao(getActivity()).getAccountById(HtkHelper.getInstance()
				.getCurrentUsernID());
		initHeaderView(headerView);
		listView.addHeaderView(headerView);
		loadingView = LayoutInflater.from(getActivity()).inflate(
				R.layout.em_loading_data, null);
		// Its visibility is then driven by the contact sync state in setUpView and in both
		// listeners.
		contentContainer.addView(loadingView);
		// 根据是否为医生来判断是否显示分组和申请条目
		if (HtkHelper.getInstance().isDoctor() || HtkHelper.getInstance().isDocAgent()) {
			followme_item.setVisibility(View.VISIBLE);
			mynotice_item.setVisibility(View.VISIBLE);
			v_barGroupItem.setVisibility(View.VISIBLE);
			v_barFollowmeItem.setVisibility(View.VISIBLE);
		}else {
			applicationItem.setVisibility(View.VISIBLE);
			v_barApplicationItem.setVisibility(View.VISIBLE);
		}
		// The application and group entries get their listeners in initHeaderView instead.
		mynotice_item.setOnClickListener(new HeaderItemClickListener());
		followme_item.setOnClickListener(new HeaderItemClickListener());
		registerForContextMenu(listView);

	}

	@Override
	public void refresh() {
		RefreshUtils rf = new RefreshUtils();
		// 医生上来直接把数据取出来
		if (HtkHelper.getInstance().isDoctor() || HtkHelper.getInstance().isDocAgent()) {
			setContactsMap(HtkHelper.getInstance().getContactFriendList(3));
		} else {
			if (HtkHelper.getInstance().isPatient()) {
				setContactsMap(rf.getContactMap(0));
			} else {
				setContactsMap(null);
			}
		}
		int count = rf.getGRQUnHandleCount(getActivity());
		super.refresh();
		if(count>0){
			applicationItem.showUnreadMsgView();
			applicationItem.setUnreadCount(count);
		}else{
			applicationItem.hideUnreadMsgView();
		}

	}

	@Override
	protected void setUpView() {
		RefreshUtils rf = new RefreshUtils();
		if (HtkHelper.getInstance().isDoctor() || HtkHelper.getInstance().isDocAgent()) {
			setContactsMap(HtkHelper.getInstance().getContactFriendList(3));
		}
		if (HtkHelper.getInstance().isPatient()) {
			setContactsMap(rf.getContactMap(0));
		}
		super.setUpView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Account user = (Account) listView.getItemAtPosition(position);
				// Each check combines the usertype string with the numeric type (1 doctor, 0
				// patient, 2 agent). The checks are not chained with else, so an account matching
				// two of them launches two screens.
				if (user.getUsertype().equals(Types.医生.toString())
						|| user.getType() == 1) {
					startActivity(new Intent(getActivity(),
							ContactDoctorDetailsActivity.class).putExtra(
							"userId", user.getId()).putExtra("type", "0"));

				}
				if (user.getUsertype().equals(Types.患者.toString())
						|| user.getType() == 0) {
					// Only the patient branch adds cantalk "1"; agents open the same screen
					// without it.
					startActivity(new Intent(getActivity(),
							ContactPatientDetailsActivity.class).putExtra(
							"userId", user.getId()).putExtra("type", "0")
							.putExtra("cantalk", "1"));
				}
				if (user.getUsertype().equals(Types.经纪人.toString())
						|| user.getType() == 2) {
					startActivity(new Intent(getActivity(),
							ContactPatientDetailsActivity.class).putExtra(
							"userId", user.getId()).putExtra("type", "0"));
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored in the inherited fields so the dialog's click handler can reach the
				// chosen account.
				toBeProcessUser = (Account) listView
						.getItemAtPosition(position);
				toBeProcessUsername = toBeProcessUser.getNickname();
				final Dialog dialog = new Dialog(getActivity(),
						R.style.MyDialogStyle);
				View inflate = LayoutInflater.from(getActivity()).inflate(
						R.layout.chat_contactdelete_dialog, null);
				dialog.setCanceledOnTouchOutside(true);
				TextView delete_user = (TextView) inflate
						.findViewById(R.id.delete_user);
				// Patients keep the label from the layout; other roles get the delete-contact
				// string.
				if (!HtkHelper.getInstance().isPatient()) {
					delete_user.setText(getString(R.string.delete_contact));
				}
				delete_user.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The catch covers only exceptions thrown before the async token request
						// returns; later failures go through onFindTokenError.
						progress.show(getString(R.string.comm_loading));
						try {
							// optType 0 must match the msg.what checked in mHandler, or the token
							// would never reach deleteContact.
							findToken(0, toBeProcessUser);
						} catch (Exception e) {
							e.printStackTrace();
							progress.dismiss();
							ToastUtil.show(getActivity(),
									getString(R.string.contact_delete_failed));
						}
						// The dialog closes at once, while the progress dialog stays until the
						// async result arrives.
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(inflate);
				dialog.show();
				return true;
			}
		});
		// Kept in fields so onDestroy can remove the same instances.
		contactSyncListener = new ContactSyncListener();

		HtkHelper.getInstance().addSyncContactListener(contactSyncListener);
		contactInfoSyncListener = new ContactInfoSyncListener();

		HtkHelper
				.getInstance()
				.getUserProfileManager()
				.addSyncContactInfoListener(contactInfoSyncListener);

		// If contacts are neither synced nor syncing, the loading view keeps its inflated
		// visibility.
		if (HtkHelper.getInstance().isContactsSyncedWithServer()) {
			loadingView.setVisibility(View.GONE);
		} else if (HtkHelper.getInstance().isSyncingContactsWithServer()) {
			loadingView.setVisibility(View.VISIBLE);
		}

		
	}

	private void initHeaderView(View view) {
		applicationItem = (ContactItemView) view
				.findViewById(R.id.application_item);
		v_barApplicationItem = view.findViewById(R.id.bar_commitembottom);
		followme_item = (ContactItemView) view.findViewById(R.id.followme_item);
		mynotice_item = (ContactItemView) view.findViewById(R.id.mynotice_item);
		v_barGroupItem = view.findViewById(R.id.bar_group_item);
		v_barFollowmeItem = view.findViewById(R.id.bar_followme_item);
		// Follow-me and notice listeners are attached in initView; all four entries share one
		// listener class that switches on the view id.
		applicationItem.setOnClickListener(new HeaderItemClickListener());
		view.findViewById(R.id.group_item).setOnClickListener(
				new HeaderItemClickListener());
	}

	protected class HeaderItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {		
			case R.id.application_item:
				if (HtkHelper.getInstance().isLoggedIn()) {
					startActivity(new Intent(getActivity(),
							Contact_NewFriendsMsgActivity.class));
				} else {
					NoLogin();
				}
				break;
			case R.id.group_item:
				if (HtkHelper.getInstance().isLoggedIn()) {
					startActivity(new Intent(getActivity(),
							ContactGroupsActivity.class));
				} else {
					NoLogin();
				}
				break;
			case R.id.followme_item:
				if (HtkHelper.getInstance().isLoggedIn()) {
					startActivity(new Intent(getActivity(),
							ContactFollowmeItemActivity.class).putExtra("type",
							0));
				} else {
					NoLogin();
				}
				break;
			case R.id.mynotice_item:
				if (HtkHelper.getInstance().isLoggedIn()) {
					startActivity(new Intent(getActivity(),
							ContactFollowmeItemActivity.class).putExtra("type",
							1));
				} else {
					NoLogin();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The sync listener is nulled after removal so a second call skips it.
		if (contactSyncListener != null) {
			HtkHelper.getInstance().removeSyncContactListener(contactSyncListener);
			contactSyncListener = null;
		}

		if (contactInfoSyncListener != null) {
			HtkHelper
					.getInstance()
					.getUserProfileManager()
					.removeSyncContactInfoListener(contactInfoSyncListener);
		}
		
		try {
			// unregisterReceiver throws if the receiver is not registered; the empty catch keeps
			// onDestroy from failing in that case.
			getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 联系人列表同步监听listener
	 * 
	 */
	class ContactSyncListener implements HtkHelper.DataSyncListener {
		@Override
		public void onSyncComplete(final boolean success) {
			Log.d(TAG, "联系人列表同步成功:" + success);
			if (success) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 联系人信息同步监听listener
	 * 
	 */
	class ContactInfoSyncListener implements HtkHelper.DataSyncListener {
		@Override
		public void onSyncComplete(final boolean success) {
			Log.d(TAG, "联系人信息列表同步成功:" + success);
			// Touches views, so it runs on the UI thread. The loading view is hidden either way,
			// but the list is rebuilt only on success.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					if (success) {
						refresh();
					}
				}
			});
		}
	}

	private void NoLogin() {
		// Shows a not-logged-in toast, then opens the login screen.
		ToastUtil.show(getActivity(), R.string.no_loadin);
		startActivity(new Intent(getActivity(), Me_LogInActivity.class));
	}

	/**
	 * Made with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the fragment. It passes the token from findToken's callback to deleteContact.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Account account = (Account) msg.obj;
				deleteContact(account, msg.getData().getString("token"));
			}
		}
	};

	public void deleteContact(final Account account, String token) {
		// Patients always use DELETE_CONTACTFRIENDS. For other roles it depends on the contact's
		// type: 0 uses the friends endpoint, anything else the medical one. For example, a doctor
		// deleting a type-2 agent posts memberUserid to DELETE_CONTACTMEDICAL, while deleting a
		// type-0 patient posts friendid to DELETE_CONTACTFRIENDS.
		RequestParams params = new RequestParams();
		String url = null;
		if (HtkHelper.getInstance().isPatient()) {
			url = UrlManager.DELETE_CONTACTFRIENDS;
		} else {
			if (account.getType() == 0) {// 患者
				url = UrlManager.DELETE_CONTACTFRIENDS;
			} else {// 医生
				url = UrlManager.DELETE_CONTACTMEDICAL;
			}
		}
		if (url.equals(UrlManager.DELETE_CONTACTMEDICAL)) {
			params.put("currentUserid", HtkHelper
					.getInstance().getCurrentUsernID());
			params.put("memberUserid", account.getId());
		} else {
			params.put("currentUserid", HtkHelper
					.getInstance().getCurrentUsernID());
			params.put("friendid", account.getId());
		}
		params.put("token", token);
		new GetDataFromServer().postData(params, url,
				new ObjectCallBack<Account>() {

					@Override
					public void onSuccess(Account result) {
						// Local cleanup keys on the clicked account's id, while chat history and
						// the session use the id returned by the server.
						DBManager.getInstance()
								.deleteUserUnReadTopic(account.getId());
						DBManager.getInstance().deleteGRQ(account.getId());
						DBManager.getInstance().deleteEmPowerUserByID(
								account.getId());
						NIMClient.getService(MsgService.class)
								.clearChattingHistory(result.getId(),
										SessionTypeEnum.P2P);
						// A type-0 result is deleted through the helper; any other type is saved
						// back with the argument 0 instead of being removed.
						if (result.getType() == 0) {// 患者对医生

							HtkHelper.getInstance()
									.deleteContact(result);
						} else {// 医生对患者
							HtkHelper
									.getInstance()
									.saveContact(result,0);
						}

						// account is the instance taken from the list by getItemAtPosition, so it
						// matches the list entry being removed.
						contactList.remove(account);
						SessionUtils.deleteRecentContactSession(result.getId());
						contactListLayout.refresh();
						progress.dismiss();
					}

					// This endpoint's result is handled only in the single-object callback; the
					// list and message forms do nothing.
					@Override
					public void onSuccess(List<Account> list) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onError(int code, String msg) {
						progress.dismiss();
						ToastUtil.show(getActivity(), msg);
					}
				});
	}

	private void findToken(final int optType, final Object object) {
		// The operation code goes into message.what, the token into the message's data bundle and
		// the target into obj, so one handler can route several operations.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo result) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", result.getToken());
				message.obj = object;
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				// Both error overloads share one path, so the user sees the same delete-failed
				// toast whatever the cause.
				onFindTokenError();
			}

			@Override
			public void onError(int code, String msg) {
				onFindTokenError();
			}
		});
	}

	private void onFindTokenError() {
		// Posted through mHandler because the thread that runs the token callback is not known,
		// and dismissing the dialog and showing a toast must happen on the handler's looper.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				ToastUtil.show(getActivity(),
						getString(R.string.contact_delete_failed));
			}
		});
	}
}
