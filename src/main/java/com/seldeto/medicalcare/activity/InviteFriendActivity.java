/*
 * Shows the current user's invitation screen: invite counts per kind of user, a paged list of
 * invite records and a top-bar menu for sending new invites. Each server call first gets a token
 * through findToken. Its callback posts a Message whose what code picks the call the handler
 * makes: 4 loads a page of records, 5 loads the counts, 6 fetches one account. A refresh reloads
 * the counts and then, through code 3, gets a fresh token and reloads the list from page 1. The
 * page counter, the record list and the adapter are shared by these callbacks, and handler codes 1
 * and 2 end the list's load-more and refresh indicators.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.InviteFriendAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserInviterecordCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PopMenu;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.seldeto.medicalcare.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请医生界面
 *
 */
public class InviteFriendActivity extends BaseActivity implements RefreshListView.OnLoadMoreListener,
                                                                    AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
	/**
	 * Null until a request returns a non-empty page. It wraps the same list object that getInvite
	 * appends to, so a notify after appending shows the new rows.
	 */
	private InviteFriendAdapter adapter;
	private NormalTopBar normalTopBar;
	private TextView invite_doctornum,invite_friendnum,invite_agnum,invite_doctips,tv_agtips;
	private RefreshListView invite_listview;
	/**
	 * Number of the last page requested; 0 means none yet, so the next getInvite asks for page 1.
	 * A refresh sets it back to 0.
	 */
	private int page = 0;
	private ProgressDialogUtils progress;
	/**
	 * Every record loaded so far across pages, in arrival order; onItemClick indexes it with
	 * position minus one.
	 */
	private List<UserInviterecordCustom> list;
	private CircleImageView myicon;
	private Account account;
	/**
	 * Built anew on each tap of the send button; popmenuItemClickListener dismisses it after
	 * handling a pick.
	 */
	private PopMenu popMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invite_friend);
		progress = new ProgressDialogUtils(this);
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_invitefriend);
		normalTopBar.setTile(R.string.contact_powerful);
		// Loaded before initView, which reads its avatar and type.
		account = new AccountDao(this).getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		initEvent();
		initView();
	}

	private void initView() {
		myicon = (CircleImageView) findViewById(R.id.invite_friend_icon);
		// With no small avatar URL, a built-in picture is chosen by account type 0, 1 or 2; any
		// other type leaves the view as it is.
		if(!TextUtils.isEmpty(account.getShrinkavatar())) {
			ImageLoader.getInstance().displayImage(account.getShrinkavatar(), myicon);
		}else {
			if(account.getType()==0) {
				myicon.setImageResource(R.drawable.dazong);
			}else if(account.getType()== 1) {
				myicon.setImageResource(R.drawable.doctor);
			}else if(account.getType()== 2) {
				myicon.setImageResource(R.drawable.jingjiren);
			}
		}
		invite_doctornum = (TextView) findViewById(R.id.invite_doctornum_tips);
		invite_friendnum = (TextView) findViewById(R.id.invite_friendnum_tips);
		invite_agnum = (TextView) findViewById(R.id.invite_agnum_tips);
		invite_doctips = (TextView) findViewById(R.id.invite_doctips);
		tv_agtips = (TextView) findViewById(R.id.tv_agtips);
		// Patients and doctor agents both lose the tip and the view that getPeopleCount fills with
		// the patient count.
		if(HtkHelper.getInstance().isPatient()) {
			invite_doctips.setVisibility(View.GONE);
			invite_friendnum.setVisibility(View.GONE);
		}
		if(HtkHelper.getInstance().isDocAgent()) {
			invite_friendnum.setVisibility(View.GONE);
			invite_doctips.setVisibility(View.GONE);
		}
		// The counts load with type 0, so no list reload follows them; the list itself is loaded
		// by the request further down, after list exists.
		findToken(5,0, null);
		invite_listview = (RefreshListView) findViewById(R.id.invite_listview);
		invite_listview.setOnLoadMoreListener(this);
		invite_listview.setOnRefreshListener(this);
		invite_listview.setOnItemClickListener(this);
	
		// Must exist before the first page arrives, since onSuccess appends to it.
		list = new ArrayList<UserInviterecordCustom>();
		findToken(4,0, null);
	}

	/**
	 * 获取邀请数据
	 */
	private void getInvite(String token) {
		/*
		 * 首先先检测是否有网络
		 */
		if (!NetUtils.hasNetwork(this)) {
			ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		}
		// Advanced before the request is sent. onError steps it back, so the next load asks
		// for the same page again.
		page++;
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("page", page);
		params.put("token", token);
		new GetDataFromServer().getList(params,UrlManager.FIND_USERINVITERECORD_CUSTOM_LIST, new ObjectCallBack<UserInviterecordCustom>() {
			
			@Override
			public void onSuccess(List<UserInviterecordCustom> list1) {
				// Only a non-empty page touches the list and adapter; either way both loading
				// indicators are ended below.
				if(list1 != null && list1.size() != 0){
					for (int i = 0; i < list1.size(); i++) {
						list.add(list1.get(i));
					}
					// The adapter is built from a non-empty page 1, or from the first non-empty page
					// while none exists; later pages just notify it. Until then it stays null, which
					// the handler checks for.
					if (page == 1 || adapter == null) {
						adapter = new InviteFriendAdapter(InviteFriendActivity.this, list);
						invite_listview.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					invite_listview.setVisibility(View.VISIBLE);
				}
				// Ending both indicators covers whichever of load-more or refresh started this
				// request.
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
			
			@Override
			public void onSuccess(UserInviterecordCustom obj) {
			}
			
			@Override
			public void onSuccessMsg(String message) {
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				page--;
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * Handles each step by what code. 1 and 2 end load-more and refresh and notify the adapter
	 * once it exists, 3 gets a new token for the call named in optType, and 4 to 6 run a call with
	 * the token found in the data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				invite_listview.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 2) {
				invite_listview.setOnRefreshComplete();
				 if (adapter != null) {
					 adapter.notifyDataSetChanged();
				}
			}
			if(msg.what == 3){
				// Code 3 comes from getPeopleCount, which puts only optType; getInt and getString
				// then return 0 and null, so the token fetch posts code 4 with type 0 and no id.
				findToken(msg.getData().getInt("optType"),msg.getData().getInt("type"), msg.getData().getString("id"));
			}
			if(msg.what == 4){
				getInvite(msg.getData().getString("token"));
			}
			if(msg.what == 5){
				getPeopleCount(msg.getData().getInt("type"),msg.getData().getString("token"));
			}
			if(msg.what == 6){
				findAccount(msg.getData().getString("id"),msg.getData().getString("token"));
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Positions follow the order in which initEvent added the items for the user's role, so each
	 * role maps positions 0 and 1 differently. A doctor agent's first item is the doctor label,
	 * sent with usertype "1", while a doctor's first item is the common-user label, sent with
	 * usertype "0". Usertype 0, 1 and 2 line up with the common-user, doctor and friend labels.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String objtype = null;
			String usertype = null;
			switch (position) {
			case 0:
				if(HtkHelper.getInstance().isDocAgent()) {
					objtype = "app002";
					usertype ="1";
				}else if(HtkHelper.getInstance().isDoctor()){
					objtype = "app001";
					usertype ="0";
				}else if(HtkHelper.getInstance().isPatient()){
					objtype = "app006";
					usertype ="0";
				}
				startActivity(new Intent(InviteFriendActivity.this, WXEntryActivity.class).putExtra("type", 2).putExtra("objtype", objtype).putExtra("usertype", usertype));
				break;
			case 1:
				if(HtkHelper.getInstance().isDocAgent()) {
					objtype = "app003";
					usertype ="2";
				}else if(HtkHelper.getInstance().isDoctor()){
					objtype = "app002";
					usertype ="1";
				}else if(HtkHelper.getInstance().isPatient()){
					objtype = "app007";
					usertype ="1";
				}
				startActivity(new Intent(InviteFriendActivity.this, WXEntryActivity.class).putExtra("type", 2).putExtra("objtype", objtype).putExtra("usertype", usertype));
				break;
			// Only the doctor's menu has a third item, so only doctors reach this case.
			case 2:
				objtype = "app003";
				usertype ="2";
				startActivity(new Intent(InviteFriendActivity.this, WXEntryActivity.class).putExtra("type", 2).putExtra("objtype", objtype).putExtra("usertype", usertype));
				break;
			}
			popMenu.dismiss();
		}
	};
	
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.contact_invite_friend);
		normalTopBar.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on every tap so its items match the role checked at that moment.
				popMenu = new PopMenu(InviteFriendActivity.this, 3);
				if(HtkHelper.getInstance().isPatient()) {
				popMenu.addItems(new String[]{getString(R.string.regist_common_user),
						getString(R.string.regist_doctor)},null);
				}else if(HtkHelper.getInstance().isDoctor()){
					popMenu.addItems(new String[]{getString(R.string.regist_common_user),
							getString(R.string.regist_doctor),
							getString(R.string.regist_friend)},null);
				}else{
					popMenu.addItems(new String[]{
							getString(R.string.regist_doctor),
							getString(R.string.regist_friend)},null);
				}
				popMenu.setOnItemClickListener(popmenuItemClickListener);
				popMenu.showAsDropDown(v);
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		// Asks for the page after page; type 0 means the counts are not reloaded.
		findToken(4,0, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and list rows start at position 1, so position 3 maps to
		// list.get(2); positions past the end of the list do nothing.
		if(position == 0) {
			return;
		}else {
			if(position <= list.size()){
				Account account = null;
				// The current user's own record is looked up in the account table and anyone else
				// in the contact table. If neither has it, findAccount fetches the account from
				// the server through code 6.
				if(HtkHelper.getInstance().getCurrentUsernID().equals(list.get(position-1).getInviteeuserid())) {
					account = new AccountDao(this).getAccountById(list.get(position-1).getInviteeuserid());
				}else {
					account = new UserDao(this).getContactById(list.get(position-1).getInviteeuserid());
				}
				if(null == account){
					findToken(6,0, list.get(position-1).getInviteeuserid());
				}else{
					// Account type 1 opens the doctor details screen and any other type the
					// patient one; the type extra "0" marks a locally found account, against "1"
					// in findAccount.
					startActivityForResult(new Intent(InviteFriendActivity.this, (account.getType() == 1)
							? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
							.putExtra("userId", account.getId()).putExtra("type", "0").putExtra("date", account),1);
				}
			}
		}
	}
	
	/**
	 * Fetches one account by id for the current user and opens its details screen the way
	 * onItemClick does; a failure only shows the server's message.
	 */
	private void findAccount(String id,String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid",id);
		params.put("currentuserid",  HtkHelper.getInstance().getCurrentUsernID());
		params.put("token",token);
		new GetDataFromServer().getSingle(params,UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
			
			@Override
			public void onSuccess(List<Account> obj) {
			}
			
			@Override
			public void onSuccess(Account obj) {
					startActivityForResult(new Intent(InviteFriendActivity.this, (obj.getType() == 1)
							? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
							.putExtra("userId", obj.getId()).putExtra("type", "1").putExtra("date", obj),1);
			}
			
			@Override
			public void onSuccessMsg(String message) {
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				ToastUtil.show(InviteFriendActivity.this, errorMsg);
			}
		});
		
	}

	@Override
	public void onRefresh() {
		// Type 1 makes getPeopleCount clear the list and reload it from page 1 once the counts
		// request returns.
		findToken(5,1, null);
	}
	
	/**
	 * Every server call needs a token, so each takes two hops. First a token is fetched, then
	 * what=optType with token, type and id is posted to the handler, which runs the call. When the
	 * token request fails, only the load-more and refresh completion messages are posted.
	 */
	private void findToken(int optType,int type,String id) {
		// Both error callbacks end the indicators so the list does not stay in a loading state.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onError(int code, String msg) {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
			
			@Override
			public void onSuccess(TokenInfo obj) {
				Message message = new Message();
				// optType doubles as the what code, so it has to be one of the handler's call
				// codes 4 to 6; a value of 1 or 2 would only end the indicators.
				message.what = optType;
				message.getData().putString("token",obj.getToken());
				message.getData().putInt("type", type);
				message.getData().putString("id", id);
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String msg) {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
				
			}
		});
	}

	/**
	 * Fills the three count views from one server record; type is the refresh flag passed through
	 * findToken.
	 */
	private void getPeopleCount(int type,String token) {
		RequestParams params= new RequestParams();
		params.put("userid",  HtkHelper.getInstance().getCurrentUsernID());
		params.put("token",token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_INVITEDUSER_ACCOUNT, new ObjectCallBack<UserInviterecordCustom>() {

			@Override
			public void onSuccess(List<UserInviterecordCustom> obj) {
			}
			
			@Override
			public void onSuccess(UserInviterecordCustom obj) {
				if(obj != null) {
					invite_doctornum.setText(String.valueOf(obj.getDoctorsCount()));
					invite_friendnum.setText(String.valueOf(obj.getPatientCount()));
					invite_agnum.setText(String.valueOf(obj.getFriendsCount()));
					// On a refresh the list and page restart before the reload through code 3;
					// onError does the same, so a failed count request still reloads the list.
					if(type == 1) {
						list.clear();
						page =0;
						Message message = new Message();
						message.what=3;
						message.getData().putInt("optType", 4);
						handler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onSuccessMsg(String message) {
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				if(type == 1) {
					list.clear();
					page =0;
					Message message = new Message();
					message.what=3;
					message.getData().putInt("optType", 4);
					handler.sendMessage(message);
				}
			}
		});
	}
}
