/*
 * Shows the chat-settings screen for one peer-to-peer contact, named by the "userId" and "type"
 * intent extras. Its rows clear or search the chat history, switch message notification on the NIM
 * friend service, open the contact's detail page, and pin a chat shortcut to the launcher.
 * Inviting people opens a member picker, and its result starts a chain of steps. A NIM team is
 * created on a worker thread, control returns to the UI thread, mHandler and findToken fetch a
 * token, and postGroup registers the group with the server. groupName, idsList and progressDialog
 * are shared by these steps and must be set before the asynchronous callbacks read them.
 */
package com.seldeto.medicalcare.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncAppointment;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.db.Chat_GroupMemberDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PopMenu;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactPeopleDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Relationship code taken from the intent; it is -1 when the extra is absent, and then no
	 * branch in showAddTeam runs.
	 */
	private int type;
	private String userId;
	private Account account;
	/**
	 * Overwritten by bindData when the doctor lookup succeeds; it stays 1 if the lookup fails.
	 */
	private int isOpenBaseServer = 1;
	
	/**
	 * Created in onActivityResult and dismissed by whichever create, server or token callback ends
	 * the group flow.
	 */
	private ProgressDialogUtils progressDialog;
	
	private NormalTopBar normalTopBar;
	
	private CircleImageView img_fra_me_icon;
	private ImageView img_not_find;
	private RelativeLayout relativeLayout, reLayout, complain, add_top;
	private ImageView imd_fra_add_group;
	
	private Dialog dialog;
	/**
	 * Starts from the application-wide flag, but initView replaces it with the live NIM setting
	 * before any click can read it.
	 */
	private boolean isNotity = HtkApplication.getInstance().isNotity;
	private PopMenu popMenu;
	
	/**
	 * Request code for the member picker; onActivityResult reacts only when this code comes back.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Result code reported to the caller after the history is cleared, along with the
	 * "deleter_history" extra.
	 */
	private int RESULT_DELETER_HISTORY = 16;
	/**
	 * Comma-joined nicknames of the picked members, built in onActivityResult, read by the worker
	 * thread and postGroup, and reset to "" once the server replies.
	 */
	private String groupName = "";
	private List<String> list;
	/**
	 * Ids of the picked members, in picker order; createTeam and postGroup both read it.
	 */
	private List<String> idsList;
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_pople_details);
		// -1 is the fallback when no "type" extra was passed.
		type = getIntent().getIntExtra("type", -1);
		userId = getIntent().getStringExtra("userId");
		// initView must run first, because initEvent uses the normalTopBar it looks up.
		initView();
		initEvent();
	}
	
	private void initView() {
		img_fra_me_icon = (CircleImageView)findViewById(R.id.img_fra_me_icon);
		imd_fra_add_group = (ImageView)findViewById(R.id.imd_fra_add_group);
		img_not_find = (ImageView)findViewById(R.id.img_not_find);
		complain = (RelativeLayout)findViewById(R.id.complain);
		relativeLayout = (RelativeLayout)findViewById(R.id.clean_chat_history);
		reLayout = (RelativeLayout)findViewById(R.id.find_chat_history);
		add_top = (RelativeLayout)findViewById(R.id.add_top);
		add_top.setOnClickListener(this);
		/*设置监听*/
		img_fra_me_icon.setOnClickListener(this);
		imd_fra_add_group.setOnClickListener(this);
		img_not_find.setOnClickListener(this);
		complain.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);
		reLayout.setOnClickListener(this);
		normalTopBar = (NormalTopBar)findViewById(R.id.topbar_contact_patient_detail);
		normalTopBar.setTile(R.string.contact_chat_set);
		
		//判断是否开启消息提醒
		boolean notification =  NIMClient.getService(FriendService.class).isNeedMessageNotify(userId);
		
		// A contact that needs notification shows the switch_off image, so the image names are the
		// reverse of the state; setNotify keeps the same mapping.
		if (notification) {
			img_not_find.setImageResource(R.drawable.switch_off);
			 isNotity = true;
		} else {
			img_not_find.setImageResource(R.drawable.switch_on);
			 isNotity = false;
		}
		
		// Looked up before the two early returns so that addToTop can still use it when the screen
		// belongs to the current user.
		account = HtkHelper.getInstance().getContactMsg(userId);
		
		/*判断是否是本人*/
		if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
			// For the current user's own screen, showAddTeam, setIcon and the popMenu setup are
			// all skipped, so popMenu stays null.
			return;
		}
		
		if(account == null){
			return;
		}
		
		showAddTeam();
		setIcon(account);
		popMenu = new PopMenu(this, 1);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}
	
	/**
	 * Sets which of the invite and complain rows are visible from two inputs: the logged-in user's
	 * role and the contact's type. For example, a doctor viewing type 1 sees the invite row and
	 * not the complain row. Rows with no matching branch keep their layout visibility.
	 */
	private void showAddTeam(){
		/*当前登录用户是患者*/
		if (HtkHelper.getInstance().isPatient()) {
			/*患者病例*/
			if (type == 0) {
				imd_fra_add_group.setVisibility(View.VISIBLE);
				complain.setVisibility(View.GONE);
			} else if (type == 1) {
				/*医生病例*/
				imd_fra_add_group.setVisibility(View.GONE);
				/*经纪人病例*/
			} else if (type == 2) {
				imd_fra_add_group.setVisibility(View.GONE);
				complain.setVisibility(View.GONE);
			}
			/*当前登录用户是医生*/
		} else if (HtkHelper.getInstance().isDoctor()) {
			/*患者病例*/
			if (type == 0) {
				imd_fra_add_group.setVisibility(View.GONE);
				complain.setVisibility(View.GONE);
			} else if (type == 1) {
				imd_fra_add_group.setVisibility(View.VISIBLE);
				complain.setVisibility(View.GONE);
			} else if (type == 2) {
				imd_fra_add_group.setVisibility(View.VISIBLE);
			}
			/*当前登录用户是经纪人*/
		} else if (HtkHelper.getInstance().isDocAgent()) {
			/*患者病历*/
			if (type == 0) {
				imd_fra_add_group.setVisibility(View.GONE);
				complain.setVisibility(View.GONE);
			} else if (type == 1) {
				imd_fra_add_group.setVisibility(View.VISIBLE);
				complain.setVisibility(View.GONE);
			} else if (type == 2) {
				imd_fra_add_group.setVisibility(View.VISIBLE);
				complain.setVisibility(View.GONE);
			}
		}
		/*判断是否是本人*/
		if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
			imd_fra_add_group.setVisibility(View.GONE);
			complain.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the contact's small avatar URL when there is one. Otherwise the default image depends
	 * on the logged-in user's role, not the contact's type, and it is left unchanged if no role
	 * matches.
	 */
	private void setIcon(Account user) {
		if (!TextUtils.isEmpty(user.getShrinkavatar())) {
			ImageLoader.getInstance().displayImage(user.getShrinkavatar(), img_fra_me_icon);
		} else {
			if (HtkHelper.getInstance().isDoctor()) {
				img_fra_me_icon.setImageResource(R.drawable.doctor);
			} else if (HtkHelper.getInstance().isDocAgent()) {
				img_fra_me_icon.setImageResource(R.drawable.jingjiren);
			} else if (HtkHelper.getInstance().isPatient()) {
				img_fra_me_icon.setImageResource(R.drawable.dazong);
			}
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
		// dialog_ok and dialog_cancel come from the buttons inside the clear-history dialog, which
		// showMyDialog routes back to this listener.
		switch (v.getId()) {
			case R.id.add_top:
				addToTop();
				break;
			case R.id.clean_chat_history:
				showMyDialog();
				break;
			case R.id.dialog_ok:
				// The setResult call that follows lets the caller know the history is gone once
				// this screen finishes.
				NIMClient.getService(MsgService.class).clearChattingHistory(userId, SessionTypeEnum.P2P);/*清空聊天信息*/
				setResult();
				ToastUtil.show(HtkApplication.getInstance().getApplicationContext(), R.string.connect_deleter_history);
				closeDialog();
				break;
			case R.id.dialog_cancel:
				closeDialog();
				break;
			case R.id.find_chat_history:
				startActivity(new Intent(this, SearchContactActivity.class).putExtra("search", true).putExtra("id", userId));
				break;
			/*邀请聊天*/
			case R.id.imd_fra_add_group:
				// The picker's answer is handled in onActivityResult under REQUEST_CODE.
				startActivityForResult(new Intent(this, ContactGroupPickUserActivity.class).putExtra("userId", userId), REQUEST_CODE);
				break;
			/*病例信息*/
			case R.id.img_fra_me_icon:
				handleIntent();
				break;
			/*信息提醒*/
			case R.id.img_not_find:
				setNotify();
				break;
		}
	}
	
	/** 1.自定义按钮事件 添加到桌面*/
	private void addToTop() {
		// Without the contact record there is no nickname or id for the shortcut, so only a toast
		// is shown.
		if(account != null){
		    // Uses the launcher's INSTALL_SHORTCUT broadcast: the shortcut name, icon and target
		    // intent all go in as extras.
		    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, account.getNickname());
			parseType(shortcut);
			Intent intent = new Intent(this, ChatActivity.class);
	
			// Lets the launcher add a second shortcut even when one for this contact already
			// exists.
			shortcut.putExtra("duplicate", true);
			// The shortcut opens ChatActivity straight into this contact's conversation.
			intent.putExtra("userId", account.getId());
			intent.putExtra("isopenbaseserver", 1);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	
			sendBroadcast(shortcut);
			ToastUtil.show(this, R.string.chat_msg_ontable_success);
			
		}else{
			ToastUtil.show(this, R.string.user_not_found);
		}
	}
	
	/* 判断属于哪种类型*/
	private void parseType(Intent shortcut) {
		// Type 1 gets the doctor icon and type 2 gets the jingjiren icon; type 0 and any other
		// value get dazong.
		if (account.getType() == 0) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.dazong));
		} else if (account.getType() == 1) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.doctor));
		} else if (account.getType() == 2) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.jingjiren));
		} else {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.dazong));
		}
	}
	
	private void showMyDialog() {
		// The dialog_comm layout is shared, so the unused single-button variant is hidden further
		// down and the texts are filled in here.
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.dialog_comm, null);
		// Each call replaces the dialog field, and closeDialog dismisses whichever dialog was
		// created last.
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), so it replaces the content that the
		// AlertDialog builds when it is shown.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setContentView(layout);
		Button cancuel = (Button)layout.findViewById(R.id.dialog_cancel);
		cancuel.setOnClickListener(this);
		Button ok = (Button)layout.findViewById(R.id.dialog_ok);
		Button ok_one = (Button)layout.findViewById(R.id.dialog_ok_one);
		ok.setOnClickListener(this);
		ok_one.setVisibility(View.GONE);
		TextView textAbout = (TextView)layout.findViewById(R.id.dialog_text_about);
		TextView textTitle = (TextView)layout.findViewById(R.id.dialog_text);
		textTitle.setText(R.string.tip_dialog);
		textAbout.setText(R.string.attach_deleder_history);
		
	}
	
	/**
	 *  关闭dia
	 */
	private void closeDialog() {
		// Only reached from the dialog's own buttons, so dialog has always been created by
		// showMyDialog at this point.
		dialog.dismiss();
	}
	
	private void setResult() {
		Intent data = new Intent();
		data.putExtra("deleter_history", true);
		// The result only reaches the caller if this screen was started for a result.
		setResult(RESULT_DELETER_HISTORY, data);
	}
	
	/** 设置消息通知
	 */
	private void setNotify() {
		// Flips the NIM setting for this contact and keeps the local flag, the application-wide
		// flag and the switch image in step. For example, with notification on, a tap calls
		// setMessageNotify(userId, false) and shows switch_on.
		if (isNotity) {
			img_not_find.setImageResource(R.drawable.switch_on);
			NIMClient.getService(FriendService.class).setMessageNotify(userId, false);
			HtkApplication.getInstance().isNotity = false;
			isNotity = false;
		} else {
			img_not_find.setImageResource(R.drawable.switch_off);
			NIMClient.getService(FriendService.class).setMessageNotify(userId, true);
			HtkApplication.getInstance().isNotity = true;
			isNotity = true;
		}
	}
	
	/*页面跳转逻辑*/
	private void handleIntent() {
		// On the current user's own screen, the detail page is chosen by the logged-in role: a
		// doctor gets the doctor page and any other role gets the patient page.
		if (userId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			startActivity(new Intent(this, HtkHelper.getInstance().isDoctor() ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
								.putExtra("userId", userId).putExtra("type", "0"));
			return;
		}
		
		// Looked up again from UserDao rather than taken from the cached account; if there is no
		// row, nothing opens.
		Account sUser = new UserDao(this).getContactById(userId);
		
		if (null == sUser) {
			return;
		}
		
		/*根据联系人类型跳转*/
		if (sUser.getType() == 1) {
			startActivity(new Intent(this, ContactDoctorDetailsActivity.class).putExtra("userId", userId).putExtra("type", "0"));
		}
		
		if (sUser.getType() == 0) {
			startActivity(new Intent(this, ContactPatientDetailsActivity.class).putExtra("userId", userId).putExtra("type", "0"));
		}
		
		if (sUser.getType() == 2) {
			startActivity(new Intent(this, ContactPatientDetailsActivity.class).putExtra("userId", userId).putExtra("type", "0"));
		}
	}
	
	/*选择成员后创建讨论组*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			
			final String contact_creating_group = getResources().getString(R.string.contact_creating_group);
			final String contact_create_groups_failed = getResources().getString(R.string.contact_create_groups_failed);
			
			/*返回选中的数据*/
			if (resultCode == RESULT_OK) {
				progressDialog = new ProgressDialogUtils(this);
				progressDialog.show(contact_creating_group);
				//获取选中好友数据
				List<Account> nlist = (List<Account>)data.getSerializableExtra("newmembers");
				//拼接群名称
				groupName = "";
				// Nicknames that are empty are left out of the name, but their ids still go into
				// idsList below. For example, Ann, an empty nickname and Bob give "Ann,Bob," which
				// is trimmed to "Ann,Bob".
				for (int i = 0; i < nlist.size(); i++) {
					if(!TextUtils.isEmpty(nlist.get(i).getNickname())){
						groupName += nlist.get(i).getNickname() + ",";
					}
				}
				//整理数据
				if (groupName.length() > 0) {
					groupName = groupName.substring(0, groupName.length() - 1);
				}
				idsList = new ArrayList<String>();
				for (Account account : nlist) {
					idsList.add(account.getId());
				}
				//调用网易接口创建群，回调和自定义群保持一致，保存群数据后调用自己的群接口
				final String[] ids = idsList.toArray(new String[]{});
				// createTeam is called from a new thread, and its success is sent back to the UI
				// thread before mHandler is used.
				new Thread(new Runnable() {
					public void run() {
						//创建讨论组
						TeamTypeEnum typeEnum = TeamTypeEnum.Normal;
						HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
						fields.put(TeamFieldEnum.Name,groupName);
						// The team is created in NIM first; postGroup stores it on the server
						// later and dismisses it there if the server rejects it.
						NIMClient.getService(TeamService.class).createTeam(fields, typeEnum, "", idsList).setCallback(new RequestCallback<CreateTeamResult>() {
							@Override
							public void onSuccess(final CreateTeamResult param) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = 0;
										// optType 1 marks the group-creation flow: findToken uses
										// it as the next message code, so the token reply is sent
										// on to postGroup.
										msg.getData().putInt("optType", 1);
										msg.getData().putSerializable("emGroup", param.getTeam());
										mHandler.sendMessage(msg);
									}
								});
							}

							@Override
							public void onFailed(int code) {
								progressDialog.dismiss();
								ToastUtil.show(getApplicationContext(), contact_create_groups_failed);
							}

							@Override
							public void onException(Throwable exception) {
								progressDialog.dismiss();
								ToastUtil.show(getApplicationContext(), contact_create_groups_failed);
							}
						});
					}
				}).start();
			}
		}
	}
	private void postGroup(final Team emGroup, String token){
		// When every picked member had an empty nickname, the current user's own nickname is used
		// as the group name.
		if(TextUtils.isEmpty(groupName)){
			Account currentAccount = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
			if (currentAccount != null) {
				groupName = currentAccount.getNickname();
			}
		}
		//上传成员数据给服务器
		StringBuilder builder = new StringBuilder();
		// Builds "id1,id2,"; the trailing comma is cut off at lastIndexOf below. This needs at
		// least one id, because with none lastIndexOf returns -1 and substring throws.
		for (String item : idsList) {
			builder.append(String.format("%s,", item));
		}
		// token gruopName idList groupownerid
		RequestParams params = new RequestParams();
		params.put("groupownerid",HtkHelper.getInstance().getCurrentUsernID());
		params.put("groupname",groupName);
		params.put("groupMemberidList", builder.toString().substring(0, builder.toString().lastIndexOf(",")));
		// Links the server record to the NIM team through the team's id.
		params.put("thrgroupid", emGroup.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_CHATGROUP, new ObjectCallBack<ChatGroupCustom>() {
			@Override
			public void onSuccess(ChatGroupCustom entity) {
				//保存群数据
				new Chat_GroupDao(getApplicationContext()).saveGroup(entity);
				//保存群成员到数据库
				new Chat_GroupMemberDao(getApplicationContext()).saveChatGroupMemberList(false, entity, entity.getMemberList());
				//创建讨论组成功之后的处理
				progressDialog.dismiss();
				// Cleared so that the next invite builds a fresh name.
				groupName = "";
				// With more than two members, the tip also states the member count; the first
				// entry of the member list is used as the second name in both tips.
				if (entity.getMemberList().size() > 2) {
					ChatGroupMemberCustom ownerGroupMember = entity.getMemberList().get(0);
					TipMessage.sendGroupTipMessage(entity.getThrgroupid(), String.format(getApplicationContext().getString(R.string.contact_create_group_tip_more), HtkHelper.getInstance().getCurrentUserInfo().getNickname(), ownerGroupMember.getMembernickname(),entity.getMemberList().size()), false, false);
				} else {
					ChatGroupMemberCustom ownerGroupMember = entity.getMemberList().get(0);
					TipMessage.sendGroupTipMessage(entity.getThrgroupid(), String.format(getApplicationContext().getString(R.string.contact_create_group_tip), HtkHelper.getInstance().getCurrentUserInfo().getNickname(),ownerGroupMember.getMembernickname()), false, false);
				}
				Intent it = new Intent(ContactPeopleDetailsActivity.this, ChatActivity.class);
				// chatType 2 opens the chat as a group conversation, keyed by the NIM team id.
				it.putExtra("chatType", 2);
				it.putExtra("userId", entity.getThrgroupid());
				startActivityForResult(it, 0);
			}
			
			@Override
			public void onSuccess(List<ChatGroupCustom> entityList) {}
			
			@Override
			public void onSuccessMsg(String successMsg) {}
			
			@Override
			public void onError(int errCode, String errMsg) {
				progressDialog.dismiss();
				groupName = "";
				// The NIM team created earlier is dismissed, because the server holds no record of
				// it.
				NIMClient.getService(TeamService.class).dismissTeam(emGroup.getId());
				ToastUtil.show(ContactPeopleDetailsActivity.this, errMsg);
			}
		});
	}
	/**
	 * Created on the UI thread together with the activity, so it runs the token and server steps
	 * there. Message code 0 fetches a token, and codes 1 and 2 are the optType values that
	 * findToken sends back with the token.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					findToken(msg.getData().getInt("optType"), (Team)msg.getData().getSerializable("emGroup"));
					break;
				case 1:
					postGroup((Team)msg.getData().getSerializable("emGroup"),msg.getData().getString("token"));
					break;
				case 2:
					bindData(msg.getData().getString("token"));
					break;
			}
		};
	};
	/**
	 * Items 0 and 1 open ContactUserSetInfoActivity on that page, item 2 does nothing, and items 3
	 * and 4 show a prompt dialog with the matching text. The menu is dismissed after every item.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Dialog dialog = new Dialog(ContactPeopleDetailsActivity.this, R.style.MyDialogStyle);
			View diaView = (View)LayoutInflater.from(ContactPeopleDetailsActivity.this).inflate(R.layout.act_contact_userset_setmsg,
							null);
			dialog.setCanceledOnTouchOutside(true);
			
			TextView txt_msg = (TextView)diaView.findViewById(R.id.chat_msg_context);
			
			Intent it_a = new Intent();
			
			switch (position) {
				case 0:
					it_a.putExtra("page", 0);
					it_a.setClass(ContactPeopleDetailsActivity.this, ContactUserSetInfoActivity.class);
					startActivity(it_a);
					break;
				case 1:
					it_a.putExtra("page", 1);
					it_a.setClass(ContactPeopleDetailsActivity.this, ContactUserSetInfoActivity.class);
					startActivity(it_a);
					break;
				case 2:
					break;
				case 3: // 加入黑名单提示
					txt_msg.setText(getString(R.string.chat_msg_remarks_inblack_msg));
					dialog.setContentView(diaView);
					dialog.show();
					
					break;
				case 4: // 删除用户提示
					txt_msg.setText(getString(R.string.chat_msg_remarks_delete_user_msg));
					dialog.setContentView(diaView);
					dialog.show();
					break;
			}
			popMenu.dismiss();
		}
	};
	
	/**
	 * Reads the contact's doctor record, keeping only its isopenbaseserver value; both error
	 * callbacks leave the field as it was.
	 */
	private void bindData(String token) {
		AsyncAppointment.getDoctorByID(userId,token,new ValueCallBack<DoctorCustom>() {
			@Override
			public void onSuccess(DoctorCustom entity) {
				isOpenBaseServer = entity.getIsopenbaseserver();
			}
			@Override
			public void onError(int errCode, String errMsg) {}

			@Override
			public void onError(String errMsg) {}
		});
	}
	/**
	 * On success, the token and team go back through mHandler with message code equal to optType,
	 * which picks the next step.
	 */
	private void findToken(final int optType, final Team emGroup){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo entity) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", entity.getToken());
				msg.getData().putSerializable("emGroup", emGroup);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(int errCode, String errMsg) {
				onTokenFailed(optType);
			}

			@Override
			public void onError(String errMsg) {
				onTokenFailed(optType);
			}
		});
	}

	private void onTokenFailed(int optType) {
		// Only the group-creation flow (optType 1) has a progress dialog to dismiss and a failure
		// to report; other failures are ignored.
		if (optType == 1) {
			progressDialog.dismiss();
			ToastUtil.show(ContactPeopleDetailsActivity.this, R.string.contact_create_groups_failed);
		}
	}
}
