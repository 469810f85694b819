/*
 * Shows a patient's health-log entries in a pull-to-refresh list, loading each page from the local
 * database cache first and from the server when the cache has nothing usable. Server calls go
 * through findToken, which fetches a token and posts a handler message: what 3 loads a page
 * through getHealthLog, what 4 deletes through delHealthRecordLog, and what 1 and 2 end the
 * load-more and refresh animations. The list and recordidlist are parallel, so flag i (0 or 1)
 * marks whether entry i is selected, and every insert or removal on one is mirrored on the other.
 * Type 0 is the owner's editable view (compose, edit, delete, voice playback); any other type is a
 * grant view where entries are picked one by one or all at once and sent as JSON to a permission
 * screen.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthRecordLogAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthlogFile;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.seldeto.medicalcare.widget.soundrecording.MediaManager;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HealthRecordLogActivity extends BaseActivity implements ListviewCallBack, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

	private NormalTopBar normalTopBar;
	private RefreshListView listView;
	private HealthRecordLogAdapter adapter;
	private List<PatientHealthlogCustom> list = new ArrayList<PatientHealthlogCustom>();
	private Handler handler;
	private ProgressDialogUtils progress;
	/**
	 * 1-based page number; it is raised before each load-more and lowered again on errors, so the
	 * next attempt asks for the same page.
	 */
	private int page = 1;
	int type = 0;
	private RelativeLayout tips;
	private String userid;
	/**
	 * Selection flags, index-aligned with list: 1 means the entry at the same index is chosen for
	 * per-entry granting, 0 means not chosen.
	 */
	private List<Integer> recordidlist=new ArrayList<Integer>();
	private boolean chooseitem = false;//判断是按条选择还是全部选择
	/**
	 * Entries gathered for a grant request, filled by getRecord or by a single tapped entry.
	 */
	List<PatientHealthlogCustom> recordList=new ArrayList<PatientHealthlogCustom>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthrecord_log);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					listView.setOnLoadMoreComplete();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				if (msg.what == 2) {
					listView.setOnRefreshComplete();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				if (msg.what == 3) {
					// Messages 3 and 4 are posted by findToken once a token is available, carrying
					// the page or the position in the message bundle.
					getHealthLog(msg.getData().getInt("page"), msg.getData().getString("token"));
				}
				if(msg.what == 4){
					delHealthRecordLog(msg.getData().getInt("position"),msg.getData().getString("token"));
				}
			}
		};
		progress = new ProgressDialogUtils(this);
		// The launching intent must carry extras, and its type value chooses between the owner's
		// view (0) and the grant view.
		type = getIntent().getExtras().getInt("type");
		if(!TextUtils.isEmpty(getIntent().getStringExtra("userid"))){
			userid = getIntent().getStringExtra("userid");
		}
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		MediaManager.pause();
		super.onDestroy();
	}
	//初始化
	private void initView() {
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_healthrecord_log);
		normalTopBar.setTile(R.string.send_healthrecordlog);
		listView = (RefreshListView) findViewById(R.id.xListView);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(this);
		tips = (RelativeLayout) findViewById(R.id.me_appointment_tips);
		progress.show(getString(R.string.comm_loading));
		// Cache lookup for page 1; the flags below are added so recordidlist stays aligned with
		// these cached entries.
		list = DBManager.getInstance().getHealthyRecordList(page);
		// Every cached entry gets a flag, and when no cached entry has an id, the page is fetched
		// from the server instead.
		boolean hasId = false;
		if (list.size() > 0) {
			for(PatientHealthlogCustom item:list){
				recordidlist.add(0);
				if(item.getId() != null && !"".equals(item.getId())){
					hasId = true;
				}
			}
		}
		if(hasId){
			adapter = new HealthRecordLogAdapter(HealthRecordLogActivity.this, list, HealthRecordLogActivity.this,
					type==0?type:8,recordidlist);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.dismiss();
		}else{
			// No dialog flag is passed because the loading dialog is already showing; getHealthLog
			// dismisses it.
			findToken(3, page,0, false);
		}
	}
	//初始化点击事件
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (type == 0) {
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.healthy_write);
			normalTopBar.setOnSendListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaManager.pause();
					Intent intent = new Intent();
					intent.setClass(HealthRecordLogActivity.this, HealthTopic_SendmsgActivity.class);
					startActivityForResult(intent.putExtra("type", 2), 1);
				}
			});
		} else {//看到的列表不可编辑
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.setpower_some);
			normalTopBar.setSendSize();
			normalTopBar.setOnSendListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The first tap only switches into selection mode by rebuilding the adapter
					// with the real type; the second tap collects the flagged entries and moves
					// on.
					if(!chooseitem){//按条授权
						normalTopBar.setSendName(R.string.comm_next);
						chooseitem = true;
						adapter = new HealthRecordLogAdapter(HealthRecordLogActivity.this, list, HealthRecordLogActivity.this,
								type,recordidlist);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else{
						getRecord();
						if(recordList.size()==0){
							if(list.size()==0){
								ToastUtil.show(HealthRecordLogActivity.this, getString(R.string.no_recordlog_tips));
							}else{
								ToastUtil.show(HealthRecordLogActivity.this, getString(R.string.recordlog_powerset_tips));
							}
						}else{
							// With a userid the appointment grant screen opens without a result;
							// otherwise the grant screen uses request code 3, so a successful
							// return reloads the list.
							if(!TextUtils.isEmpty(userid)){
							Type jsonType = new TypeToken<List<PatientHealthlogCustom>>() {}.getType();
							Gson gson = new Gson();
							String json = gson.toJson(recordList, jsonType);
								startActivity(new Intent(HealthRecordLogActivity.this, AppointmentEmpowerSet.class).putExtra("type", 2)
										.putExtra("list", json).putExtra("userid", userid).putExtra("appointment", "1"));
							}else{
							Type jsonType = new TypeToken<List<PatientHealthlogCustom>>() {}.getType();
							Gson gson = new Gson();
							String json = gson.toJson(recordList, jsonType);
							startActivityForResult(new Intent(HealthRecordLogActivity.this, EmPowerSetActivity.class).putExtra("type", 2)
							.putExtra("list",json), 3); 
						}
						}
					}
				}
			});
			normalTopBar.setSecondSendVisibility(true);
			normalTopBar.setSecondSendSize();
			normalTopBar.setSecondSendName(R.string.setpower_all);
			normalTopBar.setOnSecondSendListener(new View.OnClickListener() {
				//全部授权
				@Override
				public void onClick(View v) {
					if (list.size() == 0) {
						ToastUtil.show(HealthRecordLogActivity.this, getString(R.string.no_recordlog_tips));
					} else {
						// The appointment path grants everything, so only the userid is passed and
						// not the entries.
						if(!TextUtils.isEmpty(userid)){//预约授权
							startActivity(new Intent(HealthRecordLogActivity.this, AppointmentEmpowerSet.class).putExtra("type", 1)
									.putExtra("userid", userid).putExtra("appointment", "1"));
						}else{
						Type jsonType = new TypeToken<List<PatientHealthlogCustom>>() {}.getType();
						Gson gson = new Gson();
						String json = gson.toJson(list, jsonType);					
						startActivityForResult(new Intent(HealthRecordLogActivity.this, EmPowerSetActivity.class).putExtra("type", 1)
								.putExtra("list",json), 3);
						}
					}
				}
			});
		}
	}

	/**
	 * Copies every entry whose flag is 1 into recordList, e.g. flags [0,1,1] select entries 1 and
	 * 2; it relies on recordidlist being no longer than list.
	 */
	protected void getRecord() {
		recordList.clear();
		for(int i=0;i<recordidlist.size();i++){
			if(recordidlist.get(i) ==1)
			recordList.add(list.get(i));
		}		
	}

	// 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 发送消息后返回
		case 1:
			if (resultCode == RESULT_OK) {
				Type jsonType = new TypeToken<PatientHealthlogCustom>() {
				}.getType();
				Gson gson = new Gson();
				PatientHealthlogCustom bean = gson.fromJson(data.getStringExtra("list"), jsonType);
				// A newly written entry goes to the top, and a 0 flag is inserted at index 0 so
				// flags keep matching their entries.
				list.add(0, bean);
				recordidlist.add(0, 0);
				adapter = new HealthRecordLogAdapter(HealthRecordLogActivity.this, list, HealthRecordLogActivity.this, type,recordidlist);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				tips.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			break;
		// 修改或删除消息后返回
		case 2:
			if (resultCode == RESULT_OK) {
				// pos is the index sent with the edit request; adding the new bean at pos and then
				// removing pos + 1 replaces the old entry in place, leaving its flag untouched.
				int pos = data.getExtras().getInt("pos");
				Type jsonType = new TypeToken<PatientHealthlogCustom>() {
				}.getType();
				Gson gson = new Gson();
				PatientHealthlogCustom bean = gson.fromJson(data.getStringExtra("list"), jsonType);
				list.add(pos, bean);
				list.remove(pos + 1);
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// After a grant, selection mode is left and the list is reloaded from page 1 on
				// the server, whose page-1 branch also rebuilds the flags.
				normalTopBar.setSendName(R.string.setpower_some);
				chooseitem = false;
				list.clear();
				page =1;
				findToken(3, page,0, false);
			}
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the cache lookup so that the server fallback asks for the
		// same next page.
		page++;
		List<PatientHealthlogCustom> data = DBManager.getInstance().getHealthyRecordList(page);
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				boolean flag = false;
				for (int j = 0; j < list.size(); j++) {
					// Entries are merged by id: a matching id replaces the old entry at its index,
					// and an unmatched one is appended with a new 0 flag, e.g. ids [1,2] plus
					// [2,3] give [1,2',3].
					if (data.get(i) != null && list.get(j) != null && data.get(i).getId().equals(list.get(j).getId())) {
						list.remove(j);
						list.add(j, data.get(i));
						flag = true;
						break;
					}
				}
				if (!flag) {
					if (data.get(i) != null){
						list.add(data.get(i));
						recordidlist.add(0);}
				}
			}
			handler.sendEmptyMessage(1);
		} else {
			findToken(3, page,0, false);
		}
	}

	// 获取病历日志列表
	private void getHealthLog(int pageNo, String token) {
		// Any loading dialog is dismissed as soon as the request starts.
		progress.dismiss();
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("page", pageNo);
		// Ten rows per page; the branches below test the page field, which holds the same number
		// as pageNo when the call comes from findToken.
		params.put("row", 10);
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_HEALTHLOG_LIST_BY_PATIENTID, new ObjectCallBack<PatientHealthlogCustom>() {

			@Override
			public void onSuccessMsg(String msg) {

			}

			@Override
			public void onSuccess(PatientHealthlogCustom t) {
			}

			@Override
			public void onSuccess(List<PatientHealthlogCustom> data) {
				// An empty result shows the empty-state tips only on the first page; later pages
				// just report the bottom of the list.
				if (data.size() == 0) {
					if (page == 1) {
						tips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					ToastUtil.show(HealthRecordLogActivity.this, getString(R.string.isbottom));
				} else {
					tips.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					if (page == 1) {					
						// Page 1 replaces the list reference with the server result and resets
						// every flag to 0, then builds a new adapter around the new list.
						list = data;
						recordidlist.clear();
						for(int i=0;i<list.size();i++){
							recordidlist.add(0);
						}
						adapter = new HealthRecordLogAdapter(HealthRecordLogActivity.this, list, HealthRecordLogActivity.this,type==0?0:8,recordidlist);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();						
					} else {
						// Later pages merge by id the same way onLoadMore merges cached pages.
						for (int i = 0; i < data.size(); i++) {
							boolean flag = false;
							for (int j = 0; j < list.size(); j++) {
								if (data.get(i).getId().equals(list.get(j).getId())) {
									list.remove(j);
									list.add(j, data.get(i));
									flag = true;
									break;
								}
							}
							if (!flag) {
								list.add(data.get(i));
								recordidlist.add(0);
							}
						}
					}
					// Saving the received page lets the next cache lookup for it succeed without a
					// request.
					DBManager.getInstance().saveHealthyRecordList(data);
				}
				// Message 1 ends the load-more animation and refreshes the adapter.
				handler.sendEmptyMessage(1);
				progress.dismiss();
			}

			@Override
			public void onError(int code, String msg) {
				Log.d("日志错误：", msg);
				progress.dismiss();
				ToastUtil.show(HealthRecordLogActivity.this, msg);
				if (page == 1) {
					tips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Rolls the page back so the failed page is requested again on the next load-more.
				page--;
			}
		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads no data; a background thread waits three seconds and then
		// message 2 ends the refresh animation on the main thread.
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					handler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	// 获取token  type 3获取日志 4删除日志
	private void findToken(final int type, final int page, final int delposition, boolean dialog) {
		// Parameters type and page shadow the fields of the same name; delposition is only read by
		// the delete message (what 4).
		if (dialog) {
			progress.show(getString(R.string.comm_loading));
		}
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				Message msg = new Message();
				msg.what = type;
				msg.getData().putString("token", t.getToken());
				msg.getData().putInt("page", page);
				msg.getData().putInt("position", delposition);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String msg) {
				tokenError(type, msg);
			}

			@Override
			public void onError(int code, String msg) {
				tokenError(type, msg);
			}

		});
	}

	/**
	 * For a failed load (type 3) the page is rolled back and message 1 stops the load-more
	 * animation; a failed delete only shows the error.
	 */
	private void tokenError(int type, String msg) {
		progress.dismiss();
		ToastUtil.show(HealthRecordLogActivity.this, msg);
		if (type == 3) {
			page--;
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The view's tag is the entry index; the first attachment URL of that entry is played while a
	 * frame animation runs on the view.
	 */
	private void playSound(final View v) {// 播放声音
		// 播放动画
		v.setBackgroundResource(R.anim.play);
		AnimationDrawable animation = (AnimationDrawable) v.getBackground();
		animation.start();// 开始动画
		if (!TextUtils.isEmpty(list.get((Integer) v.getTag()).getList().get(0).getUrl())) {
			MediaManager.pause();
			MediaManager.playSound(list.get((Integer) v.getTag()).getList().get(0).getUrl(), new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// 播放完成后停止动画
					v.setBackgroundResource(R.drawable.y1);
					// Resetting tag to 999 marks nothing as playing, so the same entry can be
					// tapped to play again.
					tag = 999;
				}
			}, new MediaManager.OnSoundCallBack() {
				@Override
				public void onfild(View v) {
					if (v != null) {
						// 播放完成后停止动画
						v.setBackgroundResource(R.drawable.y1);
						tag = 999;
					}
				}
			}, v);
		}
	}

	/**
	 * Index of the entry whose sound is playing; 999 stands for none.
	 */
	int tag = 999;
	// 回调点击

	@Override
	public void click(final View v) {
		// Any playback is paused before handling the tap.
		MediaManager.pause();
		switch (v.getId()) {
		case R.id.iv_healthrecord_log_sound:// 语音
			if (type == 0) {
				// A tag of "error" marks an entry without playable sound; a tag equal to the
				// playing index starts nothing new.
				if (v.getTag().toString().equals("error")) {
					ToastUtil.show(HealthRecordLogActivity.this, getString(R.string.recordsound_error));
				} else if ((Integer) v.getTag() != tag) {
					tag = (Integer) v.getTag();
					playSound(v);
				}
			}
			break;
		case R.id.tv_healthrecord_log_deletebutton:// 删除按钮
			if (type == 0) {
				final Dialog mDialog = new Dialog(HealthRecordLogActivity.this, R.style.MyDialogStyle);
				View view = LayoutInflater.from(HealthRecordLogActivity.this).inflate(R.layout.act_contact_userset_setmsg, null);
				mDialog.setCanceledOnTouchOutside(true);
				TextView text = (TextView) view.findViewById(R.id.chat_msg_context);
				text.setText(getString(R.string.delete_healthrecordlog));
				Button okButton = (Button) view.findViewById(R.id.chat_msg_ok);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						progress.show(getString(R.string.comm_loading));
						// The entry index from the tapped view's tag becomes delposition, which
						// message 4 hands to delHealthRecordLog.
						findToken(4, 0, (Integer)v.getTag(), true);
						mDialog.dismiss();
					}
				});
				Button cancelButton = (Button) view.findViewById(R.id.chat_msg_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setContentView(view);
				mDialog.show();
			}
			break;
		case R.id.rl_healthrecord_log_videoview:// 编辑视频
		case R.id.rl_healthrecordlog_downview:// 编辑图片
		case R.id.tv_healthrecord_log_context:// 编辑
			if (type == 0) {
				Type jsonType = new TypeToken<PatientHealthlogCustom>() {
				}.getType();
				Gson gson = new Gson();
				// Editing sends the entry as JSON plus its index as pos, which onActivityResult
				// case 2 uses to put the edited entry back.
				String json = gson.toJson(list.get((Integer) v.getTag()), jsonType);
				startActivityForResult(new Intent(HealthRecordLogActivity.this, HealthRecordLogUpdateActivity.class).putExtra("list", json)
						.putExtra("pos", (Integer) v.getTag()), 2);
			}
			break;
		default:
			break;
		}
	}

	// 删除病历日志
	protected void delHealthRecordLog(final int position, String token) {
		// 请求参数
		RequestParams params = new RequestParams();
		// position is the index taken when delete was confirmed; the server request uses that
		// entry's id.
		params.put("id", list.get(position).getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_PATIENTHEALTHLOG_BY_ID, new ObjectCallBack<TopicCustom>() {
			@Override
			public void onSuccessMsg(String msg) {

			}

			@Override
			public void onSuccess(TopicCustom t) {
				// On success the entry is removed from the cache, the list and the flags together,
				// keeping the three aligned.
				DBManager.getInstance().deleteHealthyRecord(list.get(position).getId());
				list.remove(position);
				recordidlist.remove(position);
				adapter.notifyDataSetChanged();
				progress.dismiss();
				ToastUtil.show(HealthRecordLogActivity.this, getString(R.string.comm_del_success));
				if (list.size() == 0) {
					tips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(List<TopicCustom> data) {

			}

			@Override
			public void onError(int code, String msg) {
				Log.d("删除日志错误：", msg);
				progress.dismiss();
				ToastUtil.show(HealthRecordLogActivity.this, msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter positions are shifted by one: position 0 is ignored and entry i sits at position
		// i + 1, while positions beyond the list size are ignored too.
		if(position ==0 || position >list.size()){
			return;
		}
		MediaManager.pause();
		Type jsonType;
		Gson gson;
		String json;
		if (type == 0) {//自己查看的日志可以编辑
			jsonType = new TypeToken<PatientHealthlogCustom>() {
			}.getType();
			gson = new Gson();
			json = gson.toJson(list.get(position-1), jsonType);
			startActivityForResult(new Intent(HealthRecordLogActivity.this, HealthRecordLogUpdateActivity.class).putExtra("list", json)
					.putExtra("pos", position-1), 2);
		}else{//别人可见的日志只能查看
			if(chooseitem){
				// In selection mode a tap flips the entry's flag between 0 and 1, which getRecord
				// later reads.
				if(recordidlist.get(position-1) == 0){
					recordidlist.set(position-1, 1);
					adapter.notifyDataSetChanged();
				}else{
					recordidlist.set(position-1, 0);
					adapter.notifyDataSetChanged();
				}
			}else{
				// Outside selection mode a tap grants just this entry: with a userid as a
				// one-entry JSON list, otherwise by passing only the entry id with type 4.
				if(!TextUtils.isEmpty(userid)){//按条授权加判断
					recordList.clear();
					recordList.add(list.get(position-1));
					jsonType = new TypeToken<List<PatientHealthlogCustom>>() {}.getType();
					gson = new Gson();
					json = gson.toJson(recordList, jsonType);
				startActivityForResult(new Intent(this, AppointmentEmpowerSet.class).putExtra("type", 2)
						.putExtra("list", json).putExtra("userid", userid).putExtra("appointment", "1"), 3);
				}else{
				startActivityForResult(new Intent(this, EmPowerSetActivity.class).putExtra("objid", list.get(position -1).getId()).putExtra("type", 4), 3);
			}
			}
		}
	}

}
