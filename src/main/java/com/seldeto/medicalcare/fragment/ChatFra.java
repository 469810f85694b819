/*
 * Runs a chat screen as a subclass of BaseChatFra that also serves as its own
 * ChatFragmentListener, so the base screen calls back into it for avatar taps, bubble
 * long-presses, detail entry and extend-menu clicks. Menu items are registered per conversation
 * kind from chatobjtype, chatType and the appointment flags. Clicks ask for runtime permissions
 * and then start picker, call or profile activities with request codes. onActivityResult routes
 * each reply back into sending, list edits or title refreshes. A revoke observer is registered in
 * onCreateView and must be removed in onDestroy.
 */
package com.seldeto.medicalcare.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactFeirndSelectActivity;
import com.seldeto.medicalcare.activity.ContactGroupDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPeopleDetailsActivity;
import com.seldeto.medicalcare.activity.ContextMenuActivity;
import com.seldeto.medicalcare.activity.ForwardMessageActivity;
import com.seldeto.medicalcare.activity.ImageGridActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_CollectListViewActivity;
import com.seldeto.medicalcare.activity.Me_MyCorpusActivity;
import com.seldeto.medicalcare.activity.VideoCallActivity;
import com.seldeto.medicalcare.activity.VoiceCallActivity;
import com.seldeto.medicalcare.base.BaseChatFra;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.SysEmotionIconExampleGroupData;
import com.seldeto.medicalcare.domain.SysEmotionIconExampleGroupDataIt;
import com.seldeto.medicalcare.domain.SysEmotionIconExampleGroupDataXxy;
import com.seldeto.medicalcare.domain.SysEmotionIconGroupEntity;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.ChatFragmentListener;
import com.seldeto.medicalcare.service.CustomChatRowProvider;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.BaseChatRow;
import com.seldeto.medicalcare.widget.emoticon.EmoticonMenu;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ChatFra extends BaseChatFra implements ChatFragmentListener{
	/**
	 * These values serve both as activity request codes and as extend-menu item ids: 11 video, 12
	 * file, 13 voice call, 14 video call, 15 read-and-delete. Card, article and works use the
	 * literals 16, 17 and 18. So 13, 14 and 15 also mean group details, context menu and contact
	 * details, and onActivityResult tells these uses apart only by requestCode and resultCode.
	 */
	private static final int REQUEST_CODE_SELECT_VIDEO = 11;
	private static final int REQUEST_CODE_SELECT_FILE = 12;
	private static final int REQUEST_CODE_GROUP_DETAIL = 13;
	private static final int REQUEST_CODE_CONTEXT_MENU = 14;
	private static final int REQUEST_CODE_CONTACTUSER_INFO = 15;
	/**
	 * A result code, not a request code. It is compared against resultCode when the
	 * contact-details screen (request 15) returns.
	 */
	private static final int RESULT_DELETER_HISTORY = 16;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing true subscribes this observer. onDestroy passes false with the same instance, so
		// the field must not be replaced in between, or the old observer stays subscribed.
		NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(
				observeRevoke, true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/**
	 * Handles a revoke of a message by the other side. The message is deleted from the local
	 * store, removed from the visible list through messageList.cancle, and replaced by a tip
	 * message built from it.
	 */
	Observer<RevokeMsgNotification> observeRevoke = new Observer<RevokeMsgNotification>() {
		@Override
		public void onEvent(RevokeMsgNotification message) {
			NIMClient.getService(MsgService.class).deleteChattingHistory(
					message.getMessage());
			messageList.cancle(message.getMessage());
			TipMessage.sentTipMessage(message.getMessage());
		}
	};

	@Override
	public boolean onMessageBubbleClick(IMMessage message) {
		return false;
	}

	@Override
	protected void setUpView() {
		// The listener is set before super.setUpView() so that anything the base wires up during
		// setup already reaches this fragment.
		setChatFragmentListener(this);		

		super.setUpView();
		// Going back starts MainActivity and then finishes the host activity, instead of just
		// popping to whatever screen was below.
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		addEmotionIcon();
	}

	/**
	 * Collects the three emoticon groups in a fixed order and hands them to the input menu. The
	 * cast means inputMenu.getEmoticonMenu() must return an EmoticonMenu, or a ClassCastException
	 * is thrown.
	 */
	private void addEmotionIcon() {
		List<SysEmotionIconGroupEntity> entityList = new ArrayList<>();
		SysEmotionIconGroupEntity entityxf = SysEmotionIconExampleGroupData.getData();
		SysEmotionIconGroupEntity entityit = SysEmotionIconExampleGroupDataIt.getData();
		SysEmotionIconGroupEntity entityxc = SysEmotionIconExampleGroupDataXxy.getData();
		entityList.add(entityxf);
		entityList.add(entityit);
		entityList.add(entityxc);

		((EmoticonMenu)inputMenu.getEmoticonMenu()).addEmotionIconGroup(entityList);
	}
	@Override
	protected void registerExtendMenuItem() {
		// The base items are registered first and initView() runs last, so every item added here
		// exists before the menu view is built.
		super.registerExtendMenuItem();
		// Covers object types 0, 1, 3 and 4, plus any group chat. Example: a group chat (chatType
		// 2) whose chatobjtype is 2 still gets video and file here, then card, article, works and
		// read-and-delete from the chatType 2 block below. It never gets voice or video call
		// items.
		if (chatobjtype == 0 || chatobjtype == 1 || chatobjtype == 3||chatType == 2||chatobjtype == 4) {
			inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.btn_video_selector, REQUEST_CODE_SELECT_VIDEO,
					extendMenuItemClickListener);
			inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.btn_file_selector, REQUEST_CODE_SELECT_FILE,
					extendMenuItemClickListener);
			// Only one-to-one chats get call items. Id 13 is the voice call and id 14 the video
			// call, despite the constant names.
			if (chatType == 1) {
				inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.btn_voice_call_selector,
						REQUEST_CODE_GROUP_DETAIL, extendMenuItemClickListener);
				inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.btn_video_call_selector,
						REQUEST_CODE_CONTEXT_MENU, extendMenuItemClickListener);
				inputMenu.registerExtendMenuItem(R.string.attach_deleter_read, R.drawable.readdeleter,
						REQUEST_CODE_CONTACTUSER_INFO, extendMenuItemClickListener);
				inputMenu.registerExtendMenuItem(R.string.attach_business_card, R.drawable.mingpian,
						16, extendMenuItemClickListener);
				inputMenu.registerExtendMenuItem(R.string.attach_collect_arcitle, R.drawable.soucang,
						17, extendMenuItemClickListener);
				// The works item is added only when the current user is a doctor or a doctor
				// agent. The same rule is applied in the appointment and group blocks.
				if (HtkHelper.getInstance().isDocAgent() || HtkHelper.getInstance().isDoctor()) {
					inputMenu.registerExtendMenuItem(R.string.attach_collect_works, R.drawable.collect_fss,
							18, extendMenuItemClickListener);
				}
			}
		}

		// Appointment chats get each item only when its flag equals 0. The voice-call flag also
		// gates read-and-delete, business card, article and works. The empty placeholder (no id)
		// is no appointment.
		if (chatobjtype == 2&&appointment!=null&&appointment.getId()!=null) {
			if (appointment.getIssendvideofile().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.btn_video_selector, REQUEST_CODE_SELECT_VIDEO,
						extendMenuItemClickListener);
			if (appointment.getIssendfile().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.btn_file_selector, REQUEST_CODE_SELECT_FILE,
						extendMenuItemClickListener);
			if (appointment.getIsvoicecall().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.btn_voice_call_selector,
						REQUEST_CODE_GROUP_DETAIL, extendMenuItemClickListener);
			if (appointment.getIsvideocall().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.btn_video_call_selector,
						REQUEST_CODE_CONTEXT_MENU, extendMenuItemClickListener);
			if (appointment.getIsvoicecall().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_deleter_read, R.drawable.readdeleter,
						REQUEST_CODE_CONTACTUSER_INFO, extendMenuItemClickListener);
			if (appointment.getIsvoicecall().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_business_card, R.drawable.mingpian,
						16, extendMenuItemClickListener);
			if (appointment.getIsvoicecall().equals(0))
				inputMenu.registerExtendMenuItem(R.string.attach_collect_arcitle, R.drawable.soucang,
						17, extendMenuItemClickListener);
			if (appointment.getIsvoicecall().equals(0)
					&& (HtkHelper.getInstance().isDocAgent() || HtkHelper.getInstance().isDoctor())) {
				inputMenu.registerExtendMenuItem(R.string.attach_collect_works, R.drawable.collect_fss,
						18, extendMenuItemClickListener);
			}
		}
		// Group chats add these four items after the video and file items from the first block.
		// The group order places read-and-delete last, unlike the one-to-one order.
		if (chatType == 2) {
			inputMenu.registerExtendMenuItem(R.string.attach_business_card, R.drawable.mingpian,
					16, extendMenuItemClickListener);
			inputMenu.registerExtendMenuItem(R.string.attach_collect_arcitle, R.drawable.soucang,
					17, extendMenuItemClickListener);
			if (HtkHelper.getInstance().isDocAgent() || HtkHelper.getInstance().isDoctor()) {
				inputMenu.registerExtendMenuItem(R.string.attach_collect_works, R.drawable.collect_fss,
						18, extendMenuItemClickListener);
			}
			inputMenu.registerExtendMenuItem(R.string.attach_deleter_read, R.drawable.readdeleter,
					REQUEST_CODE_CONTACTUSER_INFO, extendMenuItemClickListener);
		}
		inputMenu.initView();
	}

	/**
	 * Row type codes returned by the custom row provider below. 0 means no custom row, which is
	 * why four types are counted.
	 */
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
	private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
	private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so the base can handle request codes not matched here.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_CONTEXT_MENU){
			// Result codes set by ContextMenuActivity, acting on the message that was
			// long-pressed: 1 copies its text, 2 deletes it locally, 3 forwards it, 4 revokes it.
			switch (resultCode) {
			case 2:
				// Deletes from the SDK store and from the adapter's list, then refreshes. Without
				// the list removal the bubble would stay until the list reloads.
				NIMClient.getService(MsgService.class).deleteChattingHistory(contextMenuMessage);
				messageList.getMessageAdapter().list.remove(contextMenuMessage);
				messageList.refreshSelectLast();
				break;
			case 1:
				clipboard.setText(contextMenuMessage.getContent());
				break;
			case 4:
				// 撤回
				NIMClient.getService(MsgService.class).revokeMessage(contextMenuMessage)
						.setCallback(new RequestCallback<Void>() {
							@Override
							public void onSuccess(Void param) {
								messageList.getMessageAdapter().list.remove(contextMenuMessage);
								messageList.refreshSelectLast();
								TipMessage.sentTipMessage(contextMenuMessage);
							}

							@Override
							public void onFailed(int code) {

							}

							@Override
							public void onException(Throwable exception) {

							}
						});
				break;
			case 3:
				Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
				// The message object itself goes into the extra under "forward_msg_id", not its
				// id.
				intent.putExtra("forward_msg_id", contextMenuMessage);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

		if (requestCode == REQUEST_CODE_CONTACTUSER_INFO) {
			if (resultCode == RESULT_DELETER_HISTORY) {
				// The history is cleared only when the details screen returns result 16 and sets
				// the "deleter_history" extra to true.
				if (data.getBooleanExtra("deleter_history", false)) {
					messageList.getMessageAdapter().list.clear();
				}
			}
			// The title is re-read on every return from contact details, whatever the result code,
			// so a changed nickname shows at once.
			normalTopBar.setTitle(AccountUtils.getContactNickName(false, null, toUserId));
		}
		if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
			// Re-reads the group after the details screen returns. If it can no longer be found
			// locally, the chat screen closes instead of showing a stale title.
			ChatGroupCustom group=new Chat_GroupDao(getActivity()).getGroupByThrGroupIdOrGroupId(toUserId, null);
			if(group==null)
				getActivity().finish();
			else
				normalTopBar.setTitle(group.getGroupname());

		}
		// Only RESULT_OK replies carry content to send. A cancelled picker falls through and
		// nothing is sent.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_VIDEO: // 发送本地选择的视频
				if (data != null) {
					// The duration defaults to 0 when the picker sets none, and is passed to
					// sendVideoMessage unchanged.
					int duration = data.getIntExtra("duration", 0);
					String videoPath = data.getStringExtra("path");
					File file = new File(videoPath);
					sendVideoMessage(file,file.getAbsolutePath(),duration);

				}
				break;
			case REQUEST_CODE_SELECT_FILE: // 发送选择的文件

				if (data != null) {
					ArrayList<String> list=data.getStringArrayListExtra("list");
					if(list!=null&&list.size()>0){
							// Each selected path is sent as its own file message. For example,
							// three paths in "list" produce three sends.
							for(String file:list)
								sendFileByUri(file);
					}
				}
				break;
				case 16:
					// A card reply carries the chosen contact id under "id", which creatMsg turns
					// into a message.
					String customerid = data.getStringExtra("id");
					creatMsg(customerid);
					break;
				case 17:
					String articleId = data.getStringExtra("articleId");
					sendArticleToFri(articleId);
					break;
				case 18:
					String fssid = data.getStringExtra("id");
					sendFssToFri(fssid);
					break;
			default:
				break;
			}
		}
	}

	/**
	 * Created on the fragment's thread, so handleMessage runs there. findToken's callback result
	 * is routed through it before findAccount starts. Only what == 0 is acted on; other values are
	 * dropped.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 用户信息进入
				findAccount(msg.getData().getString("id"), msg.getData().getString("token"));
			}
		}
	};

	@Override
	public void onEnterToChatDetails() {
		// For a group, details open only if the group is still stored locally; otherwise a toast
		// is shown and nothing starts.
		if (chatType == 2) {
			ChatGroupCustom group = new Chat_GroupDao(getActivity()).getGroupByThrGroupIdOrGroupId(toUserId, null);
			if (group == null) {
				ToastUtil.show(getActivity(), R.string.gorup_not_found);
				return;
			}
			startActivityForResult(new Intent(getActivity(), ContactGroupDetailsActivity.class)
					.putExtra("groupId", toUserId), REQUEST_CODE_GROUP_DETAIL);
		} else if (chatType == 1) {
			Account account;
			// Chatting with oneself uses the current user's own info, so the contact lookup and
			// its not-found toast are skipped.
			if (toUserId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
				account = HtkHelper.getInstance().getCurrentUserInfo();
			} else {
				account = HtkHelper.getInstance().getContactMsg(toUserId);
				if (account == null) {
					ToastUtil.show(getActivity(), R.string.user_not_found);
					return;
				}
			}
			// This check matters only on the self path, where getCurrentUserInfo() could yield
			// null. In that case nothing opens.
			if (account != null) {
				startActivityForResult(new Intent(getActivity(), ContactPeopleDetailsActivity.class)
						.putExtra("userId", toUserId).putExtra("type", account.getType()), REQUEST_CODE_CONTACTUSER_INFO);
			}
		}
	}

	@Override
	public void onAvatarClick(String username) {
		// Tapping one's own avatar opens the doctor or patient details screen depending on the
		// current user's role, with type "0".
		if (username.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			Intent intent=new Intent(getActivity(),HtkHelper.getInstance().isDoctor()?ContactDoctorDetailsActivity.class:ContactPatientDetailsActivity.class);
			startActivity(intent.putExtra("userId",username).putExtra("type","0"));
		} else {
			UserDao dao = new UserDao(this.getActivity());
			Account account = dao.getContactById(username);
			if (account != null) {
				// A contact of type 1 opens doctor details, and types 0 and 2 open patient
				// details. Any other type opens nothing.
				if (account.getType() == 1){
					Intent inte = new Intent(this.getActivity(), ContactDoctorDetailsActivity.class).putExtra("userId", username).putExtra("type","0");
					startActivity(inte);
				}
				if (account.getType() == 0){
					Intent inte = new Intent(this.getActivity(), ContactPatientDetailsActivity.class).putExtra("userId", username).putExtra("type","0");
					startActivity(inte);
				}
				if(account.getType() == 2) {
					Intent inte = new Intent(this.getActivity(), ContactPatientDetailsActivity.class).putExtra("userId", username).putExtra("type","0");
					startActivity(inte);
				}

			} else {
				// token find user
				findToken(0, username);
			}
		}

	}

	@Override
	public void onMessageBubbleLongClick(IMMessage message) {
		// The chosen action comes back in onActivityResult under request 14, with the result codes
		// handled in the switch there.
		startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
				REQUEST_CODE_CONTEXT_MENU);
	}

	/**
	 * optType becomes msg.what, and the handler acts only on 0. Both error callbacks are empty, so
	 * a failed token fetch leaves the tap with no visible result.
	 */
	private void findToken(final int optType, final String id) {// 类型0为查看用户信息
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message msg = new Message();
				msg.what = optType;// start async get user
				// information
				msg.getData().putString("token", tokenInfo.getToken());
				msg.getData().putString("id", id);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int code, String errorMsg) {

			}

			@Override
			public void onError(String errorMsg) {

			}
		});
	}

	/**
	 * Looks up the tapped user on the server using the current user id and the fetched token. Only
	 * a single-account success opens a screen, and errors show the server's message as a toast.
	 */
	private void findAccount(final String userId, String token) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("frienduserid", userId);
		requestParams.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		requestParams.put("token", token);
		new GetDataFromServer().getSingle(requestParams, UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>() {
					@Override
					public void onError(int code, String errorMsg) {
						ToastUtil.show(ChatFra.this.getActivity(), errorMsg);
					}

					@Override
					public void onSuccess(Account account) {
						// Type 1 opens doctor details and any other type opens patient details.
						// Type "1" and the whole Account under "date" are passed, unlike the
						// local-contact path, which passes type "0".
						Intent intent = new Intent(ChatFra.this.getActivity(),
								account.getType()==1?ContactDoctorDetailsActivity.class:ContactPatientDetailsActivity.class)
								.putExtra("userId", account.getId())
								.putExtra("type", "1")
								.putExtra("date", account);
						startActivity(intent);

					}

					@Override
					public void onSuccess(List<Account> accounts) {

					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	@Override
	public void onSetMessageAttributes(IMMessage message) {

	}

	@Override
	public CustomChatRowProvider onSetCustomChatRowProvider() {
		// Builds a new provider each time it is asked. The provider's isVoice and isVideo fields
		// therefore live only as long as that instance.
		return new MyCustomChatRowProvider();
	}

	private final class MyCustomChatRowProvider implements CustomChatRowProvider {
		@Override
		public int getCustomChatRowTypeCount() {
			// voice call (sent and received),单聊和群聊区分左右
			// video call (sent and received)
			// app custom message type count
			return 4;
		}

		/**
		 * Kept as fields, and cleared at the start of each text message.
		 */
		boolean isVoice=false;
		boolean isVideo=false;
		/**
		 * Classifies text messages by the remote extension keys "is_voice_call" and
		 * "is_video_call". Their values are cast to boolean, so they must be Boolean. Voice wins
		 * when both are true. Example: an incoming text with is_voice_call true returns 2, and an
		 * outgoing one returns 1. Non-text messages and texts without either flag return 0.
		 */
		@Override
		public int getCustomChatRowType(IMMessage message) {

			if (message.getMsgType()==MsgTypeEnum.text) {
				// app defined different chat row
				// determine voice call or video call
				Map<String,Object> map = message.getRemoteExtension();
				isVoice=false;
				isVideo=false;
				if (map != null) {
					Iterator iterator = map.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						if(entry.getKey().equals("is_voice_call")){
							isVoice=(boolean)entry.getValue();
						}
						if(entry.getKey().equals("is_video_call")){
							isVideo=(boolean)entry.getValue();
						}
					}

				}
				if(map!=null&&isVoice)
					return message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_VOICE_CALL
							: MESSAGE_TYPE_SENT_VOICE_CALL;
				else if(map!=null&&isVideo)
				return message.getDirect() == MsgDirectionEnum.In ? MESSAGE_TYPE_RECV_VIDEO_CALL
						: MESSAGE_TYPE_SENT_VIDEO_CALL;
			}
			return 0;
		}

		@Override
		public BaseChatRow getCustomChatRow(IMMessage message, int position, BaseAdapter adapter) {
			MsgTypeEnum messageType=message.getMsgType();
			switch (messageType) {
			case text:
				return null;

			default:
				break;
			}

			return null;
		}

	}


	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		switch (itemId) {
		case REQUEST_CODE_SELECT_VIDEO: // 视频
			requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO
			}, new PermissionListener() {
				@Override
				public void onGranted() {
					Intent intent = new Intent(getActivity(), ImageGridActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
				}
				@Override
				public void onDenied(List<String> deniedPermission) {
					ToastUtil.show(getContext(), deniedPermission);
				}
			});

			break;
		case REQUEST_CODE_SELECT_FILE: // 文件

			requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
			}, new PermissionListener() {
				@Override
				public void onGranted() {
					selectFileFromLocal();
				}
				@Override
				public void onDenied(List<String> deniedPermission) {
					ToastUtil.show(getContext(), deniedPermission);
				}
			});

			break;
		// Id 13 here is the voice-call menu item, whose constant is shared with the group-details
		// request code.
		case REQUEST_CODE_GROUP_DETAIL: // 语音电话

			requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO
			}, new PermissionListener() {
				@Override
				public void onGranted() {
					startVoiceCall();
				}
				@Override
				public void onDenied(List<String> deniedPermission) {
					ToastUtil.show(getContext(), deniedPermission);
				}
			});

			break;
		// Id 14 here is the video-call menu item, whose constant is shared with the context-menu
		// request code.
		case REQUEST_CODE_CONTEXT_MENU: // 视频电话

			requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO
			}, new PermissionListener() {
				@Override
				public void onGranted() {
					startVideoCall();
				}
				@Override
				public void onDenied(List<String> deniedPermission) {
					ToastUtil.show(getContext(), deniedPermission);
				}
			});

			break;
		// Id 15 starts read-and-delete. It asks for storage and camera but not audio, since it
		// only picks or takes a picture.
		case REQUEST_CODE_CONTACTUSER_INFO: // 阅后即删

			requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA
			}, new PermissionListener() {
				@Override
				public void onGranted() {
					deleterAfterRead();
				}
				@Override
				public void onDenied(List<String> deniedPermission) {
					ToastUtil.show(getContext(), deniedPermission);
				}
			});


			break;
			case 16:  //个人名片
				businessCard();
				break;
			case 17:  //文章
				collectArcitle();
				break;
			case 18:  //作品
				collectWorks();
				break;
		}
		return false;
	}

	/**
	 * Opens the user's own works list in send mode with request 18. The chosen id comes back under
	 * "id" and goes to sendFssToFri.
	 */
	private void collectWorks(){
		Intent intent = new Intent(getActivity(), Me_MyCorpusActivity.class);
		intent.putExtra("isSendFss",true);
		intent.putExtra("getfrom", 0);
		intent.putExtra("id", HtkHelper.getInstance().getCurrentUsernID());
		startActivityForResult(intent, 18);
	}

	/**
	 * Opens the user's collected articles in send mode with request 17. The reply's "articleId"
	 * goes to sendArticleToFri.
	 */
	private void collectArcitle(){
		Intent intent = new Intent();
		intent.putExtra("userId", HtkHelper.getInstance().getCurrentUsernID());
		intent.putExtra("from", 1);
		intent.putExtra("isSendArticle",true);
		intent.setClass(getActivity(), Me_CollectListViewActivity.class);
		startActivityForResult(intent, 17);
	}

	/**
	 * Opens a friend picker with request 16, passing the chat partner's id. The picked id returns
	 * under "id".
	 */
	public void businessCard() {
		startActivityForResult(new Intent(getActivity(), ContactFeirndSelectActivity.class).
				putExtra("toUserId",  toUserId), 16);
	}
	/**
	 * Both dialog buttons set isRead to true before picking a picture. The confirm button opens
	 * the camera and the cancel button opens the local picker, so either choice marks the next
	 * picture for read-and-delete.
	 */
	private void deleterAfterRead(){
		final Dialog dlg = new Dialog(getActivity(), R.style.MyDialogStyle);
		View contentview= LayoutInflater.from(getActivity()).inflate(R.layout.act_contact_deleter_read, null);
		dlg.setCanceledOnTouchOutside(true);
		Button bt_isRead=(Button)contentview.findViewById(R.id.chat_msg_ok);
		bt_isRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			dlg.dismiss();
			isRead=true;
			selectPicFromCamera();
			}
		});
		Button bt_nisRead=(Button)contentview.findViewById(R.id.chat_msg_cancel);
		bt_nisRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				isRead=true;
				selectPicFromLocal();
			}
		});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(contentview);
		dlg.show();
	}

	/**
	 * Single-choice picture picker with request 3, starting from an empty preselection. The
	 * "isShowAllFile" value 0 differs from the 2 used by the file picker.
	 */
	private void selectPicFromLocal() {
		ArrayList<String> list=new ArrayList<String>();
		Intent intent = new Intent(getActivity(), Image_SelectorActivity.class).
				putStringArrayListExtra("list", list).
				putExtra("type", 0).
				putExtra("selectOne", true)
				.putExtra("isShowAllFile", 0);
		startActivityForResult(intent, 3);
	}

	/**
	 * 视频通话
	 */
	protected void startVideoCall() {
		// isComingCall false marks the call as outgoing to toUserId. The extend menu is hidden
		// right after the call screen starts.
		startActivity(new Intent(getActivity(),VideoCallActivity.class).putExtra("username", toUserId).putExtra("isComingCall",false));
		inputMenu.hideExtendMenuContainer();
	}

	/**
	 * 语音电话
	 */
	protected void startVoiceCall() {
		startActivity(new Intent(getActivity(),VoiceCallActivity.class).putExtra("username", toUserId).putExtra("isComingCall",false));
		inputMenu.hideExtendMenuContainer();
	}

	/**
	 * 发送文件
	 */
	protected void selectFileFromLocal() {
		ArrayList<String> list = new ArrayList<String>();
		Intent intent = new Intent(getActivity(), Image_SelectorActivity.class).
				putStringArrayListExtra("list", list).
				putExtra("type", 0).
				putExtra("selectOne", false)
				.putExtra("isShowAllFile", 2);
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribes the same observer instance registered in onCreateView, so revokes stop
		// reaching this fragment once it is destroyed.
		NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(
				observeRevoke, false);
	}


}
