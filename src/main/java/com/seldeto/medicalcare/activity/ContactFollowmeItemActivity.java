/*
 * Shows one of two contact lists, chosen by the integer "type" extra (0 or 1), and lets the user
 * open a contact's details or, in type 1, delete a contact. initView reads a map from HtkHelper,
 * getContactList turns it into the sorted contactList, and BaseContactList displays it. This runs
 * in onCreate and again on every onResume, so each return to the screen reloads the list. Deletion
 * runs in a fixed order: the dialog calls findToken, whose callback posts a what=0 Message to
 * mHandler, which calls deleteContact with the token; the server's success callback then clears
 * the local stores and redraws the list. The progress dialog is shown when delete is tapped and
 * dismissed in the success and error callbacks.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.BaseContactList;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人界面内容
 */
public class ContactFollowmeItemActivity extends BaseActivity {
	private NormalTopBar normalTopBar;
	private ListView listView;
	private BaseContactList baseContactList;
	private Map<String, Account> contactsMap;
	/**
	 * Selects both the title and the list. With 0 the list comes from getContactFriendList(2) and
	 * detail screens get type "1". With 1 it comes from getContactFriendList(1), detail screens
	 * get type "0", and long-press delete is enabled.
	 */
	int type = 0;// 0=关注我的 1=我的关注

	private ProgressDialogUtils progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contactfollowmeitem);
		progress = new ProgressDialogUtils(this);
		// The Intent must carry extras: getExtras() returns null otherwise and this line throws.
		// If extras exist but lack the key, getInt falls back to 0.
		type = this.getIntent().getExtras().getInt("type");
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_contact_followmeitem);
		if (type == 0) {
			normalTopBar.setTile(R.string.contact_followme);
		} else {
			normalTopBar.setTile(R.string.contact_mynotice);
		}

		// initEvent only wires the back button, which needs normalTopBar assigned above.
		initEvent();
		initView();
	}

	@Override
	protected void onResume() {
		// Reloads the contacts and re-attaches the listeners each time the activity comes to the
		// foreground, including right after onCreate.
		initView();
		super.onResume();
	}

	// 界面初始化
	private void initView() {
		baseContactList = (BaseContactList) findViewById(R.id.contact_list);
		listView = baseContactList.getListView();
		if (type == 0) {
			contactsMap = HtkHelper.getInstance().getContactFriendList(2);
		} else {
			contactsMap = HtkHelper.getInstance().getContactFriendList(1);

		}
		// getContactList must run before init because it rebuilds contactList from the contactsMap
		// just read.
		getContactList();
		baseContactList.init(contactList, null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter item is the Account itself, so its type field picks the screen: 1
				// opens doctor details, 0 and 2 open patient details, and any other value opens
				// nothing.
				Account account = (Account) listView
						.getItemAtPosition(position);// 获取当前的Account
				// In type 0 the Account is also passed under "date" along with userId and type
				// "1"; in type 1 only userId and type "0" are sent.
				if (type == 0) {

					if (account.getType() == 1) {
						// 医生详情
						startActivity(new Intent(
								ContactFollowmeItemActivity.this,
								ContactDoctorDetailsActivity.class)
								.putExtra("userId", account.getId()).putExtra(
										"type", "1")
								.putExtra("date", account));
					}
					if (account.getType() == 0) {
						// 病友详情
						startActivity(new Intent(
								ContactFollowmeItemActivity.this,
								ContactPatientDetailsActivity.class).putExtra(
								"userId", account.getId()).putExtra("type", "1")
								.putExtra("date", account));
					}
					if (account.getType() == 2) {
						// 病友详情
						startActivity(new Intent(
								ContactFollowmeItemActivity.this,
								ContactPatientDetailsActivity.class).putExtra(
								"userId", account.getId()).putExtra("type", "1")
								.putExtra("date", account));
					}
				} else {
					if (account.getType() == 1) {
						// 医生详情
						startActivity(new Intent(
								ContactFollowmeItemActivity.this,
								ContactDoctorDetailsActivity.class).putExtra(
								"userId", account.getId()).putExtra("type", "0"));
					}
					if (account.getType() == 0) {
						// 病友详情
						startActivity(new Intent(
								ContactFollowmeItemActivity.this,
								ContactPatientDetailsActivity.class).putExtra(
								"userId", account.getId()).putExtra("type", "0"));
					}
					if (account.getType() == 2) {
						// 病友详情
						startActivity(new Intent(
								ContactFollowmeItemActivity.this,
								ContactPatientDetailsActivity.class).putExtra(
								"userId", account.getId()).putExtra("type", "0"));
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position,
					long id) {
				// Only type 1 offers deletion. Returning true in every case consumes the long
				// press, so no item click follows it.
				if (type == 1) {
					final Dialog dialog = new Dialog(
							ContactFollowmeItemActivity.this,
							R.style.MyDialogStyle);
					LayoutInflater inflater = LayoutInflater.from(ContactFollowmeItemActivity.this);
					View view = inflater.inflate(R.layout.chat_contactdelete_dialog, null);

					dialog.setCanceledOnTouchOutside(true);
					TextView deleteTxt = (TextView) view.findViewById(R.id.delete_user);
					deleteTxt.setText(getString(R.string.delete_contact));

					deleteTxt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							progress.show(getString(R.string.comm_loading));
							try {
								// position is the one captured by the long press; optType 0 makes
								// mHandler route the token result to deleteContact.
								findToken(0, contactList.get(position));
							} catch (Exception e) {
								e.printStackTrace();
								progress.dismiss();
								ToastUtil.show(ContactFollowmeItemActivity.this,
										getString(R.string.contact_delete_failed));
							}

							dialog.dismiss();
						}
					});

					dialog.setCanceledOnTouchOutside(true);

					dialog.setContentView(view);

					dialog.show();

				}
				return true;
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				hideSoftKeyboard();
				return false;
			}
		});

	}


	/**
	 * Built on the main thread with the activity, so handleMessage runs there and deleteContact
	 * can touch views. what 0 is the only handled operation and expects "account" and "token" in
	 * the data bundle.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Account account = (Account) msg.getData().getSerializable("account");
					deleteContact(account,msg.getData().getString("token"));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Posts the current user id, the member id and the token to DELETE_CONTACTMEDICAL. Only the
	 * single-object onSuccess changes any state.
	 */
	public void deleteContact(final Account account, String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("memberUserid", account.getId());
		requestParams.put("token", token);
		new GetDataFromServer()
				.postData(requestParams, UrlManager.DELETE_CONTACTMEDICAL,
						new ObjectCallBack<Account>() {

							@Override
							public void onSuccess(Account data) {

								// Removes the member from HtkHelper and from the DBManager tables
								// keyed by its id. It then drops the recent session keyed by the
								// id in the server's reply, before updating the visible list.
								HtkHelper.getInstance().deleteContact(account);
								DBManager.getInstance().deleteGRQ(account.getId());
								DBManager.getInstance().deleteUserUnReadTopic(account.getId());
								DBManager.getInstance().deleteEmPowerUserByID(account.getId());
								SessionUtils.deleteRecentContactSession(
										data.getId());
								contactList.remove(account);
								baseContactList.init(contactList, null);
								progress.dismiss();

							}

							@Override
							public void onSuccess(List<Account> data) {
							}

							@Override
							public void onError(int status, String message) {
								progress.dismiss();
								ToastUtil.show(ContactFollowmeItemActivity.this, R.string.comm_fail);
							}

							@Override
							public void onSuccessMsg(String msg) {
							}
						});
	}

	// 给返回按钮增加响应事件
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactFollowmeItemActivity.this.finish();
			}
		});
	}

	/**
	 * Shared by getContactList, the item handlers and deleteContact; once created it is cleared
	 * and refilled rather than replaced.
	 */
	protected List<Account> contactList;

	/**
	 * 获取联系人列表，并过滤掉黑名单和排序
	 */
	protected void getContactList() {
		// Clearing instead of reallocating keeps the same list instance across reloads.
		if (contactList != null) {
			contactList.clear();
		} else
			contactList = new ArrayList<>();
		if (contactsMap == null) {
			return;
		}
		//过滤掉黑名单中的人
		synchronized (contactsMap) {

			// Iterates while holding the map's lock. The four item_ keys are skipped, and so are
			// keys found in the IM blacklist; a null blacklist filters nothing.
			Iterator<Map.Entry<String, Account>> iterator = contactsMap
					.entrySet().iterator();
			List<String> blackList = NIMClient.getService(FriendService.class).getBlackList();
			while (iterator.hasNext()) {
				Map.Entry<String, Account> entry = iterator.next();

				if (!entry.getKey().equals("item_new_friends")
						&& !entry.getKey().equals("item_groups")
						&& !entry.getKey().equals("item_chatroom")
						&& !entry.getKey().equals("item_robots")) {
					if (blackList != null && blackList.contains(entry.getKey())) {
						continue;
					}
					Account user = entry.getValue();
					// The comparator calls getInitialLetter() on both sides, so each added account
					// gets its letter set here first.
					HxCommonUtils.setUserInitialLetter(user, 1);
					contactList.add(user);
				}
			}
		}

		// 排序
		Collections.sort(contactList, new Comparator<Account>() {
			@Override
			public int compare(Account lhs, Account rhs) {
				// Same letter with both nicknames present orders by nickname, e.g. "A"/"Amy"
				// before "A"/"Anna". Otherwise "#" sorts after other letters (so "#" against "B"
				// returns 1), and the remaining letters compare as strings.
				if (lhs.getInitialLetter().equals(rhs.getInitialLetter()) && lhs.getNickname() != null
						&& rhs.getNickname() != null) {
					return lhs.getNickname().compareTo(rhs.getNickname());
				} else {
					if ("#".equals(lhs.getInitialLetter())) {
						return 1;
					} else if ("#".equals(rhs.getInitialLetter())) {
						return -1;
					}
					return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
				}
			}
		});
	}

	/**
	 * 获取token后通过Handler执行对应操作
	 */
	private void findToken(final int optType, final Account account) {
		// The token arrives asynchronously. On success it is packed with the account into a
		// Message whose what is optType and handed to mHandler. Both error paths only dismiss the
		// progress dialog, leaving the contact in place and showing no message.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message message = new Message();
				message.what = optType;
				// getData() creates the bundle on first use, so both puts land in the same bundle
				// that mHandler reads.
				message.getData().putString("token", tokenInfo.getToken());
				message.getData().putSerializable("account", account);
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(int code, String msg) {
				progress.dismiss();
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
			}
		});

	}




}
