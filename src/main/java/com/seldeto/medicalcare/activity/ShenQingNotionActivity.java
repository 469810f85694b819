/*
 * Shows one friend request, parsed from JSON in the intent, and lets the user accept or refuse it
 * or open the requester's profile. Accept and refuse both go through the handler: code 5 fetches a
 * token, and the token comes back under the optType code (0 accept, 1 refuse). The server call
 * follows, and on success a background thread writes the new status to the local request table.
 * The screen then returns status and list position to the caller and closes. The isadd flag blocks
 * a second tap while an action is in flight. A profile tap opens a local contact directly, or
 * otherwise gets a token with optType 4 and loads the account from the server.
 */
package com.seldeto.medicalcare.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.Chat_GRQDao;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 好友申请通知
 */
public class ShenQingNotionActivity extends BaseActivity implements
		View.OnClickListener {

	private ProgressDialogUtils progress;
	private RelativeLayout rl_detailsView;

	private NormalTopBar normalTopBar;

	private MyRoundImageView iv_notion_usericon;
	private TextView tv_notion_name;
	private TextView tv_notion_jobid;
	private TextView notion_msg;
	private TextView btn_refuse;
	private TextView btn_agree;
	private Chat_GRQ chat_GRQ;
	private Chat_GRQDao chat_GRQDao;
	/**
	 * Index of this request in the caller's list, sent back in the result so the caller can update
	 * that row.
	 */
	private int position = 0;
	/**
	 * Set to false when accept or refuse starts, and reset by token errors and by the server
	 * callbacks.
	 */
	private boolean isadd = true;

	/**
	 * Codes 0, 1 and 4 need the token that findToken puts in the data bundle; msg.obj carries the
	 * request object for codes 0 to 3.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 同意申请
			case 0:
				agreeRequest((Chat_GRQ) msg.obj, msg.getData().getString("token"));
				break;
			// 拒绝好友申请
			case 1:
				refuseRequest((Chat_GRQ) msg.obj, msg.getData()
						.getString("token"));
				break;
			case 2:
				updateHxAcceptInvitation((Chat_GRQ) msg.obj);
				break;
			case 3:
				updateHxDeclineInvitation((Chat_GRQ) msg.obj);
				break;
			case 4:
				findAccount(msg.getData().getString("id"), msg.getData()
						.getString("token"));
				break;
			// 校验token
			case 5:
				findToken(msg.getData().getInt("optType"), msg.obj,
						msg.getData().getString("id"));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shenqing_notion);
		progress = new ProgressDialogUtils(this);
		chat_GRQDao = new Chat_GRQDao(this);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_shenqing_notion);
		normalTopBar.setTile(R.string.contact_application);
		initEvent();
		initView();
	}

	private void initView() {
		notion_msg = (TextView) findViewById(R.id.notion_msg);
		iv_notion_usericon = (MyRoundImageView) findViewById(R.id.iv_notion_usericon);
		tv_notion_name = (TextView) findViewById(R.id.tv_notion_name);
		tv_notion_jobid = (TextView) findViewById(R.id.tv_notion_jobid);
		btn_refuse = (TextView) findViewById(R.id.btn_refuse);
		btn_agree = (TextView) findViewById(R.id.btn_agree);
		btn_refuse.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		// Type 2 opens the request for viewing only, so both action buttons are hidden.
		if (getIntent().getExtras().getInt("type") == 2) {
			btn_refuse.setVisibility(View.GONE);
			btn_agree.setVisibility(View.GONE);
		}
		Type type = new TypeToken<Chat_GRQ>() {
		}.getType();
		// Gson returns null for a missing "list" extra; showView is then skipped and the fields
		// keep their layout defaults.
		chat_GRQ = new Gson().fromJson(getIntent().getStringExtra("list"), type);
		position = getIntent().getExtras().getInt("position");
		if (null != chat_GRQ) {
			showView();
		}
		rl_detailsView = (RelativeLayout) findViewById(R.id.rl_detailsView);
		rl_detailsView.setOnClickListener(this);
	}

	private void showView() {
		tv_notion_jobid.setText(getString(R.string.far_me_code)
				+ ":" + chat_GRQ.getRequesterCode());
		tv_notion_name.setText(chat_GRQ.getRequesterNickname());
		// 加载头像
		if (!TextUtils.isEmpty(chat_GRQ.getRequesterAvatar())) {
			ImageLoader.getInstance().displayImage(
					chat_GRQ.getRequesterAvatar(), iv_notion_usericon);
		} else {
			iv_notion_usericon.setImageResource(R.drawable.dazong);
		}
		// An empty reason is replaced by the default "wants to add you" text.
		if (!TextUtils.isEmpty(chat_GRQ.getReason())) {
			notion_msg.setText(chat_GRQ.getReason());
		} else {
			notion_msg.setText(getString(R.string.contact_msg_request_add_you));
		}
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 同意好友申请
		case R.id.btn_agree:
			// The first tap clears isadd, so more taps on either button do nothing until a
			// callback sets it back.
			if (isadd) {
				isadd = false;
				acceptInvitation();
			}
			break;
		// 拒绝好友申请
		case R.id.btn_refuse:
			if (isadd) {
				isadd = false;
				refuseInvitation();
			}
			break;
		case R.id.rl_detailsView:
			UserDao userDao = new UserDao(this);
			// A requester already saved as a local contact opens the patient details screen with
			// type "0" and no network call.
			if (userDao.getContactById(chat_GRQ
					.getRequestuserid()) != null) {
				startActivity(new Intent(this,ContactPatientDetailsActivity.class)
				.putExtra("userId", chat_GRQ.getRequestuserid()).putExtra("type", "0"));
			}else {
				// Unknown requesters go through a token lookup with optType 4, which routes to
				// findAccount with this id.
				findToken(4, null, chat_GRQ.getRequestuserid());
			}
			break;
		}
	}

	/** 查询好友信息 */
	private void findAccount(String requestuserid, String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", requestuserid);
		params.put("currentuserid",
				HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>() {
					@Override
					public void onSuccess(Account account) {
						// 跳转到医生详情页面和病人详情页面
						startActivity(new Intent(
								ShenQingNotionActivity.this,
								account.getType() == 1 ? ContactDoctorDetailsActivity.class
										: ContactPatientDetailsActivity.class).putExtra("userId",
								account.getId()).putExtra("type", "1").putExtra("date", account));
					}

					@Override
					public void onSuccess(List<Account> t) {

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					// This path shows no progress dialog, so an error only shows a toast.
					@Override
					public void onError(int error_code, String message) {
						ToastUtil.show(ShenQingNotionActivity.this, message);
					}
				});
	}

	/**
	 * 拒绝好友请求
	 */
	private void refuseInvitation() {
		progress.show(getString(R.string.contact_msg_are_refuse_with));
		// Only a pending request (status 0) continues to the token lookup; optType 1 sends the
		// token on to refuseRequest.
		if (chat_GRQ.getStatus() == 0) {
			// 更新状态
			Message msg = new Message();
			msg.what = 5;
			msg.getData().putInt("optType", 1);
			msg.obj = chat_GRQ;
			handler.sendMessage(msg);
		}
	}

	/** 同意好友请求 **/
	private void agreeRequest(final Chat_GRQ chat_Grq, String token,
			final ValueCallBack<Chat_GRQ> callBack) {
		RequestParams params = new RequestParams();
		params.put("currentuserid",
				HtkHelper.getInstance().getCurrentUsernID());
		// The requester becomes the friend, and grqid tells the server which request is being
		// answered.
		params.put("friendid", chat_Grq.getRequestuserid());
		params.put("grqid", chat_Grq.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_CHATCONTACTFRIENDS,
				new ObjectCallBack<Account>() {
					@Override
					public void onSuccess(Account account) {
						// On success the returned account is saved as a local contact and a tip
						// message tells the other side that you are now friends.
						HtkHelper.getInstance().saveContact(account, 0);
						// 给对方发送已成为好友消息
						TipMessage.sentTipMessage(account.getId(),
								getString(R.string.send_msg_become_frient),
								true, false);
						// Passes on the original request object, not the server response, so the
						// local update uses the request id from the intent.
						callBack.onSuccess(chat_Grq); // 已同意
					}

					@Override
					public void onSuccess(List<Account> chat_Grqs) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onError(int error_code, String message) {
						System.out.println(message);
						callBack.onError(error_code, message);
					}
				});
	}

	// 同意
	private void acceptInvitation() {
		progress.show(getString(R.string.contact_msg_are_agree_with));
		try {
			// 更新状态
			Message msg = new Message();
			// Code 5 starts the token lookup, and optType 0 sends the token on to agreeRequest.
			msg.what = 5;
			msg.obj = chat_GRQ;
			msg.getData().putInt("optType", 0);
			handler.sendMessage(msg);
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					progress.dismiss();
				}
			});
		}
		// sendMessage only queues, so this dismiss runs right after the lookup is queued, before
		// the token request starts.
		progress.dismiss();

	}

	// 更新数据库同意
	private void updateHxAcceptInvitation(final Chat_GRQ chat_Grq) {
		// 数据库更新
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					chat_Grq.setStatus(1); // 已同意
					ContentValues contentvalues = new ContentValues();
					// Status 1 marks the request as accepted, and the unread count drops to 0 so
					// the caller's list no longer counts it.
					contentvalues.put("status", 1);
					contentvalues.put("unreadMsgCount", 0);
					chat_GRQDao.updateGRQ(chat_Grq.getId(), contentvalues);
					// Returns status 1 and the list position to the activity that opened this
					// screen.
					setResult(
							RESULT_OK,
							new Intent().putExtra("status", 1).putExtra(
									"position", position));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 更新本地拒绝
	private void updateHxDeclineInvitation(final Chat_GRQ chat_Grq) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Status 2 marks the request as refused, mirroring the accept path.
					chat_Grq.setStatus(2); // 拒绝
					ContentValues contentvalues = new ContentValues();
					contentvalues.put("status", 2);
					contentvalues.put("unreadMsgCount", 0);
					chat_GRQDao.updateGRQ(chat_Grq.getId(), contentvalues);
					setResult(
							RESULT_OK,
							new Intent().putExtra("status", 2).putExtra(
									"position", position));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 拒绝好友申请 */
	private void refuseRequest(final Chat_GRQ grq, String token,
			final ValueCallBack<Chat_GRQ> callBack) {
		RequestParams params = new RequestParams();
		// Refusing only updates the request record on the server to status 2; no contact is
		// created.
		params.put("id", grq.getId());
		params.put("status", "2");
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_CHATGRQ,
				new ObjectCallBack<Chat_GRQ>() {
					@Override
					public void onSuccess(Chat_GRQ t) {
						// The callback gets the server's updated request, and its id is used for
						// the local update.
						callBack.onSuccess(t);
					}

					@Override
					public void onSuccess(List<Chat_GRQ> t) {
						System.out.println(t);
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onError(int error_code, String message) {
						callBack.onError(error_code, message);
					}
				});
	}

	/**
	 * 校验token
	 */
	private void findToken(final int optType, final Object object,
			final String id) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				// The token, request object and id all ride on one message whose code is the
				// requested optType.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", t.getToken());
				msg.obj = object;
				msg.getData().putString("id", id);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String message) {
				// Profile lookups (optType 4) never set isadd or showed the dialog, so only accept
				// and refuse need them reset.
				if (optType != 4) {
					isadd = true;
					progress.dismiss();
				}
			}

			@Override
			public void onError(int error_code, String message) {
				if (optType != 4) {
					isadd = true;
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Target of handler code 0. It links the server accept to the local update and the success
	 * toast.
	 */
	private void agreeRequest(Chat_GRQ grq, String token) {
		// 同意申请
		agreeRequest(grq, token, new ValueCallBack<Chat_GRQ>() {
			@Override
			public void onSuccess(Chat_GRQ result) {
				isadd = true;
				// Resetting isadd before the update lets the buttons work again if the background
				// write fails.
				updateHxAcceptInvitation(result);
				ToastUtil.show(ShenQingNotionActivity.this, getString(R.string.contact_msg_have_agreed));
			}

			@Override
			public void onError(String error) {
				isadd = true;
			}

			@Override
			public void onError(int error_code, String message) {
				isadd = true;
				ToastUtil.show(ShenQingNotionActivity.this, message);
			}
		});
	}

	/** 拒绝好友请求 */
	private void refuseRequest(Chat_GRQ grq, String token) {
		// 拒绝申请
		refuseRequest(grq, token, new ValueCallBack<Chat_GRQ>() {

			@Override
			public void onSuccess(Chat_GRQ t) {
				isadd = true;
				updateHxDeclineInvitation(t);
				// The refuse path dismisses its dialog here, since refuseInvitation leaves it
				// showing during the request.
				progress.dismiss();
			}

			@Override
			public void onError(String error) {
				// This overload only resets the guard and leaves the dialog showing.
				isadd = true;
			}

			@Override
			public void onError(int error_code, String message) {
				isadd = true;
				progress.dismiss();
				ToastUtil.show(ShenQingNotionActivity.this, message);
			}
		});
	}
}
