/*
 * Shows a chat group's details screen (member grid, group name, the user's name in the group, and
 * an exit or dissolve button) for the group whose id arrives in the "groupId" extra; the activity
 * closes at once if that group is not in the local database. Add, remove, quit and dissolve work
 * in two phases. First the NIM team service is called on a worker thread. That thread then posts
 * what=4 with an optType to the handler, which calls findToken. When the token arrives, a message
 * whose what equals that optType carries it back, and the handler makes the matching call to the
 * app's own server. Name edits skip the NIM phase and call findToken straight from
 * onActivityResult. Member changes reported by the team observer rebuild the grid from the local
 * database.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncGroup;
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
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also hosts GridAdapter, which draws members plus trailing action cells, and GroupChangeListener,
 * which reloads the grid when team members change.
 */
public class ContactGroupDetailsActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes used with startActivityForResult and matched in onActivityResult;
	 * REQUEST_CODE_EXIT is the code used when editing the user's own name in the group.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
	/**
	 * Set in initView only after the group is found. Cleared in onDestroy only while it still
	 * points at this activity, so destroying an older screen does not clear a newer one.
	 */
	public static ContactGroupDetailsActivity instance;
	private ExpandGridView userGridview;
	private Button exitBtn;
	
	/**
	 * Row loaded from the local database in initView. When it is null the activity finishes and
	 * initEvent is skipped.
	 */
	private ChatGroupCustom groupCustom;
	private List<ChatGroupMemberCustom> members = new ArrayList<ChatGroupMemberCustom>();
	/**
	 * Team id taken from the "groupId" extra and passed to every NIM SDK call. The app server and
	 * the local tables are addressed with groupCustom.getId() instead.
	 */
	private String thrGroupId;
	/**
	 * Filled at the end of initView and shown by exitGrop and deleteGrop.
	 */
	String quitProgressText;
	String dissolveProgressText;
	String resultStr;
	
	private GridAdapter adapter;
	private ProgressDialogUtils progress;
	
	private Button deleteBtn;
	private LinearLayout ll_groupname_view;
	private RelativeLayout ll_myname_atgroup;
	private TextView tv_group_name_value;
	private TextView myNameInGroup;
	
	private NormalTopBar normalTopBar;
	/**
	 * Registered with the team observer in initView and unregistered in onDestroy; it stays null
	 * when initView returned early.
	 */
	private GroupChangeListener groupChangeListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_group_details);
		progress = new ProgressDialogUtils(this);
		initView();
		// initView returns before it looks up the grid and buttons when no group is found, so
		// initEvent would touch null views.
		if (groupCustom != null)
			initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when initView finished early and never registered the listener.
		if (groupChangeListener != null)
			NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(groupChangeListener, false);
		if (instance == this)
			instance = null;
	}

	/**
	 * Set by the owner's minus cell. Cleared by a touch on the grid, by a successful NIM removal,
	 * and by every GridAdapter constructor, so each bindData leaves delete mode. getView reads it
	 * to show the delete badges.
	 */
	public boolean isInDeleteMode;
	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// Exit and dissolve check for a network first. The two name rows open the editor with type
		// 19 or 20 and pass the current text as "msg"; the edited value returns through
		// onActivityResult.
		switch (view.getId()) {
		case R.id.btn_exit_grp:
			if(NetUtils.hasNetwork(this))
				exitGrop();
			else
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			break;
		case R.id.btn_exitdel_grp:
			if(NetUtils.hasNetwork(this))
				deleteGrop();
			else
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			break;
		case R.id.ll_groupname_view:
			startActivityForResult(new Intent(ContactGroupDetailsActivity.this,
					Me_details_InfoSetActivity.class).putExtra("type", 19).putExtra("msg", tv_group_name_value.getText().toString()),
					REQUEST_CODE_EDIT_GROUPNAME);
			break;
		case R.id.ll_myname_atgroup:
		// The row and the text view inside it open the same editor.
		case R.id.tv_group_myname:
			startActivityForResult(new Intent(ContactGroupDetailsActivity.this,
					Me_details_InfoSetActivity.class).putExtra("type", 20).putExtra("msg", myNameInGroup.getText().toString()),
					REQUEST_CODE_EXIT);
			break;
		default:
			break;
		}

	}


	
	private void initView()
	{
		ll_groupname_view = (LinearLayout) findViewById(R.id.ll_groupname_view);
		ll_groupname_view.setOnClickListener(this);
		ll_myname_atgroup = (RelativeLayout)findViewById(R.id.ll_myname_atgroup);
		ll_myname_atgroup.setOnClickListener(this);
		tv_group_name_value = (TextView) findViewById(R.id.tv_group_name_value);
		myNameInGroup = (TextView) findViewById(R.id.tv_group_myname);
		myNameInGroup.setOnClickListener(this);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_act_contact_group_details);
		normalTopBar.setTile(R.string.chat_set_info);

		thrGroupId = getIntent().getStringExtra("groupId");
		// Looks the group up by team id, passing null for the second id.
		groupCustom = new Chat_GroupDao(getApplicationContext()).getGroupByThrGroupIdOrGroupId(thrGroupId, null);
		if(groupCustom==null)
		{
			finish();
			return;
		}
		
		instance = this;
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		exitBtn = (Button) findViewById(R.id.btn_exit_grp);
		deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);

		// The two checks are complementary. An empty or null owner id, or an owner id that differs
		// from the current user, shows only the exit button; a match shows only the dissolve
		// button. For example, owner "u1" and current user "u2" shows exit.
		if(TextUtils.isEmpty(groupCustom.getGroupownerid()) || !groupCustom.getGroupownerid().equals(HtkHelper.getInstance().getCurrentUsernID()))// 普通成员显示退出按钮
		{
			exitBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
		}
		if(HtkHelper.getInstance().getCurrentUsernID().equals(groupCustom.getGroupownerid()))// 群主显示解散按钮
		{
			exitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
		}
		
		AccountUtils.setAccountNick(true, HtkHelper.getInstance().getCurrentUsernID(), myNameInGroup, groupCustom.getId());
		
		groupChangeListener = new GroupChangeListener();
		// Any member update on any team triggers a full reload of this grid.
		NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(groupChangeListener, true);
		
		bindData();
		
		quitProgressText = getResources().getString(R.string.is_quit_the_group_chat);
		dissolveProgressText = getResources().getString(R.string.chatting_is_dissolution);
		resultStr = getResources().getString(R.string.is_modify_the_group_name);

	}
	
	private void initEvent()
	{
		normalTopBar.setOnBackListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// An ACTION_DOWN while in delete mode leaves delete mode, redraws, and returns true to
		// consume the touch, so that tap does not also reach a cell. Otherwise it returns false
		// and cells get their clicks as usual.
		userGridview.setOnTouchListener(new OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (isInDeleteMode) {
						isInDeleteMode = false;
						adapter.notifyDataSetChanged();
						return true;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});

		exitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	/**
	 * Built by a field initializer on the main thread, so handleMessage runs there and may touch
	 * views. what 0, 1, 2, 3, 5 and 6 are the server phases that need a token; what 4 asks for the
	 * token first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				try {
					// An exception from insertGroupMemberToServer, such as the one an empty
					// account list causes, is turned into a toast here.
					insertGroupMemberToServer((List<Account>) msg.obj, msg.getData().getString("token"));
				} catch (Exception e) {
					progress.dismiss();
					ToastUtil.show(getApplicationContext(), e.getMessage());
				}
				break;
			case 1:// 退出群
				exitGropFromServer(msg.getData().getString("token"));
				break;
			case 2:// 解散
				deleteGropFromServer(msg.getData().getString("token"));
				break;
			case 3:// 移除群成员
				deleteGroupMember((String) msg.obj, msg.getData().getString("token"));
				break;
			case 4:// 获取token后按optType重新分发
				// For example, exitGrop posts what=4 with optType=1. findToken(1, null) then posts
				// what=1 with the token, and that reaches exitGropFromServer.
				int optType=msg.getData().getInt("optType");
				findToken(msg.getData().getInt("optType"), msg.obj);
				break;
			case 5:// 更新名称
				updateGroupName((String)msg.obj, msg.getData().getString("token"));
				break;
			case 6:// 更新我在群里面的名称
				updateMyNameInGroup((String)msg.obj, msg.getData().getString("token"));
				break;

			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Canceled results are ignored. On RESULT_OK, data is read without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				// The picker returns the chosen accounts as a serialized List under "newmembers".
				addMembersToGroup((List<Account>) data.getSerializableExtra("newmembers"));
				break;
			case REQUEST_CODE_EXIT:// 修改我在群里面的名称
				// Name edits have no NIM phase and go straight to the token lookup, with the new
				// text as the message object.
				findToken(6,data.getStringExtra("myname"));
				break;
			case REQUEST_CODE_EDIT_GROUPNAME:// 修改群名称
				findToken(5,data.getStringExtra("groupname"));
				break;
			}
		}
	}
	
	/**
	 * Sends the current user's new in-group name to UPDATE_GROUPUSERNAME. On success it updates
	 * the label, writes the name into the local member row whose id the server returned, and
	 * redraws the grid from its current list.
	 */
	private void updateMyNameInGroup(final String name, String token)//更新我在群里面的名称
	{
		progress.show(getString(R.string.is_modify_the_group_name));
		RequestParams params = new RequestParams();
		params.put("groupid", groupCustom.getId());
		params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("groupUserName", name);
		params.put("token", token);
		
		new GetDataFromServer().postData(params, UrlManager.UPDATE_GROUPUSERNAME, new ObjectCallBack<ChatGroupMemberCustom>() {

			
			@Override
			public void onSuccess(ChatGroupMemberCustom t) {
				progress.dismiss();
				myNameInGroup.setText(name);
				ContentValues values=new ContentValues();
				values.put("groupusername", name);
				DBManager.getInstance().updateChatGroupMember(t.getId(), values);
				adapter.notifyDataSetChanged();
			}

			
			@Override
			public void onSuccess(List<ChatGroupMemberCustom> t) {
				System.out.println(t);
			}

			// Shows the server's message when a network is present, and the generic no-network
			// text otherwise.
			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				if(NetUtils.hasNetwork(ContactGroupDetailsActivity.this))
					ToastUtil.show(ContactGroupDetailsActivity.this, msg);
				else
					ToastUtil.show(ContactGroupDetailsActivity.this, getString(R.string.comm_no_netconnect));
			}

			@Override
			public void onSuccessMsg(String msg) {
				System.out.println(msg);
			}
		});
	}

	/**
	 * Sends the new name along with the stored owner id. On success, on the UI thread, it shows
	 * the name the server returned, stores the submitted name locally and renames the NIM team;
	 * any exception there is only printed.
	 */
	private void updateGroupName(final String name, String token)//更新群名称
	{
		progress.show(getString(R.string.is_modify_the_group_name));
		RequestParams params = new RequestParams();
		params.put("groupid", groupCustom.getId());
		params.put("groupownerid", groupCustom.getGroupownerid());
		params.put("groupname", name);
		params.put("token", token);
		
		new GetDataFromServer().postData(params, UrlManager.UPDATE_CHATGROUP, new ObjectCallBack<ChatGroupCustom>() {
			
			@Override
			public void onSuccess(final ChatGroupCustom t) {
				progress.dismiss();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							tv_group_name_value.setText(t.getGroupname());
							ContentValues values=new ContentValues();
							values.put("groupname", name);
							DBManager.getInstance().updateGroup(groupCustom.getId(), values);
							NIMClient.getService(TeamService.class).updateTeam(thrGroupId, TeamFieldEnum.Name, name);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onSuccess(List<ChatGroupCustom> t) {
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				if(NetUtils.hasNetwork(ContactGroupDetailsActivity.this))
					ToastUtil.show(ContactGroupDetailsActivity.this, msg);
				else
					ToastUtil.show(ContactGroupDetailsActivity.this, getString(R.string.comm_no_netconnect));
			}

			@Override
			public void onSuccessMsg(String msg) {
				System.out.println(msg);
			}
		});
	}
	
	/**
	 * Collects the account ids and adds them to the NIM team on a worker thread. It then posts
	 * optType 0 with the full Account list as obj, so after the token lookup
	 * insertGroupMemberToServer receives those accounts.
	 */
	private void addMembersToGroup(final List<Account> newmembers) {
		final List<String> memberIds = new ArrayList<>();
		for (Account account : newmembers) {
			memberIds.add(account.getId());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NIMClient.getService(TeamService.class).addMembers(thrGroupId, memberIds);
					android.os.Message message = new android.os.Message();
					message.what = 4;
					message.obj = newmembers;
					message.getData().putInt("optType", 0);
					handler.sendMessage(message);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							ToastUtil.show(getApplicationContext(), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Clears the current adapter's list. bindData then installs a new adapter, which also leaves
	 * delete mode.
	 */
	private void refreshMembers() {
		adapter.clear();
		
		bindData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * group change listener
	 */
	private class GroupChangeListener implements Observer<List<TeamMember>> {
		@Override
		public void onEvent(List<TeamMember> teamMembers) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshMembers();
				}
			});
		}
	}
	
	/**
	 * 发送广播
	 * 
	 * @param groupid
	 * @param type
	 */
	public void sendBrocast(String groupid, String type) {
		Intent intent = new Intent();
		intent.setAction(type);
		intent.putExtra(type, groupid);
		sendBroadcast(intent);
	}
	
	/**
	 * 退群
	 */
	private void exitGrop() {
		progress.show(quitProgressText);
		new Thread(new Runnable() {
			public void run() {
				try {
					TipMessage.sendGroupTipMessage(thrGroupId,
							String.format(ContactGroupDetailsActivity.this.getString(R.string.contact_exit_the_group_chat_tip),
									HtkHelper.getInstance().getCurrentUserInfo().getNickname()), false,false);
					NIMClient.getService(TeamService.class).quitTeam(thrGroupId);
			        NIMClient.getService(MsgService.class).clearChattingHistory(
			        		thrGroupId, SessionTypeEnum.Team);
					sendBrocast(thrGroupId, "delete");
					android.os.Message message = new android.os.Message();
					message.what = 4;
					message.getData().putInt("optType", 1);
					handler.sendMessage(message);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							ToastUtil.show(getApplicationContext(), "2131558876 " + e.getMessage());
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 群主解散群
	 */
	private void deleteGrop() {
		progress.show(dissolveProgressText);
		// Read on the UI thread before the worker starts.
		final String dissolveFailMsg=getResources().getString(R.string.dissolve_group_chat_tofail);
		new Thread(new Runnable() {
			public void run() {
				try {
					// 清空聊天记录
			        NIMClient.getService(MsgService.class).clearChattingHistory(
			        		thrGroupId, SessionTypeEnum.Team);
					// 调用sdk删除群方法
					NIMClient.getService(TeamService.class).dismissTeam(thrGroupId);
					sendBrocast(thrGroupId, "delete");

					android.os.Message message = new android.os.Message();
					message.what = 4;
					message.getData().putInt("optType", 2);
					handler.sendMessage(message);

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							android.os.Message message = new android.os.Message();
							message.what = 4;
							message.getData().putInt("optType", 2);
							handler.sendMessage(message);
							progress.dismiss();
							ToastUtil.show(getApplicationContext(), dissolveFailMsg + e.getMessage());
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Asks the server to dissolve the group as its owner. On success it deletes the local group
	 * and its recent-contact session, then on the UI thread closes this screen and any open
	 * ChatActivity and toasts the server's message.
	 */
	private void deleteGropFromServer(String token) {
		new AsyncGroup(getApplicationContext()).sysncDeleteGroup(groupCustom.getId(), groupCustom.getGroupownerid(), token, new ValueCallBack<String>() {

			@Override
			public void onSuccess(final String msg) {
				new Chat_GroupDao(getApplicationContext()).deleteGroup(groupCustom.getId());
				SessionUtils.deleteRecentContactSession(groupCustom.getId());
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						// 关闭页面
						finish();
						if(ChatActivity.activityInstance!=null)
						{
							ChatActivity.activityInstance.finish();
						}
						ToastUtil.show(getApplicationContext(), msg);
					}
				});
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}
		});
	}

	/**
	 * Removes the current user from the group on the server. On success it deletes the whole local
	 * group record, returns RESULT_OK to the caller and closes this screen and any open
	 * ChatActivity.
	 */
	private void exitGropFromServer(String token) {
		new AsyncGroup(getApplicationContext()).asyncDeleteGroupMember(groupCustom.getId(), HtkHelper.getInstance().getCurrentUsernID(), token, new ValueCallBack<String>() {

			@Override
			public void onSuccess(String value) {
				new Chat_GroupDao(getApplicationContext()).deleteGroup(groupCustom.getId());
				
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(RESULT_OK);
						finish();
						if(ChatActivity.activityInstance!=null)
						{
							ChatActivity.activityInstance.finish();
						}
						progress.dismiss();
					}
				});
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}
		});
	}

	/**
	 * Joins the ids with commas and strips the trailing one. For example, ids "a" and "b" build
	 * "a,b," and the substring sends "a,b". For an empty list lastIndexOf returns -1, so substring
	 * throws and the handler's catch for case 0 reports it.
	 */
	private void insertGroupMemberToServer(List<Account> accounts, String token) {
		progress.show(getString(R.string.comm_loading));

		StringBuilder sb = new StringBuilder();
		StringBuilder name = new StringBuilder();
		for (Account accout : accounts) {
			sb.append(String.format("%s,", accout.getId()));
			name.append(String.format("%s,", accout.getNickname()));
		}
		// Keeps the trailing comma and is used only in the tip text sent to the team.
		final String memberName = name.toString();
		new AsyncGroup(getApplicationContext()).asyncInsertGroupMember(groupCustom.getId(), sb.substring(0, sb.toString().lastIndexOf(",")), token, new ValueCallBack<List<ChatGroupMemberCustom>>() {

			@Override
			public void onSuccess(final List<ChatGroupMemberCustom> value) {
				// Stores the returned members and the group, then sends the tip. refreshMembers
				// reloads members from the database, so the count shown comes from the stored
				// rows.
				new Chat_GroupMemberDao(getApplicationContext()).saveChatGroupMemberList(false, groupCustom, value);
				new Chat_GroupDao(getApplicationContext()).saveGroup(groupCustom);
				TipMessage.sendGroupTipMessage(groupCustom.getThrgroupid(),
						String.format(ContactGroupDetailsActivity.this.getApplicationContext().getString(R.string.contact_create_group_tip),
								HtkHelper.getInstance().getCurrentUserInfo().getNickname(), memberName), false, false);
				members = value;
				progress.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						refreshMembers();
						tv_group_name_value.setText(groupCustom.getGroupname());
						((TextView) findViewById(R.id.tv_group_num_value)).setText(String.valueOf(members.size()));
						progress.dismiss();
					}
				});
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
				progress.dismiss();
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}
		});
	}

	/**
	 * Reads members by team id first, and by local group id only when that map is empty. The
	 * grid's order follows the map's value iteration. Every call builds a new adapter and
	 * refreshes the count and name labels.
	 */
	private void bindData() {
		Chat_GroupMemberDao chatGroupDao = new Chat_GroupMemberDao(getApplicationContext());
		Map<String, ChatGroupMemberCustom> groupMemberMap = chatGroupDao.getChatGroupMemberCustomListByThrGroupId(thrGroupId);
		if (groupMemberMap.size() == 0)
			groupMemberMap = DBManager.getInstance().getChatGroupMemberCustomList(groupCustom.getId());
		members = new ArrayList<>();
		members.addAll(groupMemberMap.values());
		
		adapter = new GridAdapter(this, R.layout.grid_contact_group_user, members);
		userGridview.setAdapter(adapter);
		((TextView) findViewById(R.id.tv_group_num_value)).setText(String.valueOf(members.size()));
		tv_group_name_value.setText(groupCustom.getGroupname());
	}

	/**
	 * With exactly two members, removing one dissolves the whole group through deleteGrop; for
	 * example, size 2 never reaches removeMember. Otherwise the member is removed from the NIM
	 * team on a worker thread, delete mode ends, and optType 3 carries the user id to
	 * deleteGroupMember.
	 */
	protected void deleteMembersFromGroup(final String userid) {
		if(members.size()==2)
		{
			deleteGrop();
		}
		else
		{
			progress.show(getResources().getString(R.string.are_removed));
			new Thread(new Runnable() {
				public void run() {
					try {
						// 删除被选中的群成员
						NIMClient.getService(TeamService.class).removeMember(thrGroupId, userid);
						// IM服务器删除后再请求自己的服务器删除
						isInDeleteMode = false;
						android.os.Message message = new android.os.Message();
						message.what = 4;
						message.getData().putInt("optType", 3);
						message.obj=userid;
						handler.sendMessage(message);
					} catch (final Exception e) {
						progress.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(getApplicationContext(),
										getResources().getString(R.string.delete_failed) + e.getMessage());
							}
						});
					}
				}
			}).start();
		}

	}
	
	/**
	 * Removes the member on the server, deletes the matching local row, then on the UI thread
	 * reloads the grid and count.
	 */
	private void deleteGroupMember(final String userid,String token)
	{
		new AsyncGroup(getApplicationContext()).asyncDeleteGroupMember(groupCustom.getId(), userid, token, new ValueCallBack<String>() {
			
			@Override
			public void onSuccess(String value) {
				new Chat_GroupMemberDao(getApplicationContext()).deleteGroupMemberCustomByGroupIdAndUserId(
						groupCustom.getId(), userid);
				runOnUiThread(new Runnable() {
					public void run() {
						refreshMembers();
						tv_group_name_value.setText(groupCustom.getGroupname());
						((TextView) findViewById(R.id.tv_group_num_value)).setText(String.valueOf(members.size()));
						progress.dismiss();
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}
			
			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), msg);
			}
		});
	}
	
	
	

	/**
	 * Appends action cells after the members: non-owners get one add cell, and the owner gets an
	 * add cell followed by a minus cell. For example, an owner with 3 members gets count 5, with
	 * positions 0–2 as members, 3 as add and 4 as minus. getItem is only called for member
	 * positions.
	 */
	public class GridAdapter extends ArrayAdapter<ChatGroupMemberCustom> {

		private int res;
		private List<ChatGroupMemberCustom> objects;

		public GridAdapter(Context context, int textViewResourceId, List<ChatGroupMemberCustom> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			res = textViewResourceId;
			// Because bindData builds a new adapter every time, each reload leaves delete mode.
			isInDeleteMode = false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated views keep their holder in the tag, so recycled views skip the lookups.
			if (convertView == null ) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
				holder.imageView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.badgeDeleteView = (ImageView) convertView.findViewById(R.id.badge_delete);
				holder.iv_avatar1 = (ImageView) convertView.findViewById(R.id.iv_avatar1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.button_avatar);
			// Non-owner branch. Only the last position is the add cell.
			if (!HtkHelper.getInstance().getCurrentUsernID().equals(groupCustom.getGroupownerid())) {// 普通用户只有加人按钮，所以GridView返回的Count=成员数+1;
				if (position == getCount() - 1) {
					holder.textView.setText("");
					holder.imageView.setVisibility(View.GONE);
					holder.iv_avatar1.setVisibility(View.VISIBLE);
					holder.iv_avatar1.setImageResource(R.drawable.btn_smiley_add);
					// The visibility set here is replaced just below: the cell is invisible in
					// delete mode and visible otherwise.
					convertView.setVisibility(View.INVISIBLE);
					if (isInDeleteMode) {
						// 如正处于删除模式下，隐藏加人按钮
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					final String groupId=groupCustom.getId();
					// Opens the picker for this local group id; the chosen accounts come back
					// under REQUEST_CODE_ADD_USER.
					layout.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							startActivityForResult((new Intent(ContactGroupDetailsActivity.this, ContactGroupPickUserActivity.class).putExtra("groupId", groupId)), REQUEST_CODE_ADD_USER);

						}
					});
				} else {
					final ChatGroupMemberCustom memberCustom = getItem(position);
					convertView.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.iv_avatar1.setVisibility(View.GONE);
					// Prefers the member's group-specific name and falls back to the nickname when
					// it is empty.
					holder.textView.setText(!TextUtils.isEmpty(memberCustom.getGroupusername())?memberCustom.getGroupusername():memberCustom.getMembernickname());
					ImageLoader.getInstance().displayImage(memberCustom.getMemberAvatar(), holder.imageView);
					if (isInDeleteMode) {
						// 正处于删除模式下，显示删除按钮
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					
					final String msg=getResources().getString(R.string.not_delete_myself);
					layout.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							// In delete mode, tapping your own entry shows a dialog with only an
							// OK button, and without a network it shows a toast; otherwise the
							// member is removed.
							if (isInDeleteMode) {
								// 如果是删除自己，return
								if (HtkHelper.getInstance().getCurrentUsernID().equals(memberCustom.getUserid())) {
									final Dialog dialog=new Dialog(ContactGroupDetailsActivity.this,R.style.MyDialogStyle);
									View view=LayoutInflater.from(ContactGroupDetailsActivity.this).inflate(R.layout.act_contact_userset_setmsg, null);
									dialog.setCanceledOnTouchOutside(true);
									((TextView) view.findViewById(R.id.chat_msg_context)).setText(msg);
									((Button) view.findViewById(R.id.chat_msg_ok)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									((Button) view.findViewById(R.id.chat_msg_cancel)).setVisibility(View.GONE);
									dialog.setCanceledOnTouchOutside(true);
									dialog.setContentView(view);
									dialog.show();
									return;
								}
								if (!NetUtils.hasNetwork(getApplicationContext())) {
									ToastUtil.show(getApplicationContext(), R.string.network_isnot_available);
									return;
								}
								deleteMembersFromGroup(memberCustom.getUserid());
							} else {
								// 正常情况下点击group
								// member，可以跳到detail页面
								Account acc=new Account(memberCustom.getUserid());
								acc.setShrinkavatar(memberCustom.getMemberAvatar());
								acc.setNickname(memberCustom.getMembernickname());
								if(!TextUtils.isEmpty(memberCustom.getType()))
									acc.setType(Integer.valueOf(memberCustom.getType()));
								acc.setTruename(memberCustom.getTruename());
								startActivity(new Intent(ContactGroupDetailsActivity.this, "1".equals(memberCustom.getType())?ContactDoctorDetailsActivity.class:ContactPatientDetailsActivity.class)
								.putExtra("userId",memberCustom.getUserid())
								.putExtra("type", "0").putExtra("date", acc));

							}
						}
					});
				}
			} else {// 有加人减人按钮
				// Owner branch. The last position is the minus cell, which enters delete mode and
				// redraws so member badges appear.
				if (position == getCount() - 1) {
					holder.textView.setText("");
					holder.imageView.setVisibility(View.GONE);
					holder.iv_avatar1.setVisibility(View.VISIBLE);
					holder.iv_avatar1.setImageResource(R.drawable.btn_smiley_minus);
					// 设置成删除按钮
					if (!groupCustom.getGroupownerid().equals(HtkHelper.getInstance().getCurrentUsernID())) {
						// 非群主隐藏
						convertView.setVisibility(View.INVISIBLE);
					} else {
						if (isInDeleteMode) {
							// 正处于删除模式下，隐藏删除按钮
							convertView.setVisibility(View.INVISIBLE);
						} else {
							// 否则显示可删除图标
							convertView.setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
						}
						layout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								isInDeleteMode = true;
								notifyDataSetChanged();
							}
						});
					}
				} else if (position == getCount() - 2) {
					holder.textView.setText("");
					holder.imageView.setVisibility(View.GONE);
					holder.iv_avatar1.setVisibility(View.VISIBLE);
					holder.iv_avatar1.setImageResource(R.drawable.btn_smiley_add);
					convertView.setVisibility(View.INVISIBLE);
					if (isInDeleteMode) {
						// 如正处于删除模式下，隐藏加人按钮
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					final String groupId=groupCustom.getId();
					layout.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							startActivityForResult((new Intent(ContactGroupDetailsActivity.this, ContactGroupPickUserActivity.class).putExtra("groupId", groupId)), REQUEST_CODE_ADD_USER);
						}
					});
				} else {
					final ChatGroupMemberCustom memberCustom = getItem(position);
					convertView.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					convertView.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					holder.imageView.setVisibility(View.VISIBLE);
					holder.iv_avatar1.setVisibility(View.GONE);
					holder.textView.setText(!TextUtils.isEmpty(memberCustom.getGroupusername())?memberCustom.getGroupusername():memberCustom.getMembernickname());
					ImageLoader.getInstance().displayImage(memberCustom.getMemberAvatar(), holder.imageView);
					if (isInDeleteMode) {
						// 正处于删除模式下，显示删除按钮
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					
					final String msg=getResources().getString(R.string.not_delete_myself);
					layout.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							if (isInDeleteMode) {
								// 如果是删除自己，return
								if (HtkHelper.getInstance().getCurrentUsernID().equals(memberCustom.getUserid())) {
									final Dialog dialog=new Dialog(ContactGroupDetailsActivity.this,R.style.MyDialogStyle);
									View view=LayoutInflater.from(ContactGroupDetailsActivity.this).inflate(R.layout.act_contact_userset_setmsg, null);
									dialog.setCanceledOnTouchOutside(true);
									((TextView) view.findViewById(R.id.chat_msg_context)).setText(msg);
									((Button) view.findViewById(R.id.chat_msg_ok)).setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									((Button) view.findViewById(R.id.chat_msg_cancel)).setVisibility(View.GONE);
									dialog.setCanceledOnTouchOutside(true);
									dialog.setContentView(view);
									dialog.show();
									return;
								}
								if (!NetUtils.hasNetwork(getApplicationContext())) {
									ToastUtil.show(getApplicationContext(), R.string.network_isnot_available);
									return;
								}
								deleteMembersFromGroup(memberCustom.getUserid());
							} else {
								// 正常情况下点击group
								// member，可以跳到detail页面
								Account acc=new Account(memberCustom.getUserid());
								acc.setShrinkavatar(memberCustom.getMemberAvatar());
								acc.setNickname(memberCustom.getMembernickname());
								if(!TextUtils.isEmpty(memberCustom.getType()))
									acc.setType(Integer.valueOf(memberCustom.getType()));
								acc.setTruename(memberCustom.getTruename());
								startActivity(new Intent(ContactGroupDetailsActivity.this, "1".equals(memberCustom.getType())?ContactDoctorDetailsActivity.class:ContactPatientDetailsActivity.class)
								.putExtra("userId",memberCustom.getUserid())
								.putExtra("type", "0").putExtra("date", acc));
							}
						}
					});
					// Returns false, so the long press is not consumed and the click can still
					// fire on release.
					layout.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});

				}
			}

			return convertView;
		}

		/**
		 * Bases the extra cell count on the same owner check that getView uses, so the two must
		 * change together.
		 */
		@Override
		public int getCount() {
			if (!HtkHelper.getInstance().getCurrentUsernID().equals(groupCustom.getGroupownerid())) {
				return super.getCount() + 1;
			} else {
				return super.getCount() + 2;
			}
		}

	}

	/**
	 * imageView holds member avatars, and iv_avatar1 shows the add or minus icon on action cells.
	 */
	private static class ViewHolder {
		CircleImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
		ImageView iv_avatar1;

	}
	
	/**
	 * Fetches a token asynchronously. On success it posts a message whose what is optType, passing
	 * o through and putting the token in the data bundle. On either error it only dismisses the
	 * progress, so the server phase never runs, even though for add, remove, quit and dissolve the
	 * NIM phase has already completed.
	 */
	private void findToken(int optType,Object o){
	    // 查找token
	    AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

	      @Override
	      public void onSuccess(TokenInfo value) {
	    	  android.os.Message message = new android.os.Message();
			  message.what = optType;
			  message.obj=o;
			  message.getData().putString("token", value.getToken());
			  handler.sendMessage(message);
	      }

	      @Override
	      public void onError(int errorCode, String msg) {
	    	  progress.dismiss();
	      }

	      @Override
	      public void onError(String msg) {
	    	  progress.dismiss();
	      }
	    });
	  }
}
