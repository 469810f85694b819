/*
 * Chat screen fragment that shows one conversation of the NIM SDK (one-to-one, team or chat room)
 * and sends text, voice, emoticon, image, location, file and share messages into it. Arguments
 * read in onActivityCreated fix the target id, the session type and any share payload. For chat
 * object types 1 and 2 a token is fetched first, and the appointment it loads decides which
 * extension menu items appear and whether sendMessage lets messages through. Work that needs the
 * token is routed through mHandler by a what code: 0 updates the appointment status, 1 loads the
 * appointment, 2 posts a server push after a successful send. Incoming messages for this id are
 * appended by an observer added in onResume, older history is paged in by pull-to-refresh, and two
 * local broadcasts either refresh the list or insert a picked group nickname.
 */
package com.seldeto.medicalcare.base;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.CustomMessage.Sendcustom;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatSendGaodeMapActivity;
import com.seldeto.medicalcare.activity.Contact_Select_from_GroupActivity;
import com.seldeto.medicalcare.activity.ContactNetHealthInquiryConfirmAppointmentActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.adapter.MessageAdapter;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncAppointment;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.service.ChatExtendMenuItemClickListener;
import com.seldeto.medicalcare.service.ChatFragmentListener;
import com.seldeto.medicalcare.service.ChatInputMenuListener;
import com.seldeto.medicalcare.service.MessageListItemClickListener;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.FileUtils;
import com.seldeto.medicalcare.utils.HtkInitProvider;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.AlertDialog;
import com.seldeto.medicalcare.widget.BaseChatInputMenu;
import com.seldeto.medicalcare.widget.ChatMessageList;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面
 */
public class  BaseChatFra extends BaseFragment {
	protected static final String TAG = "BaseChatFragment";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 is the map
	 * picker, 2 the camera capture and 3 the local image selector.
	 */
	protected static final int REQUEST_CODE_MAP = 1;
	protected static final int REQUEST_CODE_CAMERA = 2;
	protected static final int REQUEST_CODE_LOCAL = 3;
	/**
	 * 聊天的类型  =1是friend聊天，=2是群组聊天，=3是聊天室聊天
	 */
	protected int chatType;
	/**
	 * 要聊天对象的id
	 */
	protected String toUserId;
	/**
	 * Set from the shareLive argument; when true, onActivityCreated sends a live-share message
	 * instead of an article share.
	 */
	private boolean shareLive;

	/**
	 * 聊天对象的类型
	 */
	protected int chatobjtype,isopenbaseserver;
	/**
	 * 下拉刷新
	 */
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * 聊天内容的list view
	 */
	protected ListView listView;
	/**
	 * 聊天的 信息list view
	 */
	protected ChatMessageList messageList;
	/**
	 * 扩展菜单栏目
	 */
	protected BaseChatInputMenu inputMenu;
	/**
	 * 其他的一些外加放入的
	 */
	protected Bundle fragmentArgs;
	protected ClipboardManager clipboard;
	/**
	 * 语音方面的
	 */
	protected VoiceRecorderView voiceRecorderView;
	/**
	 * 消息适配器
	 */
	private MessageAdapter messageAdapter;

	/**
	 * Most recently created instance, assigned in onActivityCreated so other code can reach the
	 * open chat; nothing in this class clears it again.
	 */
	public static BaseChatFra  baseChatFra;

	/**
	 * String and drawable resources for the three extension menu entries, handed to
	 * inputMenu.registerExtendMenuItem together with the item ids below.
	 */
	protected int attach_take_pic_ItemString=R .string.attach_take_pic;
	protected int attach_picture_ItemString= R .string.attach_picture;
	protected int attach_location_ItemString= R .string.attach_location;

	protected int chat_takepic_selector_itemdrawable=R .drawable.chat_takepic_selector;
	protected int chat_image_selector_itemdrawable= R .drawable.chat_image_selector;
	protected int chat_location_selector_itemdrawable=R.drawable.chat_location_selector ;

	/**
	 * Ids registered for the menu items. MyItemClickListener switches on ITEM_TAKE_PICTURE,
	 * ITEM_PICTURE and ITEM_LOCATION, so these must keep the values 1, 2 and 3 to reach the
	 * built-in handlers.
	 */
	protected int item_take_picture_itemId=1;
	protected int item_picture_itemid=2;
	protected int item_location_itemid=3;

	/**
	 * Share payload from the objectid and title arguments. When shareLive is false and either
	 * value is non-null, an article share is sent at start-up; title is also packed into the
	 * live-share push content.
	 */
	public String articleId,title;
	

	/**
	 * 顶部的标题
	 */
	protected NormalTopBar normalTopBar;
	/**
	 * 扩展菜单栏点击事件监听器
	 */

	protected MyItemClickListener extendMenuItemClickListener;
	/**
	 * Guards for pull-to-refresh paging: isloading blocks a second query while one is running, and
	 * haveMoreData turns false once a page comes back shorter than pagesize.
	 */
	protected boolean isloading;
	protected boolean haveMoreData = true;
	
	/**
	 * Page size for history queries, used both for the first load in onConversationInit and for
	 * each older page.
	 */
	protected int pagesize=15;
	/**
	 * Set at the end of onMessageListInit; onResume and the send callbacks refresh messageList
	 * only once it is true.
	 */
	private boolean isMessageListInited;

	/**
	 * Message whose bubble was last long-pressed, kept so code acting on the long-press menu can
	 * find it.
	 */
	protected IMMessage contextMenuMessage;
	
	/**
	 * Built-in extension menu item ids recognised by MyItemClickListener.
	 */
	static final int ITEM_TAKE_PICTURE = 1;
    static final int ITEM_PICTURE = 2;
    static final int ITEM_LOCATION = 3;
	
	/**
	 * Launch options: isSearch hides the input area and makes onResume jump to msg, while liveId
	 * and liveinto feed the live-share push content.
	 */
	private String liveId;
    private boolean isSearch;
    private String msg,liveinto;
	/**
	 * Session type derived from chatType in onActivityCreated: 1 gives P2P, 2 gives Team and any
	 * other value gives ChatRoom.
	 */
	private SessionTypeEnum type;

	/**
	 * Optional host callback. Every use in this class is null-checked, and it gets first say on
	 * extension menu clicks, bubble clicks, avatar clicks and message attributes.
	 */
	protected ChatFragmentListener chatFragmentListener;
	
	public void setChatFragmentListener(ChatFragmentListener chatFragmentListener) {
		this.chatFragmentListener = chatFragmentListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 // Registered here and unregistered in onDestroy, so the receiver lives from view creation
		 // until the fragment is destroyed.
		 IntentFilter filter = new IntentFilter();
	    filter.addAction("refreChat");
	    filter.addAction("groupNickName");
	    brocast=new Brocasts();
	    getActivity().registerReceiver(brocast, filter);
		return inflater.inflate(R.layout.fra_chat_row_main, container, false);
	}


	private Brocasts brocast;
	
	@Override
	protected void initView() {

	}

	/**
	 * Handles the two actions registered in onCreateView: refreChat reloads all messages, and
	 * groupNickName passes the nickname extra to the primary input menu. Both touch views that
	 * showView assigns, so they depend on onActivityCreated having run.
	 */
	public class Brocasts extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("refreChat")) {
				messageList.refreshAllMsg();

			} else if (intent.getAction().equals("groupNickName")) {
				inputMenu.getPrimaryMenu().onEmoticonInputEvent(intent.getStringExtra("nickname"));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		baseChatFra=this;
        fragmentArgs=getArguments();
		// The default is 1 when the argument is absent, so a missing chatType opens a P2P session.
		// For example, chatType 2 gives SessionTypeEnum.Team and chatType 5 gives ChatRoom.
		chatType=fragmentArgs.getInt("chatType", 1);
		if (1 == chatType){
			type = SessionTypeEnum.P2P;
		}
		else if (2 == chatType){
			type = SessionTypeEnum.Team;
		}
		else {
			type = SessionTypeEnum.ChatRoom;
		}
		toUserId = fragmentArgs.getString("userId");
		chatobjtype=HtkHelper.getInstance().getChatObjectType(toUserId);
		isopenbaseserver=fragmentArgs.getInt("isopenbaseserver");

		articleId=fragmentArgs.getString("objectid");
		title=fragmentArgs.getString("title");
		isSearch = fragmentArgs.getBoolean("isSearch");
		msg = fragmentArgs.getString("message");
	    liveinto = fragmentArgs.getString("liveinto");
		liveId = fragmentArgs.getString("liveId");
		shareLive = fragmentArgs.getBoolean("shareLive");
		// showView must run before findToken or registerExtendMenuItem, because their callbacks
		// use inputMenu and normalTopBar, which showView looks up.
		showView();

		// Chat object types 1 and 2 fetch a token and load the appointment before any menu items
		// are added; every other type registers menu items right away.
		if(chatobjtype==2){
			findToken(1,null,null,null);
		}else if(chatobjtype==1){
			findToken(1,null,null,null);
		}else{
			registerExtendMenuItem();
		}

		super.onActivityCreated(savedInstanceState);

		// A live share takes precedence. Otherwise a non-null objectid or title triggers an
		// article share, which carries objectid.
		if(shareLive){
			if(liveId!=null||!TextUtils.isEmpty(liveId)){
				shareLive(liveId);
			}
		}else{
			if(articleId!=null || title!=null){
				sendArticleToFri(articleId);
			}
		}



	}

	/**
	 * Sends the fixed share_Live text with four values in the push content, joined by semicolons:
	 * shareId;title;liveinto;articleId. For example, ids L1 and A9 with title T and liveinto X
	 * give L1;T;X;A9, and any null field appears as the text null.
	 */
	private void shareLive(String shareId) {
		IMMessage imMessage = MessageBuilder.createTextMessage(toUserId,type, getString(R.string.share_Live));
		imMessage.setPushContent(shareId+";"+title+";"+liveinto+";"+articleId);
		sendMessage(imMessage);
	}


	/**
	 * 分享文章到好友
	 */
	public void sendArticleToFri(String ariticleid){
		// The visible text is a fixed resource string; the article id is carried only in the push
		// content.
		IMMessage imMessage = MessageBuilder.createTextMessage(toUserId,type, getString(R.string.share_article_toFri));
		imMessage.setPushContent(ariticleid);
		sendMessage(imMessage);
	}

	/**
	 * 分享病友圈到好友
	 */
	public void sendFssToFri(String fssid){
		// Same pattern as sendArticleToFri, with fssid as the push content.
		IMMessage imMessage = MessageBuilder.createTextMessage(toUserId,type, getString(R.string.share_Fss_toFri));
		imMessage.setPushContent(fssid);
		sendMessage(imMessage);

	}

	@Override
	public void onStart() {

		super.onStart();
		// Broadcasts the open chat's id and session type under action String each time the
		// fragment starts.
		Intent intentr=new Intent();
		intentr.setAction("String");
		intentr.putExtra("id",toUserId );
		intentr.putExtra("type", type);
		getActivity().sendBroadcast(intentr);

	}
	
	private void showView() {
		// getView is non-null here because onCreateView has already returned the inflated layout.
		voiceRecorderView = (VoiceRecorderView) getView().findViewById(R.id.voice_recorder);

		inputMenu = (BaseChatInputMenu) getView().findViewById(R.id.input_menu);

		// Search mode is read-only, so the recorder and the input menu are hidden.
		if (isSearch){
			voiceRecorderView.setVisibility(View.GONE);
			inputMenu.setVisibility(View.GONE);
		}

		messageList = (ChatMessageList) getView().findViewById(R.id.message_list);
		normalTopBar = (NormalTopBar) getView().findViewById(R.id.chat_row_main_title_bar);

		// Only group and chat-room chats show the sender nickname on each row.
		if (chatType != 1){
			messageList.setShowUserNick(true);
		}
		 listView = messageList.getListView();


		extendMenuItemClickListener = new MyItemClickListener();

		// Voice clips with an empty path are dropped. Big emoticons are sent as a custom message
		// that custom builds from the emoticon name and its identity code plus .png.
		inputMenu.init(null);
		inputMenu.setChatInputMenuListener(new ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}

			@Override
			public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						if(voiceFilePath.isEmpty()) return;
						sendVoiceMessage(new File(voiceFilePath), voiceTimeLength);
					}
				});
			}

			@Override
			public void onBigExpressionClicked(SysEmoticon emoticon) {
				IMMessage imMessage = custom.senBigbitmap(emoticon.getName(), emoticon.getIdentityCode() + ".png");
				sendMessage(imMessage);
			}
		});
		if (chatType == 2) {
			// 群聊中输入“@”时选择群成员，选中的昵称由 groupNickName 广播放到“@”之后
			((EditText) inputMenu.findViewById(R.id.et_sendmessage)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The check fires only when exactly one character was inserted and that
					// character is '@'. Deleting text, or pasting several characters at once, does
					// not open the member picker.
					if (count == 1 && s.charAt(start) == '@') {
						startActivity(new Intent(getActivity(), Contact_Select_from_GroupActivity.class).putExtra("groupId", toUserId));
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		
		swipeRefreshLayout = messageList.getSwipeRefreshLayout();
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);

		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Keeps the soft keyboard hidden when the chat screen opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void getAppointment(final String token) {
		// Orders the two ids as doctor, then patient. A patient user passes toUserId as the doctor
		// and itself as the patient; any other user passes them the other way round.
		AsyncAppointment.getAppointmentByDoctorIdPatientId(HtkHelper.getInstance().isPatient()?toUserId:HtkHelper.getInstance().getCurrentUsernID(), HtkHelper.getInstance().isPatient()?HtkHelper.getInstance().getCurrentUsernID():toUserId, token, new ValueCallBack<DocAppointmentCustom>() {
			@Override
			public void onSuccess(DocAppointmentCustom content) {
				if(content!=null){
						try {
							// Status 2: keep the appointment and, in P2P chats, show the close
							// icon to doctors and the record icon to everyone, then register menu
							// items by the appointment's flags. Status 0 seen by a doctor:
							// mHandler case 0 sets the status to 2. Other statuses register items
							// only for doctors, and a null result registers them for everyone.
							if(content.getStatus()==2){
								appointment = content;
								if (chatType == 1){
									if(appointment!=null){
										normalTopBar.setImgLeftVisibility(HtkHelper.getInstance().isDoctor());
										normalTopBar.setImgLeftResource(R.drawable.guanbi);
										normalTopBar.setImgRigh2Resource(R.drawable.record);
										normalTopBar.setImgRight2Visibility(true);
										registerExtendMenuItem();
									}

								}
							}else if(content.getStatus()==0){
								if(HtkHelper.getInstance().isDoctor()){
									Message msg = new Message();
									msg.what = 0;
									msg.getData().putString("id", content.getId());
									msg.getData().putString("status", "2");
									msg.getData().putString("token", token);
									mHandler.sendMessage(msg);
								}
							}else{
								if(HtkHelper.getInstance().isDoctor()){
									registerExtendMenuItem();
								}

							}
						}catch (Exception e){

						}
					}else{
						registerExtendMenuItem();
					}
			}

			// Both failure paths still register menu items, with appointment left as it was.
			@Override
			public void onError(int e, String errorMessage) {
				System.out.println(errorMessage);
				registerExtendMenuItem();
			}

			@Override
			public void onError(String strErrMsg) {
				registerExtendMenuItem();
			}
		});
	}

	protected InputMethodManager inputManager;

	@Override
	protected void setUpView() {

		// P2P titles: the user's own id shows my_computher with no detail icon, and one fixed
		// account id shows the app team name. Anyone else gets their nickname when one is found,
		// plus a detail icon.
		if (chatType == 1) {
			if (HtkHelper.getInstance().getCurrentUsernID().equals(toUserId)) {
				normalTopBar.setTile(R.string.my_computher);
				normalTopBar.setImgRightVisibility(false);
			} else if(toUserId.equals("91b4be4b3fef454489c7372b2d1210d5")) {
				normalTopBar.setTile(R.string.app_team_name);
				normalTopBar.setImgRightVisibility(false);
			}else{
				String contactNickName = AccountUtils.getContactNickName(false, null, toUserId);
				if (!TextUtils.isEmpty(contactNickName)){
					normalTopBar.setTitle(contactNickName);
				}
				normalTopBar.setImgRightVisibility(true);
				normalTopBar.setImgRightResource(R.drawable.xiangqing);
			}
		} else if (chatType == 2) {

			// The group title comes from the local group record; without a record, the title and
			// detail icon are left untouched.
			Chat_GroupDao chat_GroupDao = new Chat_GroupDao(getActivity());
			ChatGroupCustom group=chat_GroupDao.getGroupByThrGroupIdOrGroupId(toUserId, null);
			if (group!=null) {
				normalTopBar.setTitle(AccountUtils.getGroupName(null, null, group));
				normalTopBar.setImgRightVisibility(true);
				normalTopBar.setImgRightResource(R.drawable.em_to_group_details_normal);
			}
		}


		// Chat rooms skip conversation loading and list setup, so isMessageListInited stays false
		// for them and list refreshes are skipped.
		if (chatType != 3) {
			onConversationInit();
			onMessageListInit();
		}

		normalTopBar.setOnBackListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard();
			    getActivity().finish();

			}
		});
		normalTopBar.setOnClickRightImageListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftKeyboard();
				if (chatType == 1){
					toGroupDetails();
				}else if (chatType == 2){
					toGroupDetails();
				}

			}
		});
		normalTopBar.setOnClickLeftImageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming ends the service: findToken with optType 0 posts status "1" for the
				// current appointment id, and the screen closes without waiting for that update.
				final Dialog d = new Dialog(getActivity(),R.style.MyDialogStyle);
				View view= LayoutInflater.from(getActivity()).inflate(R.layout.act_contact_userset_setmsg, null);
				d.setCanceledOnTouchOutside(true);
				TextView textView=(TextView) view.findViewById(R.id.chat_msg_context);
				textView.setText(getString(R.string.doctor_stop_server_ok));
				Button btn=(Button) view.findViewById(R.id.chat_msg_ok);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findToken(0,appointment.getId(),"1",null);
						hideSoftKeyboard();
						getActivity().finish();
						d.dismiss();
					}
				});

				Button btnCancel=(Button) view.findViewById(R.id.chat_msg_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});
				d.setCanceledOnTouchOutside(true);
				d.setContentView(view);
				d.show();
			}
		});
		normalTopBar.setOnClickRight2ImageListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the appointment confirmation screen in type 2 mode with the stored
				// appointment's fields. The visit date is reformatted by DateUtils only when it is
				// non-empty.
				Bundle bundle = new Bundle();
				bundle.putString("userid", appointment.getDoctorid());
				bundle.putInt("type",2);
				bundle.putString("starttime",appointment.getStarttime());
				bundle.putString("endtime",appointment.getEndtime());
				String visitdate = appointment.getVisitdate();
				if(!TextUtils.isEmpty(visitdate) && visitdate!=""){
					DateUtils dateUtils = new DateUtils();

					bundle.putString("date",dateUtils.stringToDateString(appointment.getVisitdate(),null));
				}
				bundle.putString("patientid",appointment.getPatientid());
				startActivityForResult(new Intent(getActivity(),ContactNetHealthInquiryConfirmAppointmentActivity.class).putExtras(bundle), 1);

			}
		});
		setRefreshLayoutListener();

		// A message passed as forward_msg_id is re-sent into this chat once the view is set up.
		IMMessage forward_msg_id = (IMMessage) getArguments().getSerializable("forward_msg_id");
		if (forward_msg_id != null) {
			forwardMessage(forward_msg_id);
		}
	}

	protected DocAppointmentCustom appointment = new DocAppointmentCustom();
	/**
	 * On success the returned appointment replaces the stored one, and in P2P a non-null result
	 * shows the close and record icons and registers menu items. Errors are only printed.
	 */
	private void updateAppointmentStatus(String id, String status, final String token){
		AsyncAppointment.updateAppointmentStatus(id, status, token, new ValueCallBack<DocAppointmentCustom>() {
			@Override
			public void onSuccess(DocAppointmentCustom content) {
				appointment = content;
				if(chatType == 1) {
					if (appointment != null) {
						normalTopBar.setImgLeftVisibility(HtkHelper.getInstance().isDoctor());
						normalTopBar.setImgLeftResource(R.drawable.guanbi);
						normalTopBar.setImgRight2Visibility(true);
						normalTopBar.setImgRigh2Resource(R.drawable.record);

						registerExtendMenuItem();
					}
				}
			}

			@Override
			public void onError(int e, String errorMessage) {System.out.println(errorMessage);}

			@Override
			public void onError(String strErrMsg) {System.out.println(strErrMsg);}

		});
	}

	/**
	 * optType picks the mHandler branch: 0 updates the appointment status (id and status), 1 loads
	 * the appointment, 2 posts a push notice for message, which travels in Message.obj. Without a
	 * token none of these run, except that a failed load still registers the extension menu.
	 */
	private void findToken(final int optType,final String id,final String status,final IMMessage message){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo content) {
				// Runs in the token callback; the Message carries token, id, status and the
				// message object to mHandler, which handles them on its own looper thread.
				Message msg = new Message();
				msg.what = optType;
				msg.obj=message;
				msg.getData().putString("token", content.getToken());
				msg.getData().putString("id", id);
				msg.getData().putString("status", status);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int e, String errorMessage) {onTokenError(optType);}

			@Override
			public void onError(String strErrMsg) {
				onTokenError(optType);
			}
		});
	}

	/**
	 * Only a failed load (optType 1) has a fallback: menu items are registered through mHandler,
	 * so the input menu is changed on that handler's thread.
	 */
	private void onTokenError(int optType){
		if(optType==1){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					registerExtendMenuItem();
				}
			});
		}
	}
	
	/**
	 * Dispatches work that needs the token by msg.what; other codes are ignored. The no-argument
	 * Handler constructor binds it to the looper of the thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {



		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					updateAppointmentStatus(msg.getData().getString("id"),msg.getData().getString("status"),msg.getData().getString("token"));
					break;
				case 1:
					getAppointment(msg.getData().getString("token"));
					break;
				case 2:
					IMMessage content = (IMMessage) msg.obj;
					pushMsg(msg.getData().getString("token"),content,toUserId,content.getSessionType());
					break;

				default:
					break;
			}


		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
   		// After the first init, returning to the screen reloads the list; in search mode with a
   		// message it scrolls to that message instead.
   		if (isMessageListInited){
   			if (isSearch && msg != null){
   				messageList.selectToMsg(msg);
   			}else {
   				messageList.refresh();
   			}
   		}
		// The activity is pushed here and popped in onStop.
		HtkInitProvider.getInstance().pushActivity(getActivity());

        // The receive observer is added on every resume and removed only in onDestroy; the
        // team-removal observer is paired with onStop.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, true);
        IMMessage message = MessageBuilder.createEmptyMessage(toUserId, null, 0);
        if (SessionTypeEnum.P2P == message.getSessionType()) {
            NIMClient.getService(MsgService.class).setChattingAccount(toUserId, SessionTypeEnum.P2P);
        } else if (SessionTypeEnum.Team == message.getSessionType()) {
            NIMClient.getService(MsgService.class).setChattingAccount(toUserId, SessionTypeEnum.Team);
        }
        NIMClient.getService(MsgService.class).setChattingAccount("all", null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, null);
	}


	@Override
	public void onStop() {
		super.onStop();
		HtkInitProvider.getInstance().popActivity(getActivity());

        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, false);
	}



	protected File cameraFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled camera, picker or map returns nothing.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				 if (cameraFile != null && cameraFile.exists()){
					Uri uri = Uri.fromFile(cameraFile);

					// Asks the media scanner to index the new photo file.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

					intent.setData(uri);

					getActivity().sendBroadcast(intent);
					// isRead picks the path: false sends an SDK image message from the file, while
					// true sends a custom picture message by path and clears the flag.
					if (!isRead)
					{	sendImageMessage(cameraFile);

					}else
					{
						if (cameraFile.getAbsolutePath() != null) {
							IMMessage imMessage = custom.sendPicByUrl(cameraFile.getAbsolutePath());
							sendMessage(imMessage);
						}
						isRead = false;
					}
				}

			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				// Each selected path becomes its own message. The isRead choice is made once for
				// the whole batch, even though the flag is cleared inside the loop.
				ArrayList<String> list= data.getStringArrayListExtra("list");
				if (list!=null&& list.size()>0){
					if (!isRead){
						for(String s:list){
							sendPicByUri(s);
						}
					}else {
						for(String s:list){

							IMMessage imMessage = custom.sendPicByUrl(s);
							sendMessage(imMessage);
							isRead = false;
						}
					}

				}
			}  else if (requestCode == REQUEST_CODE_MAP) { // 地图
				// Coordinates default to 0 when missing. The address decides: a null or empty
				// address shows unable_to_get_loaction and nothing is sent.
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				if (locationAddress != null && !locationAddress.equals("")) {
					sendLocationMessage(latitude, longitude, locationAddress) ;
				} else {
					ToastUtil.show(getActivity(), R.string.unable_to_get_loaction);
				}

			}
		}

	}
	
	/**
	 * Group chats need a local group record; without one a toast is shown and the listener is not
	 * called. P2P and chat-room chats go straight to the listener.
	 */
	protected void toGroupDetails() {
		if (chatType == 2) {

		
			Chat_GroupDao chat_GroupDao = new Chat_GroupDao(getActivity());
			ChatGroupCustom group=chat_GroupDao.getGroupByThrGroupIdOrGroupId(toUserId, null);
			if (group == null) {
				ToastUtil.show(getActivity(), R.string.gorup_not_found );

				return;
			}
			if (chatFragmentListener != null) {
				chatFragmentListener.onEnterToChatDetails();

			}
		}else if(chatType==1){
			if (chatFragmentListener != null) {
				chatFragmentListener.onEnterToChatDetails();
			}
		}
		else if (chatType == 3) {
			if (chatFragmentListener != null) {
				chatFragmentListener.onEnterToChatDetails();
			}
		}
	}
	

	protected void onMessageListInit() {
		// Passes the host's custom row provider when a listener exists, else null.
		messageList.init(toUserId, chatType,
				chatFragmentListener != null ?chatFragmentListener.onSetCustomChatRowProvider() : null,isSearch);
		setListItemClickListener();



		// Touching the list hides the keyboard and the extension panel. Returning false lets the
		// list still scroll and handle taps.
		messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				inputMenu.hideExtendMenuContainer();
				return false;
			}
		});

		isMessageListInited = true;
	}

	protected void setListItemClickListener() {
		messageList.setItemClickListener(new MessageListItemClickListener() {
			
			@Override
			public void onUserAvatarClick(String username) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onAvatarClick(username);
				}
			}
			
			@Override
			public void onResendClick(final IMMessage message) {
				// Resends only after the user confirms the dialog.
				new AlertDialog(getActivity(), R.string.resend, R.string.confirm_resend, null, new AlertDialog.AlertDialogUser() {
                    @Override
                    public void onResult(boolean confirmed, Bundle bundle) {
                        if (!confirmed) {
                            return;
                        }
						resendMessage(message);
                    }
                }, true).show();
			}
			
			@Override
			public void onBubbleLongClick(IMMessage message) {
				contextMenuMessage = message;

				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}
			
			@Override
			public boolean onBubbleClick(IMMessage message) {
				if (chatFragmentListener != null) {
					return chatFragmentListener.onMessageBubbleClick(message);
				}
				return false;
			}
		});
		
	}
	
	protected void onConversationInit() {
		// Clears this session's unread count, then queries pagesize messages in the QUERY_OLD
		// direction, anchored on an empty message with timestamp 0.
		NIMClient.getService(MsgService.class).clearUnreadCount(toUserId, type);
        IMMessage message = MessageBuilder.createEmptyMessage(toUserId, type, 0);
		NIMClient.getService(MsgService.class).queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, pagesize, true);
	}
	
	protected void setRefreshLayoutListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a 600 ms delay, an older page is loaded only if the list is scrolled to
				// the top, no query is running and more data is expected. The anchor is the
				// current first item, messageList.getItem(0).
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						if (listView.getFirstVisiblePosition() == 0 && !isloading  && haveMoreData) {
							isloading = true;
							try {
								if (chatType == 1) {
									NIMClient.getService(MsgService.class).queryMessageListExTime(messageList.getItem(0), 0, QueryDirectionEnum.QUERY_OLD, pagesize).setCallback(new RequestCallback<List<IMMessage>>() {
										@Override
										public void onSuccess(List<IMMessage> param) {

											// Each returned message is inserted at index 0 in
											// turn, so the last one in param ends up first in the
											// list.
											for (IMMessage imMessage : param) {
												messageList.getMessageAdapter().list.add(0, imMessage);
											}
											// Seeks to index pagesize - 1 (14 with the default of
											// 15), near the boundary between the loaded page and
											// the rows already shown.
											messageList.refreshSeekTo(pagesize - 1);
											isloading = false;
											// A short page ends paging: for example, 9 results
											// against a pagesize of 15 set haveMoreData to false.
											if (param.size() < pagesize) {
												haveMoreData = false;
											}
										}

										@Override
										public void onFailed(int code) {
											isloading = false;
										}

										@Override
										public void onException(Throwable exception) {
											isloading = false;
										}
									});
								}else {

									NIMClient.getService(MsgService.class).queryMessageListExTime(messageList.getItem(0), 0, QueryDirectionEnum.QUERY_OLD, pagesize).setCallback(new RequestCallback<List<IMMessage>>() {
										@Override
										public void onSuccess(List<IMMessage> param) {
											for (IMMessage imMessage : param) {
												// Non-P2P chats drop notification messages, but the
												// short-page check below still counts them in
												// param.size().
												if (imMessage.getMsgType()== MsgTypeEnum.notification){
													continue;
												}
												messageList.getMessageAdapter().list.add(0, imMessage);
											}
											messageList.refreshSeekTo(pagesize - 1);
											isloading = false;
											if (param.size() < pagesize) {
												haveMoreData = false;
											}
										}

										@Override
										public void onFailed(int code) {
											isloading = false;
										}

										@Override
										public void onException(Throwable exception) {
											isloading = false;
										}
									});


								}

							} catch (Exception e) {
								isloading = false;
								swipeRefreshLayout.setRefreshing(false);
								return;
							}
						}
						// The spinner stops as soon as the query is issued, not when it completes.
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 600);
			}
		});
	}

    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {

            // Only messages whose session id equals toUserId are shown; the attachment check runs
            // for every received message.
            for (IMMessage message : messages) {
				String sessionId = message.getSessionId();
				if (sessionId != null && sessionId.equals(toUserId)){
					messageList.addMsg(message);

				}

				hasDownloaded(message);


            }
        }
    };

    /**
     * Removal of this chat's team closes this screen with a toast.
     */
    Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
			// Reacts only in team chats, and only to removal of this team's id.
			if (chatType != 2 || team == null || !toUserId.equals(team.getId())) {
				return;
			}
			ToastUtil.show(getActivity(), getString(R.string.you_are_group));
			getActivity().finish();
        }
    };

	/**
	 * Returns true when the attachment is already transferred and serialises to non-empty JSON;
	 * otherwise it requests a download and returns false.
	 */
	private boolean hasDownloaded(IMMessage message) {

		MsgAttachment attachment = (MsgAttachment) message.getAttachment();
		if(message.getAttachStatus()== AttachStatusEnum.transferred){
			if(!TextUtils.isEmpty(attachment.toJson(false))){
				return true;
			}
		}
		NIMClient.getService(MsgService.class).downloadAttachment(message, false);
		return false;
	}

	/**
	 * Sends a business card: fixed visible text, with the card name in the push content.
	 */
	public void creatMsg(String name){
		IMMessage imMessage = MessageBuilder.createTextMessage(toUserId, type, getString(R.string.business_card_content));
		imMessage.setPushContent(name);
		sendMessage(imMessage);
	}
	
	protected void sendTextMessage(String content) {
		IMMessage	imMessage = MessageBuilder.createTextMessage(toUserId, type, content);
		sendMessage(imMessage);
	}
	
	protected void sendBigExpressionMessage(String name, String identityCode, SessionTypeEnum sessionType) {
		IMMessage message = HxCommonUtils.createExpressionMessage(toUserId, name, identityCode, sessionType);
		sendMessage(message);
	}
	
	protected void sendVoiceMessage(File voiceFile, long voiceTimeLength) {
		 IMMessage imMessage = MessageBuilder.createAudioMessage(toUserId, type, voiceFile, voiceTimeLength);
		sendMessage(imMessage);
	}
	
	protected void sendImageMessage(File imageFile) {
		IMMessage imMessage = MessageBuilder.createImageMessage(toUserId, type, imageFile, null);
		sendMessage(imMessage);
	}
	
	protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
		IMMessage imMessage = MessageBuilder.createLocationMessage(toUserId, type, latitude,longitude, locationAddress);
		sendMessage(imMessage);
	}

	protected void sendVideoMessage(File videoFile, String thumbPath, int videoLength) {
		IMMessage imMessage = MessageBuilder.createVideoMessage(toUserId, type, videoFile,videoLength, 0, 0, null);
		sendMessage(imMessage);
	}
	
	protected void sendFileMessage(String filePath) {

		File file = new File(filePath);
		IMMessage imMessage =MessageBuilder.createFileMessage(toUserId, type, file, null);
		sendMessage(imMessage);
	}



	/**  发送消息，未满足预约条件时提示 */
	public  void sendMessage(IMMessage message) {
		// A null message is ignored.
		if (message == null) {
			return;
		}
		new UserDao(getActivity()).getContactById(toUserId);
		// Sending is refused only when chatobjtype is 2, the chat is not a group, appointment has
		// no id and isopenbaseserver is not 1. For example, chatobjtype 2 in P2P with an empty
		// appointment id and isopenbaseserver 0 shows comm_appointment_tip.
		boolean isOkSend = (chatobjtype == 3) || (chatobjtype == 0) || (chatType == 2) || (chatobjtype == 1) || (chatobjtype != 2 || (appointment!= null && !TextUtils.isEmpty(appointment.getId()))) || isopenbaseserver == 1;
		if (isOkSend) {

            if (chatFragmentListener != null) {
                chatFragmentListener.onSetMessageAttributes(message);
            }
			// The message goes into the adapter list before the SDK send. Image, video and custom
			// messages are redrawn at once on the UI thread; other types are redrawn in
			// onSuccess. A failed send redraws the list to show the failure.
			messageList.getMessageAdapter().list.add(message);
			if(message.getMsgType()==MsgTypeEnum.image||message.getMsgType()==MsgTypeEnum.video||message.getMsgType()==MsgTypeEnum.custom) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageList.refresh();
					}
				});
			}
			NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
				@Override
				public void onSuccess(Void param) {
					if(message.getMsgType()==MsgTypeEnum.image||message.getMsgType()==MsgTypeEnum.video||message.getMsgType()==MsgTypeEnum.custom) {

					}else{
						if (isMessageListInited)
							messageList.refresh();

					}

					// After a successful send a token is fetched, and mHandler case 2 posts the
					// server push for this message; failures skip the push.
					findToken(2,null,null,message);
				}

				@Override
				public void onFailed(int code) {
					if (isMessageListInited)
						messageList.refresh();
				}

				@Override
				public void onException(Throwable exception) {
					if (isMessageListInited)
						messageList.refresh();
				}
			});
		} else {
			ToastUtil.show(getActivity(),R.string.comm_appointment_tip  );
		}
		
	}

	/**
	 * Builds a digest of the message and posts it with the current user id and the token. P2P adds
	 * memberUserId and uses PUSH_CHATMSG. Team adds the local group id when a record exists and
	 * uses PUSH_GROUPMSG. Other session types send nothing, and all responses are ignored.
	 */
	private void pushMsg(String token,IMMessage text,String toId,SessionTypeEnum type){

		String sessionMsg = HxCommonUtils.getMessageDigest(text, MainActivity.getInstance);
		RequestParams params = new RequestParams();
		params.add("currentUserId", HtkHelper.getInstance().getCurrentUsernID());
		params.add("sessionMsg",sessionMsg);
		params.add("token",token);
		if(type== SessionTypeEnum.P2P){
			params.add("memberUserId", toId);
			new GetDataFromServer().getSingle(params, UrlManager.PUSH_CHATMSG, new ObjectCallBack<String>() {
				@Override
				public void onSuccess(String content) {
				}

				@Override
				public void onSuccess(List<String> content) {

				}

				@Override
				public void onSuccessMsg(String content) {

				}

				@Override
				public void onError(int e, String errorMessage) {

				}
			});
		}else if(type== SessionTypeEnum.Team){
			ChatGroupCustom group = DBManager.getInstance().getGroupByThrGroupIdOrGroupId(toId, null);
			if (group!=null){
				params.add("groupId", group.getId());
			}

			new GetDataFromServer().getSingle(params, UrlManager.PUSH_GROUPMSG, new ObjectCallBack<String>() {
				@Override
				public void onSuccess(String content) {

				}

				@Override
				public void onSuccess(List<String> content) {

				}

				@Override
				public void onSuccessMsg(String content) {

				}

				@Override
				public void onError(int e, String errorMessage) {

				}
			});
		}

	}
	
	public void resendMessage(IMMessage message) {
		// Marks the message failed, then passes true as the SDK's second argument, where
		// sendMessage passes false, and redraws the list.
		message.setStatus(MsgStatusEnum.fail);
		NIMClient.getService(MsgService.class).sendMessage(message, true);
		messageList.refresh();
	}
	Date date=new Date();
	DateFormat format=new SimpleDateFormat("HH:mm");
	/**
	 * Custom-message helper shared by emoticon and picture-by-path sends; onDestroy unregisters
	 * it.
	 */
	Sendcustom custom=new Sendcustom(toUserId,type);
	protected void registerExtendMenuItem() {
		new UserDao(getActivity()).getContactById(toUserId);

		// Group chats always get all three items. For non-group chats, chat object type 2 depends
		// on the appointment flags, and any other type gets all three.
		if (chatType == 2 ) {
			inputMenu.registerExtendMenuItem(attach_take_pic_ItemString, chat_takepic_selector_itemdrawable, item_take_picture_itemId, extendMenuItemClickListener);
			inputMenu.registerExtendMenuItem(attach_picture_ItemString, chat_image_selector_itemdrawable,  item_picture_itemid, extendMenuItemClickListener);
			inputMenu.registerExtendMenuItem(attach_location_ItemString, chat_location_selector_itemdrawable, item_location_itemid, extendMenuItemClickListener);

		} else{
			if (chatobjtype==2){
				if(appointment!=null){
					// Each appointment flag must be non-null and equal to 0 for its item to
					// appear.
					if(appointment.getIsphotograph()!=null&&appointment.getIsphotograph().equals(0)){
						inputMenu.registerExtendMenuItem(attach_take_pic_ItemString, chat_takepic_selector_itemdrawable, item_take_picture_itemId, extendMenuItemClickListener);
					}
					if(appointment.getIsselectsendimg()!=null&&appointment.getIsselectsendimg().equals(0)){
						inputMenu.registerExtendMenuItem(attach_picture_ItemString, chat_image_selector_itemdrawable,  item_picture_itemid, extendMenuItemClickListener);
					}
					if(appointment.getIssendlocation()!=null&&appointment.getIssendlocation().equals(0)){
						inputMenu.registerExtendMenuItem(attach_location_ItemString, chat_location_selector_itemdrawable, item_location_itemid, extendMenuItemClickListener);
					}
				}
			}else{
				inputMenu.registerExtendMenuItem(attach_take_pic_ItemString, chat_takepic_selector_itemdrawable, item_take_picture_itemId, extendMenuItemClickListener);
				inputMenu.registerExtendMenuItem(attach_picture_ItemString, chat_image_selector_itemdrawable,  item_picture_itemid, extendMenuItemClickListener);
				inputMenu.registerExtendMenuItem(attach_location_ItemString, chat_location_selector_itemdrawable, item_location_itemid, extendMenuItemClickListener);

			}

		}
	}

	protected void  selectPicFromCamera() {
		// Without external storage, a toast is shown and the camera is not opened.
		if (!CommonUtils.isExitsSdcard()) {
			ToastUtil.show(getActivity(), R.string.sd_card_does_not_exist);
			return;
		}
		// Kept in a field because the camera writes to this file through EXTRA_OUTPUT and
		// onActivityResult reads it back.
		cameraFile = new File(FileUtils.getStorageFilePath(), System.currentTimeMillis() + ".jpg");
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	private void selectPicFromLocal() {
		ArrayList<String> list=new ArrayList<>();
		// Opens the selector with an empty preselection and multi-select; the paths come back as
		// the list extra under REQUEST_CODE_LOCAL.
		startActivityForResult(new Intent(getActivity(), Image_SelectorActivity.class).putStringArrayListExtra("list", list).putExtra("type", 0).putExtra("selectOne", false).putExtra("isShowAllFile", 0),REQUEST_CODE_LOCAL);
	}



	protected void sendPicByUri(String filePathName) {
		if (filePathName != null) {
			sendImageMessage(new File(filePathName));
		}
	}

	

	
	protected void sendFileByUri(String filePathName) {
		if(filePathName!=null){
			File file  = new File(filePathName);
			// 300*1024*1024 is 314572800 bytes; larger files show a toast and are not sent.
			if(file.length() > 300*1024*1024){
				ToastUtil.show(getActivity(), R.string.the_file_is_not_greater_than_300_m);
				return;
			}
		}
		
		sendFileMessage(filePathName);
	}
	
	public void onBackPressed() {
		if (inputMenu.onBackPressed()) {
			getActivity().finish();
		}
	}
	
    protected void forwardMessage(IMMessage forwardMsg) {
        // Only text and image forwards are sent; other types send nothing, yet the list still
        // scrolls to the last row.
        IMMessage message = MessageBuilder.createForwardMessage(forwardMsg, toUserId, type);
		MsgTypeEnum type = message.getMsgType();
		message.getRemoteExtension();
		switch (type) {
			case text:
				sendTextMessage(message.getContent());
				break;
			case image:
				ImageAttachment attachment = (ImageAttachment) message.getAttachment();
				String path = attachment.getPath();
				// Falls back to the thumbnail path when the full image file is gone.
				if(path != null){
					File file = new File(path);
					if(!file.exists()){
						path = attachment.getThumbPath();
					}
					sendImageMessage(new File(path));
				}
				break;

		}
		messageList.refreshSelectLast();
		
	}

    /**
     * Offers each click to chatFragmentListener first; a true return consumes it. Otherwise the
     * camera needs storage and camera permissions, the picker needs none, and the map needs
     * location permissions; a denial shows the denied names.
     */
    public  class MyItemClickListener implements ChatExtendMenuItemClickListener {

        MyItemClickListener() {
        }

        @Override
        public void onClick(int itemId, View view) {
            if (chatFragmentListener != null) {
                if (chatFragmentListener.onExtendMenuItemClick(itemId, view))
                {
                    return;
                }
            }

            switch (itemId) {
                case ITEM_TAKE_PICTURE:
                    requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,Manifest.permission.CAMERA},new PermissionListener() {
                        @Override
                        public void onGranted() {
                            selectPicFromCamera();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            ToastUtil.show(getContext(),deniedPermission);
                        }

                    });
                    break;

                case ITEM_PICTURE:
                    selectPicFromLocal();
                    break;
                case ITEM_LOCATION:
                    requestRuntimePermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            startActivityForResult(new Intent(getActivity(), ChatSendGaodeMapActivity.class), REQUEST_CODE_MAP);

                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            ToastUtil.show(getContext(),deniedPermission);
                        }

                    });
                    break;

                default:
                    break;
            }
        }

    }

	/**
	 * Public switch for the next photo or selection: true sends pictures through
	 * custom.sendPicByUrl instead of SDK image messages, and onActivityResult clears it
	 * afterwards.
	 */
	public boolean isRead =false;

	@Override
	public void onDestroy() {
		super.onDestroy();


		// Undoes the registrations from onCreateView, the custom helper and onResume's receive
		// observer.
		getActivity().unregisterReceiver(brocast);
		custom.unregister();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
	}
}
