/*
 * Lists recent NIM conversations and routes each tapped row. Fixed contact ids open a news screen,
 * a web list or a chat. Team sessions open group chat. Other one-to-one sessions open ChatActivity
 * or a contact details screen, chosen by the current user's role, the contact's locally stored
 * type and friendship. Long-press offers removing only the conversation or also its history. A
 * broadcast receiver and the NIM revoke observer both call refresh, which merges requests into one
 * MSG_REFRESH on the inherited handler. When a patient taps a doctor with no appointment today,
 * findToken, mHandler and bindData run in that order to open the chat. Registrations made in
 * onCreate are undone in onDestroy.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatActivity;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.ConversationHealthNewsActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.WebContextActivity;
import com.seldeto.medicalcare.base.BaseConversationListFra;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncAppointment;
import com.seldeto.medicalcare.db.Chat_GRQDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.Date;

public class ConversationFra extends BaseConversationListFra {
	private LinearLayout ll_net_error;
	private TextView errorText;
	/**
	 * Starts at 0 and is overwritten only in bindData from the fetched doctor info.
	 */
	private int isOpenBaseServer=0;
	/**
	 * Set on every row tap and read later by deleteChatMsg and by the asynchronous bindData, so
	 * bindData uses whichever row was tapped last.
	 */
	private String toUserId;
	/**
	 * What code posted to the inherited handler; refresh checks for it before posting so that
	 * queued refreshes collapse into one.
	 */
	private static final int MSG_REFRESH = 2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册接收消息广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshconversation");
		// Paired with the unregister in onDestroy; the receiver only reacts to this action.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		
		// The true flag registers the observer; onDestroy passes false with the same instance to
		// remove it.
		NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(observeRevoke, true);
		
	}
	
	/**
	 * 消息撤回观察者
	 */
	Observer<RevokeMsgNotification> observeRevoke = new Observer<RevokeMsgNotification>() {
		@Override
		public void onEvent(RevokeMsgNotification revokMsg) {
			// Any revoke notification triggers a full list refresh rather than an update to a
			// single row.
			refresh();
		}
	};

	@Override
	protected void initView() {
		super.initView();
		// The error bar is inflated into the inherited errorItemContainer. Its views are stored
		// for setUpView and onConnectionDisconnected, which therefore depend on this method
		// running first.
		LinearLayout errorLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.chat_neterror_item, null);
		errorItemContainer.addView(errorLayout);
		ll_net_error = ((LinearLayout) errorLayout
				.findViewById(R.id.ll_net_error));
		errorText = (TextView) errorLayout
				.findViewById(R.id.tv_connect_errormsg);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
		registerForContextMenu(conversationListView);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				RecentContact conversation = conversationListView.getItem(position);
				// The tapped row's contact id is kept in the field so later async steps can use
				// it.
				toUserId=conversation.getContactId();
				
				// Fixed ids are compared first, and any match skips all role logic; an empty id
				// falls through every branch and nothing opens.
				if (toUserId.equals("29d7c43fc22a4c749658b7642c23c880")) {
					Intent intent = new Intent(getActivity(),
							ConversationHealthNewsActivity.class);
					intent.putExtra("categoryid", "29d7c43fc22a4c749658b7642c23c880");
					startActivity(intent);
					// Paths that leave for a non-chat screen clear the unread count here, since no
					// chat screen opens for this contact.
					deleteChatMsg();
				} else if(toUserId.equals("91b4be4b3fef454489c7372b2d1210d5")) {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userId", toUserId);
					intent.putExtra("isopenbaseserver", 1);
					startActivity(intent);
				} else if(toUserId.equals("6bf16eecf8904bad9b6966e31f5276cc")){//会诊服务扣费
					Intent intent = new Intent(getActivity(), WebContextActivity.class);
					// The URL is the constant followed by ?patientid= and the current user's id.
					intent.putExtra("url", UrlManager.FIND_FEE_NOTIFYLIST+"?patientid=" + HtkHelper.getInstance().getCurrentUsernID());
					startActivity(intent);
					deleteChatMsg();
				}else if(toUserId.equals("339629cf40e14d03ab1880c80d99988c")){ //网络会诊通知消息
					Intent intent = new Intent(getActivity(), WebContextActivity.class);
					intent.putExtra("url", UrlManager.FIND_NETCONSULTATION_NOTIFY_LIST+"?patientid=" + HtkHelper.getInstance().getCurrentUsernID());
					startActivity(intent);
					deleteChatMsg();
				} else if (!TextUtils.isEmpty(toUserId)) {
					// A conversation with oneself goes straight to chat.
					if (HtkHelper.getInstance().getCurrentUsernID()
							.equals(toUserId)) {// 与自己的会话
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("userId", toUserId);
						intent.putExtra("isopenbaseserver", 1);
						startActivity(intent);
					} else if (conversation.getSessionType()==SessionTypeEnum.Team) { // 群讨论
						// 进入群聊

						Intent in = new Intent(getActivity(), ChatActivity.class);
						in.putExtra("userId", toUserId);
						// This branch runs only for Team sessions, so chatobjtype is always "",
						// the ChatRoom test below never matches, and chatType is always 2.
						in.putExtra("chatobjtype",conversation.getSessionType()==SessionTypeEnum.Team?"":HtkHelper.getInstance().getChatObjectType(toUserId));
						if(conversation.getSessionType() == SessionTypeEnum.ChatRoom){
							in.putExtra("chatType", 3);
						}else{
							in.putExtra("chatType", 2);
						}
						
						startActivity(in);
						
					} else {
						// account is null when the contact is not in the local UserDao, so every
						// type test checks for null first.
						Account account = new UserDao(getActivity()).getContactById(toUserId);

						boolean isFriend=HtkHelper.getInstance().isMyAndYourContactMedicalFriend(toUserId,3);
						boolean isPatient=HtkHelper.getInstance().isMyAndYourContactMedicalFriend(toUserId,1);
						
						// Checks run in order: a stored type 0 contact, then friendship, then type
						// 1. For example, a non-friend stored with type 1 opens doctor details
						// with from_me_add set to "1" when isPatient is true. A non-friend that is
						// not type 1, including a null account, opens patient details with add set
						// to "1".
						if(HtkHelper.getInstance().isDoctor()){ //我自己是医生
							if (account!=null && account.getType() == 0) { //如果通讯录含有此病人
								
								Intent intent = new Intent(getActivity(), ChatActivity.class);
								intent.putExtra("userId", toUserId);
								intent.putExtra("isopenbaseserver", 1);
								startActivity(intent);
								
							}else if(isFriend){
								Intent intent = new Intent(getActivity(), ChatActivity.class);
								intent.putExtra("userId", toUserId);
								intent.putExtra("isopenbaseserver", 1);
								startActivity(intent);
							} else{
								if(account!=null && account.getType() == 1){ // 跳到医生详情
									startActivity(new Intent(getActivity(), ContactDoctorDetailsActivity.class)
									.putExtra("userId", toUserId)
									.putExtra("type", "1")
									.putExtra("date", account)
									.putExtra("from_me_add", isPatient ? "1" : ""));
									deleteChatMsg();
								}else{ 
									startActivity(new Intent(getActivity(), ContactPatientDetailsActivity.class)
									.putExtra("userId", toUserId)
									.putExtra("type", "0")
									.putExtra("add", "1"));
									deleteChatMsg();
								}
								
							}
							
						}else if(HtkHelper.getInstance().isDocAgent()){ //我自己是文员
							
							if(account!=null && account.getType() == 2){ // 医生文员
								if (isFriend) { 
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									intent.putExtra("userId", toUserId);
									intent.putExtra("isopenbaseserver", 1);
									startActivity(intent);
								} else {
									startActivity(new Intent(getActivity(), ContactPatientDetailsActivity.class)
									.putExtra("userId", toUserId)
									.putExtra("type", "0")
									.putExtra("add", "1"));
									deleteChatMsg();
								}
								
							}
							
							if(account!=null && account.getType() == 1){ // 医生
								
								if (isFriend) {
									// 是好友进入聊天
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									intent.putExtra("userId", toUserId);
									intent.putExtra("isopenbaseserver", 1);
									startActivity(intent);
								} else {
									startActivity(new Intent(getActivity(), ContactDoctorDetailsActivity.class)
									.putExtra("userId", toUserId)
									.putExtra("type", "0"));
									deleteChatMsg();
								}
								
							}
							
						}else{
							
							// A patient opens chat directly with any contact not stored as type 1,
							// including unknown contacts.
							if(account!=null && account.getType() == 1){ //对方是医生

								//如果与医生存在预约关系，可以直接进入聊天
								boolean isAppointment = DBManager.getInstance().isAppointment(HtkHelper.getInstance().getCurrentUsernID(), DateUtils.dateFormat(new Date(), ""),conversation.getContactId());
								if(isAppointment){
									//跳转到聊天界面
									Intent intent = new Intent(getActivity(), ChatActivity.class);
									intent.putExtra("userId", toUserId);
									intent.putExtra("isopenbaseserver", 1);
									startActivity(intent);
								}else{
									// The argument 0 becomes the message's what value, which is
									// the only case that mHandler handles.
									findToken(0);//获取token后查询医生信息再进入聊天
								}
								
							}else{
								Intent intent = new Intent(getActivity(), ChatActivity.class);
								intent.putExtra("userId", toUserId);
								intent.putExtra("isopenbaseserver", 1);
								startActivity(intent);

							}
						
						}
							
					}
				}

			}

		});

		// 删除会话
		conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long id) {
				
				// position is captured as final so the dialog's buttons act on the row that was
				// long-pressed.
				final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View layout = inflater.inflate(R.layout.chat_msgdelete_dialog,
						null);

				dialog.setCanceledOnTouchOutside(true);
				TextView delete = (TextView) layout.findViewById(R.id.delete_conversation);
				TextView deleteMessages = (TextView) layout.findViewById(R.id.delete_conversation_messages);

				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delMessage(false, position);
						dialog.dismiss();
					}
				});
				
			
				deleteMessages.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delMessage(true, position);
						dialog.dismiss();
					}
				});
				
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(layout);
				dialog.show();
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		ll_net_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否登录未登录提示登录
				if (!HtkHelper.getInstance().isLoggedIn()) {
					startActivity(new Intent(getActivity(),
							Me_LogInActivity.class));
				}
			}
		});

	}
	
	/**
	 * 清除未读消息数
	 */
	protected void deleteChatMsg() {
		// The caller has no session type, so the unread count is cleared for both P2P and Team
		// under the same id.
		NIMClient.getService(MsgService.class).clearUnreadCount(toUserId, SessionTypeEnum.P2P);
		NIMClient.getService(MsgService.class).clearUnreadCount(toUserId, SessionTypeEnum.Team);
	}


	/**
	 * Both error callbacks are empty, so a failed lookup opens nothing. On success, chat opens
	 * with the doctor's own isopenbaseserver value instead of the fixed 1 used on other paths.
	 */
	private void bindData(String token) {
		
		AsyncAppointment.getDoctorByID(toUserId,token,new ValueCallBack<DoctorCustom>() {
			@Override
			public void onError(int errorNo, String message) {
			}

			@Override
			public void onError(String message) {
			}

			@Override
			public void onSuccess(DoctorCustom doctorInfo) {
				isOpenBaseServer=doctorInfo.getIsopenbaseserver();
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", toUserId);
				intent.putExtra("isopenbaseserver", isOpenBaseServer);
				startActivity(intent);
				
			}
		});
	
	
	}
	
	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();

		// The bar is shown in both branches, and only the text differs. Logged out always shows
		// comm_not_login. Logged in shows cannot_connect_chat_server_connection when a network
		// exists and net_connect_error when none does.
		if (NetUtils.hasNetwork(getActivity())) {
			ll_net_error.setVisibility(View.VISIBLE);
			errorText
					.setText(HtkHelper.getInstance().isLoggedIn() ? R.string.cannot_connect_chat_server_connection
							: R.string.comm_not_login);

		} else {
			ll_net_error.setVisibility(View.VISIBLE);
			errorText
					.setText(HtkHelper.getInstance().isLoggedIn() ? R.string.net_connect_error
							: R.string.comm_not_login);

		}
	}
	
	/**
	 * A null row returns without change. For false only the recent-contact entry goes. For true
	 * the local and roaming entries and the chat history are removed too. The Chat_GRQDao cleanup,
	 * refresh and unread-label update run in both cases, and the cast requires the host to be
	 * MainActivity.
	 */
	private void delMessage(boolean isDeleteMessages, int position) {
		RecentContact conversation = conversationListView.getItem(position);
		if (conversation == null) {
			return;
		}	
		
		if(isDeleteMessages){
			NIMClient.getService(MsgService.class).deleteRecentContact(conversation);//删除会话
			NIMClient.getService(MsgService.class).deleteRecentContact2(conversation.getContactId(), conversation.getSessionType());//删除本地会话
			NIMClient.getService(MsgService.class).deleteRoamingRecentContact(conversation.getContactId(), conversation.getSessionType());//删除云端会话
			NIMClient.getService(MsgService.class).clearChattingHistory(conversation.getContactId(), conversation.getSessionType());//删除聊天记录
		}else{
			NIMClient.getService(MsgService.class).deleteRecentContact(conversation);//仅删除会话
		}
		
		new Chat_GRQDao(getActivity()).deleteGRQ(conversation.getContactId());
		
		refresh();
		// 更新消息未读数
		((MainActivity) getActivity()).updateUnreadLabel();
	}

	
	/**
	 * Built with no Looper argument, so it runs on the thread that created the fragment, and
	 * bindData starts its activity there rather than on the callback's thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The token travels in the message's data bundle under the key "token".
				bindData(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 获取token
	 */
	private void findToken(final int optType){
		
		// Errors are ignored, so without a token the flow stops silently.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onError(int errorNo, String message) {
				
			}

			@Override
			public void onError(String message) {
				
			}


			@Override
			public void onSuccess(TokenInfo token) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token",token.getToken());
				mHandler.sendMessage(msg);
			}

		});
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering can throw, for example if the activity is already gone or the receiver was
		// not registered; the exception is swallowed so the observer below is still removed.
		try {
			getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		} catch (Exception e) {
		}
		NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(observeRevoke, false);
	}
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already limits delivery to this action, and the check repeats it.
			if (action.equals("action.refreshconversation")) {

				refresh();
			}
		}
	};
	
	@Override
	public void refresh() {
		// Two refresh calls before the handler runs, for example a broadcast and a revoke, post
		// only one MSG_REFRESH.
		if (!handler.hasMessages(MSG_REFRESH)) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}
	
}
