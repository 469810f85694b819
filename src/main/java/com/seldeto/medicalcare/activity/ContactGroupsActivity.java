/*
 * Lists the current user's chat groups from the local database and creates new groups from a
 * member picker. Picking members starts a chain: a team is created through the NIM TeamService,
 * then a token is fetched, then the group is posted to the server, and finally it is saved locally
 * and a chat is opened. Each step hands its result to the main-thread handler by message code (3,
 * then 2), so the steps run in that order. The fields groupName and idsList carry the picker's
 * data across these asynchronous steps.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.GroupAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.db.Chat_GroupMemberDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactGroupsActivity extends BaseActivity {
	
	private NormalTopBar normalTopBar;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
	 * exists.
	 */
	public static ContactGroupsActivity instance;
	private ListView groupListView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GroupAdapter groupAdapter;
	protected List<ChatGroupCustom> grouplist;
	private List<String> strList = new ArrayList<String>();
	/**
	 * Filled in onActivityResult and read again later by postGroup; replacing it before the server
	 * post completes changes which members are posted.
	 */
	private List<String> idsList;
	/**
	 * Built from picked nicknames, reset before each build and cleared after the server insert succeeds.
	 */
	private String groupName="";
	public static final String TAG = "ContactGroupsActivity";
	private ProgressDialogUtils progressDialog;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.act_groups);
		instance = this;
		normalTopBar = (NormalTopBar) this.findViewById(R.id.topbar_group);
		normalTopBar.setTile(R.string.group_chat);
		groupListView = (ListView) findViewById(R.id.list);
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactGroupsActivity.this.finish();
			}
		});
		
		// Only groups stored locally for the current user id are shown; the swipe refresh reloads
		// from this same DAO, not from the server.
		grouplist = new Chat_GroupDao(getApplicationContext()).getChatGroupCustomList(HtkHelper.getInstance().getCurrentUsernID());
		groupAdapter = new GroupAdapter(ContactGroupsActivity.this,1,grouplist);
		groupListView.setAdapter(groupAdapter);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
			// The thread only posts message 0, so the reload itself runs on the main thread inside
			// the handler.
			new Thread(){
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}.start();
			}
		});
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row 0 is the create-group entry, so group rows are offset by one: tapping row 3
				// opens adapter item 2.
				if (arg2 == 0) {
					Intent intent = new Intent(ContactGroupsActivity.this, ContactGroupPickUserActivity.class);
					startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent(ContactGroupsActivity.this, ChatActivity.class);
					intent.putExtra("chatType", 2);
					// chatType 2 with the group's thrgroupid opens the chat as a group
					// conversation.
					intent.putExtra("userId", ((ChatGroupCustom)groupAdapter.getItem(arg2-1)).getThrgroupid());
					startActivityForResult(intent, 0);
				}
			}
		});
		
		groupListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideSoftKeyboard();
				return false;
			}
		});
		
	}
	
	
	@Override
	protected void onResume() {
		// Reloads on every resume, so a group saved while another screen was in front appears on
		// return.
		refresh();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String creatingText = getResources().getString(R.string.contact_creating_group);
		final String createFailedText = getResources().getString(R.string.contact_create_groups_failed);
		// Only resultCode is checked; both child activities are started with request code 0.
		if (resultCode == RESULT_OK) { // 新建群组
			progressDialog = new ProgressDialogUtils(ContactGroupsActivity.this);
			progressDialog.show(creatingText);
			final List<Account> users = (List<Account>) data.getSerializableExtra("newmembers");
			groupName = "";
			// Nicknames are appended until the name reaches 10 characters, and blank nicknames are
			// skipped: "Alice," (6) then "Bob," gives "Alice,Bob," (10), and later members are not
			// added.
			for (int i = 0; i < users.size(); i++) {
				if (groupName.length()<10&&!TextUtils.isEmpty(users.get(i).getNickname())) {
					groupName += users.get(i).getNickname()+",";
				}
			}
			idsList = new ArrayList<String>();
			for (Account account : users) {
				idsList.add(account.getId());
			}
			final  String[] userIds = idsList.toArray(new String[0]);
			// Team creation starts here, but its callback arrives asynchronously; the progress
			// dialog stays open until a later step dismisses it.
			new Thread (new Runnable(){
				public void run() {
					TeamTypeEnum type = TeamTypeEnum.Normal;
					HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
					fields.put(TeamFieldEnum.Name, groupName); 
					NIMClient.getService(TeamService.class).createTeam(fields, type, "", idsList).setCallback(new RequestCallback<CreateTeamResult>() {

						@Override
						public void onSuccess(final CreateTeamResult param) {
							// The team moves on the main thread as message 3, which triggers the
							// token lookup and then postGroup.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final Team team = param.getTeam();
									Message msg = new Message();
									msg.what = 3;
									msg.obj = team;
									handler.sendMessage(msg);
								}
							});
						}

						@Override
						public void onFailed(int code) {
							// Both failure paths close the dialog, and no server request is made.
							progressDialog.dismiss();
							ToastUtil.show(getApplicationContext(), createFailedText);
						}

						@Override
						public void onException(Throwable aThrowable) {
							progressDialog.dismiss();
							ToastUtil.show(getApplicationContext(), createFailedText);
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Registers the newly created team with the server, passing the owner, name, member ids,
	 * thrgroupid and token. The server's returned group drives the local save and the opening of
	 * the chat.
	 */
	private void postGroup(final Team team,String token) {
		// If every picked nickname was blank, the name falls back to the current user's own
		// nickname.
		if (TextUtils.isEmpty(groupName)) {
			Account currentAccount = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
			if (currentAccount != null) {
				groupName = currentAccount.getNickname();
			}
		}
		// Expects at least one id: for ["a","b"] this builds "a,b,", which is trimmed at the last
		// comma to "a,b".
		StringBuilder strResult=new StringBuilder();
		for (String string : idsList) {
			strResult.append(String.format("%s,", string));
		}
		RequestParams params = new RequestParams();
		params.put("groupownerid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("groupname", groupName);
		params.put("groupMemberidList", strResult.toString().substring(0,strResult.toString().lastIndexOf(",")));
		params.put("thrgroupid", team.getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_CHATGROUP, new ObjectCallBack<ChatGroupCustom>() {

			@Override
			public void onSuccess(ChatGroupCustom object) {
				// The server's copy of the group and its member list is what gets stored locally,
				// not the picker data.
				Chat_GroupDao chat_GroupDao = new Chat_GroupDao(getApplicationContext());
				chat_GroupDao.saveGroup(object);
				new Chat_GroupMemberDao(getApplicationContext()).saveChatGroupMemberList(false,object, object.getMemberList());
				progressDialog.dismiss();
				groupName = "";
				refresh();
				//发送群组创建的提示消息
				if (object.getMemberList().size()>2) {
					ChatGroupMemberCustom custom =(ChatGroupMemberCustom) object.getMemberList().get(0);
					String str = String.format(getApplicationContext().getString(R.string.contact_create_group_tip_more), HtkHelper.getInstance().getCurrentUserInfo().getNickname(),custom.getMembernickname(),object.getMemberList().size());
					TipMessage.sendGroupTipMessage(object.getThrgroupid(), str,false,false);
				}else {
					ChatGroupMemberCustom custom =(ChatGroupMemberCustom) object.getMemberList().get(0);
					String str = String.format(getApplicationContext().getString(R.string.contact_create_group_tip), HtkHelper.getInstance().getCurrentUserInfo().getNickname(),custom.getMembernickname());
					TipMessage.sendGroupTipMessage(object.getThrgroupid(), str,false,false);
				}
				Intent intent = new Intent(ContactGroupsActivity.this, ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("userId", object.getThrgroupid());
				startActivityForResult(intent, 0);
			}

			@Override
			public void onSuccess(List<ChatGroupCustom> object) {
				
			}

			@Override
			public void onError(int code, String message) {
				progressDialog.dismiss();
				groupName = "";
				// The team is dismissed again so no team remains without a matching server record.
				NIMClient.getService(TeamService.class).dismissTeam(team.getId());
				ToastUtil.show(ContactGroupsActivity.this, message);
			}

			@Override
			public void onSuccessMsg(String msg) {
				
					
			}
		});
	}
	/**
	 * A new adapter is built on each call, so the ListView always shows a fresh query result.
	 */
	private void refresh() {
		grouplist = new Chat_GroupDao(getApplicationContext()).getChatGroupCustomList(HtkHelper.getInstance().getCurrentUsernID());
		groupAdapter = new GroupAdapter(ContactGroupsActivity.this,1,grouplist);
		groupListView.setAdapter(groupAdapter);
		groupAdapter.notifyDataSetChanged();
	}


	/**
	 * Message codes: 0 reloads the list, 1 shows a load-error toast, 3 carries a new Team to the
	 * token lookup, and 2 carries the Team plus the token to postGroup.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so any result also ends the swipe-refresh spinner.
			swipeRefreshLayout.setRefreshing(false);
			switch (msg.what) {
			case 0:
				refresh();
				break;
			case 1:
				ToastUtil.show(getApplicationContext(), R.string.contact_get_group_chat_information_error);
				break;
			case 2:
				String token = msg.getData().getString("token");
				Team team = (Team) msg.obj;
				postGroup(team, token);
				break;
			case 3:
				findToken(2, msg.obj);
				break;
			default:
				break;
			}

		};
	};


	/**
	 * Re-posts optType with the same object and the token in the bundle. Token errors close the
	 * progress dialog and show the create-failed toast.
	 */
	private void findToken(final int optType,final Object object){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo obj) {
				Message msg = new Message();
				msg.what = optType;
				msg.obj = object;
				msg.getData().putString("token", obj.getToken());
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(String message) {
				tokenFailed();
			}
			
			@Override
			public void onError(int errorno, String message) {
				tokenFailed();
			}
		});
	}

	/**
	 * Posts to the UI thread before touching the dialog and showing the toast.
	 */
	private void tokenFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				ToastUtil.show(getApplicationContext(), R.string.contact_create_groups_failed);
			}
		});
	}


	public void refreList(){
		
	}

}
