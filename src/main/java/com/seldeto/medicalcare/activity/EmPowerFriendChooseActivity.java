/*
 * Lets the user pick contacts to authorize and a start and end date, then returns them to the
 * caller as the activity result. onCreate reads "type", which chooses doctor or friend contacts,
 * and "recordtype", then builds a sorted contact list from the matching contact map. Users who
 * already hold authorization are marked from the local database; when it has none, a token is
 * fetched and the authorized users are requested from the server through the handler. Item taps
 * and the select-all button flip entries in a 0/1 list kept parallel to the contacts, and the
 * confirm button checks the dates before returning the selected ids.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.PatientRecordauthorityuserCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.BaseContactList;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发送赋权给好友选择
 * 
 */
public class EmPowerFriendChooseActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Entry i is 1 when contactList entry i is selected and 0 otherwise; showList appends to it,
	 * so taps and select-all only work once showList has run.
	 */
	private List<Integer> checkbox = new ArrayList<>();

	private ProgressDialogUtils progress;
	
	private BaseContactList baseContactList;
	private NormalTopBar normalTopBar;

	private TextView starttime,endtime;

	private LinearLayout ll_timepick_view;
	int type;
	private ListView listView;

	private String objid;

	/**
	 * time is today as yyyy-MM-dd, fixed when the activity is created; TimeDialog parses it back
	 * to midnight today as the picker's earliest date.
	 */
	Date date = new Date();
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	String time = format.format(date);
	
	int recordtype;
	
	/**
	 * Tracks the select-all button: when true, the button reads cancel and every entry is set to
	 * 1.
	 */
	boolean chooseall=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contactfollowmeitem);

		progress = new ProgressDialogUtils(this);

		// getExtras() must be non-null; type 1 selects the doctor title and contact map, and any
		// other value selects the friend ones.
		type = getIntent().getExtras().getInt("type");

		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_contact_followmeitem);
		if(type==1){
			normalTopBar.setTile(R.string.empower_somedoctor_cansee);
		}else{
			normalTopBar.setTile(R.string.empower_somefriend_cansee);
		}
		recordtype = getIntent().getExtras().getInt("recordtype");
		
		// initEvent runs first, but its confirm listener reads starttime and endtime only on
		// click, after initView has assigned them.
		initEvent();

		initView();
		
	}

	private void initView() {
		ll_timepick_view  =(LinearLayout) findViewById(R.id.ll_timepick_view);
		ll_timepick_view.setVisibility(View.VISIBLE);
		
		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		starttime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		
		RefreshUtils rf = new RefreshUtils();
		
		baseContactList = (BaseContactList) findViewById(R.id.contact_list);
		listView = baseContactList.getListView();
		
		if(type==1){
			contactsMap = rf.getContactMap(1);
		}else{
			contactsMap = rf.getContactMap(0);
		}
		
		// contactList must be built before any showList call, since showList walks it to size the
		// selection list.
		getContactList();
		
		// recordtype 1 shows no preselection; 0 and 2 preselect users already authorized on objid,
		// when objid is present.
		switch (recordtype) {
		case 1:
			showList(new ArrayList<PatientRecordauthorityuserCustom>());
			break;
		case 0:
		case 2:
			
			objid = getIntent().getStringExtra("objid");
			if(!TextUtils.isEmpty(objid)){
				//先取出数据库中的数据显示出来
				List<PatientRecordauthorityuserCustom> PatientRecordauthorityuserCustomList = DBManager.getInstance().getEmPowerList(type==0?"0":"1", objid);
				// An empty cache triggers the server path, in which showList runs later from
				// getFriendList's success callback.
				if(PatientRecordauthorityuserCustomList.size()!=0){
					showList(PatientRecordauthorityuserCustomList);
				}else{
					findToken(0);
				}
			}else{
				showList(new ArrayList<PatientRecordauthorityuserCustom>());
			}
		
			break;

		default:
			break;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the selection list directly because the list shows contactList
				// in the same order.
				if(checkbox.get(position)==0){
					checkbox.set(position, 1);
					baseContactList.getrefresh();
				}else{
					checkbox.set(position, 0);
					baseContactList.getrefresh();
				}
			}
		});
		
	}

	
	/**
	 * Asks the server for users authorized on objid. A non-null result is cached under key "0" or
	 * "1" from type before it is shown. On error the toast shows the server message if the device
	 * has a network, or the no-connection text if not.
	 */
	private void getFriendList(String token) {
		RequestParams params = new RequestParams();
		params.put("objectid", objid);
		params.put("token", token);
		
		new GetDataFromServer().getList(params, UrlManager.FIND_HEALTHLOG_ATHORITIED_USERS,
				new ObjectCallBack<PatientRecordauthorityuserCustom>() {

					@Override
					public void onSuccessMsg(String msg) {
						progress.dismiss();
					}

					@Override
					public void onSuccess(
							List<PatientRecordauthorityuserCustom> result) {
						if(result!=null){
							//先存入数据库，再往下执行
							DBManager.getInstance().saveEmPowerList(result, type==0?"0":"1");
							
							showList(result);
						}
						progress.dismiss();
					}

					@Override
					public void onSuccess(PatientRecordauthorityuserCustom result) {
					}

					@Override
					public void onError(int errCode, String err_Msg) {
						Log.d("用户错误：", err_Msg);
						progress.dismiss();
						if (NetUtils.hasNetwork(EmPowerFriendChooseActivity.this))
							ToastUtil.show(
									EmPowerFriendChooseActivity.this,
									err_Msg);
						else
							ToastUtil.show(
									EmPowerFriendChooseActivity.this,
									getString(R.string.comm_no_netconnect));
					}
				});
		
	}

	/**
	 * For each contact, searches friendlist for a matching userid, copies that entry's start and
	 * end dates onto the contact and appends 1, or appends 0 if none matches. Example: contacts
	 * [A, B, C] with only B in friendlist give selections [0, 1, 0].
	 */
	private void showList(List<PatientRecordauthorityuserCustom> friendlist) {
		for (int i = 0; i < contactList.size(); i++) {
			
			int flag=0;
			//判断id相同，找到时间
			for(int j=0;j<friendlist.size();j++){
				String id = contactList.get(i).getId();
				if(id.equals(friendlist.get(j).getUserid())){
					flag=1;
					//判断相同id时接口返回的数据里时间
					contactList.get(i).setStartdate(friendlist.get(j).getStartdate());
					contactList.get(i).setEnddate(friendlist.get(j).getEnddate());
					break;
				}
			}
			
			checkbox.add(flag);
		}
		baseContactList.init(contactList, checkbox);
	}

	private void initEvent() {

		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmPowerFriendChooseActivity.this.finish();
			}
		});
		
		//确定
		normalTopBar.setSendVisibility(true);
		
		normalTopBar.setSendName(R.string.ok);
		
		normalTopBar.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Both dates are required; an empty field only shows a hint and keeps the
					// screen open.
					if(starttime.getText().toString().equals("")||endtime.getText().toString().equals("")){
						ToastUtil.show(EmPowerFriendChooseActivity.this, getString(R.string.empower_time_set));
					}else{
						// The start must be strictly before the end, so equal dates are rejected;
						// parse errors are caught below and the click does nothing.
						if(format.parse(starttime.getText().toString()).getTime()>=format.parse(endtime.getText().toString()).getTime()){
							ToastUtil.show(EmPowerFriendChooseActivity.this, getString(R.string.time_error_tips));
						}else{
							// Selected ids are joined with a trailing comma, e.g. selections [1,
							// 0, 1] over ids a, b, c give "a,c,".
							String userid="";
							for(int i=0;i<checkbox.size();i++){
								if(checkbox.get(i)==1){
									userid+=contactList.get(i).getId()+",";
								}
							}
							setResult(RESULT_OK,new Intent()
							.putExtra("userid", userid)
							.putExtra("starttime", starttime.getText().toString())
							.putExtra("endtime", endtime.getText().toString()));
							finish();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		//全选
		normalTopBar.setSecondSendVisibility(true);
		
		normalTopBar.setSecondSendName(R.string.choose_all);
		
		normalTopBar.setOnSecondSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between clearing and setting every entry, flipping the button label to
				// match, then redraws the list.
				if(chooseall){
					normalTopBar.setSecondSendName(R.string.choose_all);
					chooseall=false;
					for (int i=0;i<checkbox.size();i++){
						checkbox.set(i, 0);
					}
					baseContactList.getrefresh();
				}else{
					normalTopBar.setSecondSendName(R.string.cancel);
					chooseall=true;
					for (int i=0;i<checkbox.size();i++){
						checkbox.set(i, 1);
					}
					baseContactList.getrefresh();
				}
			}
		});

	}
	

	protected List<Account> contactList;

	private Map<String, Account> contactsMap;

	/**
	 * Rebuilds contactList in place from contactsMap, skipping the special item keys and
	 * blacklisted accounts, then sorts it. A null map leaves the list empty.
	 */
	protected void getContactList() {
		if (contactList != null) {
			contactList.clear();
		} else {
			contactList = new ArrayList<Account>();
		}

		if (contactsMap == null) {
			return;
		}

		// The iteration runs while holding the map's lock.
		synchronized (this.contactsMap) {
			Iterator<Map.Entry<String, Account>> iterator = contactsMap
					.entrySet().iterator();
			// The blacklist is read once from the messaging SDK and checked against each map key.
			List<String> blackList = NIMClient.getService(FriendService.class)
					.getBlackList();
			while (iterator.hasNext()) {
				Map.Entry<String, Account> entry = iterator.next();
				// 不显示几个特殊item及黑名单中的用户
				if (!entry.getKey().equals("item_new_friends")
						&& !entry.getKey().equals("item_groups")
						&& !entry.getKey().equals("item_chatroom")
						&& !entry.getKey().equals("item_robots")
						&& !blackList.contains(entry.getKey())) {
					Account user = entry.getValue();
					// Sets the initial letter and pinyin that the comparator below reads, so it
					// has to run before the sort.
					HxCommonUtils.setUserInitialLetter(user,1);// 设置user的首字母、名字的拼音
					contactList.add(user);
				}
			}
		}
		// 排序
		Collections.sort(contactList, new Comparator<Account>() {
			@Override
			public int compare(Account lhs, Account rhs) {
				// Entries with the same initial letter are ordered by nickname, but only when both
				// nicknames are not null. Otherwise "#" entries go last and the rest sort by
				// initial letter.
				if (lhs.getInitialLetter().equals(rhs.getInitialLetter()) && lhs.getNickname() != null && rhs.getNickname() != null) {
					return lhs.getNickname().compareTo(rhs.getNickname());
				}
				// Example: initials "#" and "B" order "B" first, while "A" and "C" compare as
				// strings, so "A" comes first.
				if ("#".equals(lhs.getInitialLetter())) {
					return 1;
				} else if ("#".equals(rhs.getInitialLetter())) {
					return -1;
				}
				return lhs.getInitialLetter().compareTo(
						rhs.getInitialLetter());

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starttime:
			TimeDialog(1);
			break;
		case R.id.endtime:
			TimeDialog(2);
			break;

		default:
			break;
		}

	}


	/**
	 * type 1 writes the picked date to the start field and 2 to the end field; this parameter
	 * hides the activity's type field inside the method.
	 */
	private void TimeDialog(final int type) {
		Calendar ca = Calendar.getInstance();
		try {
			// The month is shown plus one because the picker reports months from zero, and day and
			// month are not zero-padded, e.g. year-3-5; the dialog opens on today's date.
			DatePickerDialog dialog = new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					switch (type) {
					case 1:
						starttime.setText(year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth);
						break;
					case 2:
						endtime.setText(year + "-" + (monthOfYear + 1) + "-"+ dayOfMonth);
						break;
					}
				}
			}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),ca.get(Calendar.DAY_OF_MONTH));
			
			//可选日期不早于今天
			dialog.getDatePicker().setMinDate(format.parse(time).getTime());
			dialog.show();

		} catch (Exception e) {
		}

	}
	
	/**
	 * Shows the loading dialog, then forwards the token to the handler with what set to optType;
	 * both error callbacks only close the dialog.
	 */
	private void findToken(final int optType) {
		
		progress.show(getString(R.string.comm_loading));
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo result) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", result.getToken());
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String err_Msg) {
				progress.dismiss();
			}

			@Override
			public void onError(int errCode, String err_Msg) {
				progress.dismiss();
			}

		});

	}

	/**
	 * Receives token messages from findToken; only what 0 is handled, and it starts the
	 * authorized-user request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://取得token后获取已授权的用户
				getFriendList(msg.getData()
						.getString("token"));
				break;
			}
		};
	};
	
}
