/*
 * Shows one of three lists, chosen by the "type" extra: the schools of a province (1), the cities
 * of a province for a desired work place (2), or the user's education history (3). Every server
 * call first fetches a token through findToken. findToken posts a Message whose what code picks
 * the request in handler: 0 is education, 1 is cities, 2 is schools and 3 is delete. The field
 * type must be read before initEvent and stay unchanged, because onCreate, initEvent, onItemClick
 * and onItemLongClick all branch on it. Picks go back to the caller through setResult, while
 * edited and added education entries come back through onActivityResult as Gson JSON.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.EducationAdapter;
import com.seldeto.medicalcare.adapter.Me_Details_JobSetAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.ResSchoolCustom;
import com.seldeto.medicalcare.domain.SysCityCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:获取城市列表，学校列表，教育经历列表
 */
public class Me_Details_SchoolActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ProgressDialogUtils progress;
	private NormalTopBar normalTopBar;
	/**
	 * Read only in mode 2 and forwarded unchanged to All_ListViewActivity, so the caller can tell
	 * which address field the result belongs to.
	 */
	int address;// 表明是哪个列表的地址跳转用于返回时识别是那个地址
	private Me_Details_JobSetAdapter cateAdapter;
	private EducationAdapter eduadapter;// 适配器
	private ListView listView;
	/**
	 * Mode taken from the "type" extra: 1 school, 2 city, 3 education. It is set once in onCreate.
	 */
	int type;
	private List<ResSchoolCustom> list = new ArrayList<ResSchoolCustom>();// 学校的集合
	private List<SysCityCustom> Citylist = new ArrayList<SysCityCustom>();// 城市的集合
	/**
	 * The same list object is handed to eduadapter, so index edits here followed by
	 * notifyDataSetChanged update the rows directly. The whole list is replaced when cached or
	 * server data arrives.
	 */
	private List<UserEducationExperienceCustom> educationlist = new ArrayList<UserEducationExperienceCustom>();
	/**
	 * place is the growing address text and place1 is the value received from the caller.
	 * provinceid filters both the city and the school requests.
	 */
	private String place, place1, provinceid;// place记录当先的位置
	private RelativeLayout appointment_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_health_listview);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_listview);
		// Must run before initEvent, which adds the "add" button only when type is 3.
		type = getIntent().getExtras().getInt("type");
		initEvent();
		initView();

		switch (type) {
		case 1:// 个人的学校列表
			normalTopBar.setTile(R.string.fra_me_details_school);
			provinceid = getIntent().getStringExtra("Provinceid");// 接收省的id
			if (NetUtils.hasNetwork(this)) {
				progress.show(getString(R.string.comm_loading));
				// The token reply reaches getSchoolList through handler code 2; the position 0 is
				// not used by that code.
				findToken(2, 0);
			} else {
				ToastUtil.show(Me_Details_SchoolActivity.this, getString(R.string.comm_no_netconnect));
			}
			break;
		case 2:// 个人的期望工作地点
			address = getIntent().getExtras().getInt("address");
			normalTopBar.setTile(R.string.fra_me_job_city);
			provinceid = getIntent().getStringExtra("Provinceid");// 接收省的id
			place = getIntent().getStringExtra("place");// 接收地址，在此基础上累加
			// Kept so onResume can undo the city names that onItemClick appends when the user
			// comes back from the next screen.
			place1 = place;
			if (NetUtils.hasNetwork(this)) {
				progress.show(getString(R.string.comm_loading));
				findToken(1, 0);
			} else {
				ToastUtil.show(Me_Details_SchoolActivity.this, getString(R.string.comm_no_netconnect));
			}
			break;

		case 3:// 个人教育经历列表
			normalTopBar.setTile(R.string.chat_msg_education);
			if (NetUtils.hasNetwork(this)) {
				progress.show(getString(R.string.comm_loading));
				educationlist = DBManager.getInstance().getEducationList();
				// Cached rows are shown at once, and findToken(0, 0) runs in both branches so
				// showEducation then refreshes from the server. With an empty cache, no adapter
				// exists until the server reply or an addition creates one.
				if (educationlist.size() == 0) {
					findToken(0, 0);
				} else {
					eduadapter = new EducationAdapter(
							Me_Details_SchoolActivity.this, educationlist);
					listView.setAdapter(eduadapter);
					eduadapter.notifyDataSetChanged();
					findToken(0, 0);
				}
			} else {
				ToastUtil.show(Me_Details_SchoolActivity.this, getString(R.string.comm_no_netconnect));
			}
			break;
		}

	}

	/**
	 * 组件的初始化
	 */
	private void initView() {
		progress = new ProgressDialogUtils(Me_Details_SchoolActivity.this);
		listView = (ListView) this.findViewById(R.id.me_info_set_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);
	}
	
	@Override
	protected void onResume() {
		// Restores the caller's address so a second city pick does not build on the first. With
		// place "A", picking "B" sends "AB"; backing out and picking "C" sends "AC" instead of
		// "ABC".
		place = place1;
		super.onResume();
	}

	/**
	 * 获取用户教育经历数据
	 */
	private void showEducation(final String token) {
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_EDUCATION_EXPERIENCE_BY_USERID,
				new ObjectCallBack<UserEducationExperienceCustom>() {

					@Override
					public void onSuccessMsg(String result) {
					}

					@Override
					public void onSuccess(UserEducationExperienceCustom eduobject) {
					}

					@Override
					public void onSuccess(List<UserEducationExperienceCustom> list) {
						// A non-empty reply replaces both the list and the adapter and overwrites
						// the local cache. A null or empty reply shows the empty tip instead, even
						// if cached rows were on screen.
						if (null != list && list.size() > 0) {
							educationlist = list;
							eduadapter = new EducationAdapter(
									Me_Details_SchoolActivity.this,
									educationlist);
							listView.setAdapter(eduadapter);
							eduadapter.notifyDataSetChanged();
							DBManager.getInstance().saveEducationList(list);
							appointment_tips.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						progress.dismiss();
					}

					// A failed fetch shows the empty tip and hides the list.
					@Override
					public void onError(int code, String reason) {
						Log.d("获取市列表错误：", reason);
						ToastUtil.show(Me_Details_SchoolActivity.this, reason);
						progress.dismiss();
						appointment_tips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 根据省的id获取地市信息
	 */
	private void getCityInfo(final String token) {
		RequestParams params = new RequestParams();
		params.put("provinceid", provinceid);
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_CITY_BY_PROVINCEID,
				new ObjectCallBack<SysCityCustom>() {

					@Override
					public void onSuccessMsg(String result) {
					}

					@Override
					public void onSuccess(SysCityCustom object) {
					}

					@Override
					public void onSuccess(List<SysCityCustom> syscitylist) {
						// Only null is rejected here, so an empty city list still installs an
						// empty adapter and the empty tip is never shown.
						if (null != syscitylist) {
							Citylist = syscitylist;
							cateAdapter = new Me_Details_JobSetAdapter(
									Me_Details_SchoolActivity.this, null, 4,
									null, null, Citylist, null, null, null);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();

						}
						progress.dismiss();
					}

					@Override
					public void onError(int code, String reason) {
						// City errors are only logged; no toast appears and the list keeps
						// whatever it showed.
						Log.d("获取市列表错误：", reason);
						progress.dismiss();
					}
				});
	}

	/**
	 * 根据省的id获取学校
	 */
	private void getSchoolList(final String token) {
		RequestParams params = new RequestParams();
		params.put("provinceid", provinceid);
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_SCHOOLCUSTOM_LIST_BY_PROVINCEID,
				new ObjectCallBack<ResSchoolCustom>() {
					@Override
					public void onSuccessMsg(String result) {
					}

					@Override
					public void onSuccess(ResSchoolCustom object) {
					}

					@Override
					public void onSuccess(List<ResSchoolCustom> list) {
						// A null or empty school list hides the list and shows the tip view; both
						// outcomes close the progress dialog.
						if (null != list && list.size() > 0) {
							appointment_tips.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							Me_Details_SchoolActivity.this.list = list;
							cateAdapter = new Me_Details_JobSetAdapter(
									Me_Details_SchoolActivity.this, null, 6,
									null, null, null,
									null, Me_Details_SchoolActivity.this.list, null);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();
						} else {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						progress.dismiss();
					}

					@Override
					public void onError(int code, String reason) {
						Log.d("获取学校列表错误：", reason);
						progress.dismiss();
						ToastUtil.show(Me_Details_SchoolActivity.this, reason);
						appointment_tips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				});
	}

	private void initEvent() {

		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the education mode gets the "add" button. The add screen's answer comes back with
		// request code 3.
		if (type == 3) {
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.comm_toadd);
			normalTopBar.setOnSendListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(
							new Intent(Me_Details_SchoolActivity.this,
									Me_Details_AddEducationActivity.class)
									.putExtra("type", 1), 3);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (type) {
		case 1:// 个人的学校信息
			Intent intent = new Intent();
			// Returns the tapped school's name and id to the caller and closes this screen.
			intent.putExtra("schoolname", list.get(position).getName());
			intent.putExtra("schoolid", list.get(position).getId());
			setResult(RESULT_OK, intent);
			finish();
			break;

		case 2:// 个人的期望工作地址
			// Appends the city name to the address, then opens the next picker with request code
			// 1. That picker's result is relayed in onActivityResult.
			place = place + Citylist.get(position).getName();
			this.startActivityForResult(new Intent(this,
					All_ListViewActivity.class).putExtra("place", place)
					.putExtra("cityid", Citylist.get(position).getId())
					.putExtra("type", 5).putExtra("address", address)
					.putExtra("provinceid", provinceid), 1);

			break;
		 case 3:// 个人教育经历修改
			 // The entry goes out as JSON together with its index and request code 2. This lets
			 // the edit screen's answer replace or remove the row at that same index.
			 Type listType = new TypeToken<UserEducationExperienceCustom>(){}.getType();
			 String jsonStr = new Gson().toJson(educationlist.get(position),listType);
			 startActivityForResult(new Intent(Me_Details_SchoolActivity.this, Me_Details_AddEducationActivity.class)
			 .putExtra("list", jsonStr).putExtra("type", 2).putExtra("position", position), 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Copies all extras of the child result and puts the three keys again. It then
				// finishes, so the pick reaches this screen's caller in one step.
				Intent intent = new Intent(data);
				intent.putExtra("hospitalid", data.getStringExtra("hospitalid"));
				intent.putExtra("hospitalname",
						data.getStringExtra("hospitalname"));
				intent.putExtra("place", data.getStringExtra("place"));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				 // A returned type 1 means the entry was edited. Inserting at position and
				 // removing position + 1 swaps the new object in: with position 1, [a,b,c] becomes
				 // [a,b',b,c] and then [a,b',c]. Any other type means the entry was deleted at
				 // that index.
				 int position = data.getExtras().getInt("position");
				 if (data.getExtras().getInt("type") == 1) {
				 Type listType = new TypeToken<UserEducationExperienceCustom>(){}.getType();
				 UserEducationExperienceCustom list = new Gson().fromJson(data.getStringExtra("list"), listType);
				 educationlist.add(position, list);
				 educationlist.remove(position + 1);
				 }else{
				 educationlist.remove(position);
				 }
				eduadapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// A new entry from the add screen is appended at the end of the list.
				appointment_tips.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				Type listType = new TypeToken<UserEducationExperienceCustom>(){}.getType();
				UserEducationExperienceCustom list = new Gson().fromJson(data.getStringExtra("list"), listType);
				educationlist.add(list);
				// A size of 1 means the list was empty before, when no adapter may have been set,
				// so one is created and attached. Otherwise the existing adapter is refreshed.
				if (educationlist.size() == 1) {
					eduadapter = new EducationAdapter(Me_Details_SchoolActivity.this, educationlist);
					listView.setAdapter(eduadapter);
					eduadapter.notifyDataSetChanged();
				} else {
					if (eduadapter != null) {
						eduadapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only education entries (type 3) can be deleted; school and city rows have none.
		if (type != 3) {
			return false;
		}
		// The confirm button fetches a token with code 3 and the pressed position, which leads to
		// delEducation. Cancel, or a touch outside, only closes the dialog.
		final Dialog dialog = new Dialog(Me_Details_SchoolActivity.this, R.style.MyDialogStyle);
		View dialogView = LayoutInflater.from(Me_Details_SchoolActivity.this).inflate(R.layout.act_contact_userset_setmsg, null);
		dialog.setCanceledOnTouchOutside(true);
		TextView chat_msg_context = (TextView) dialogView.findViewById(R.id.chat_msg_context);
		chat_msg_context.setText(getString(R.string.chat_msg_deleteeducation));
		((Button) dialogView.findViewById(R.id.chat_msg_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.show(getString(R.string.comm_loading));
				findToken(3, position);
				dialog.dismiss();
			}
		});
		((Button) dialogView.findViewById(R.id.chat_msg_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		dialog.show();
		// Returning true consumes the long press, so onItemClick does not also open the edit
		// screen.
		return true;
	}

	/**
	 * 删除个人教育经历
	 * 
	 * @param position
	 */
	private void delEducation(final int position, final String token) {
		RequestParams params = new RequestParams();
		// position is the one captured at long-press time. The list must not be reordered before
		// the reply arrives, because the success path reads the same index again.
		params.put("id", educationlist.get(position).getId());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_EDUCATION_EXPERIENCE,
				new ObjectCallBack<UserEducationExperienceCustom>() {

					@Override
					public void onSuccessMsg(String result) {
						Log.d("上传成功信息：", result);
					}

					@Override
					public void onSuccess(UserEducationExperienceCustom educationobject) {
						
						// Removes the entry from the local cache by id before removing the row,
						// and shows the empty tip once no entries remain.
						DBManager.getInstance().deleteEducation(educationlist.get(position).getId());
						
						progress.dismiss();
						ToastUtil.show(Me_Details_SchoolActivity.this, Me_Details_SchoolActivity.this.getString(R.string.comm_del_success));
						
						educationlist.remove(position);
						eduadapter.notifyDataSetChanged();
						if (educationlist.size() == 0) {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(List<UserEducationExperienceCustom> list) {
					}

					@Override
					public void onError(int code, String reason) {
						Log.d("删除教育经历错误信息：", reason);
						ToastUtil.show(Me_Details_SchoolActivity.this, reason);
						progress.dismiss();
					}
				});
	}
	
	/**
	 * Asks AsyncAccount for a token and hands it to handler, with optType as msg.what and the
	 * token and position as data extras. Both error overloads dismiss the progress dialog and show
	 * the reason.
	 */
	private void findToken(final int optType, final int position){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onError(String reason) {
				progress.dismiss();
				ToastUtil.show(Me_Details_SchoolActivity.this, reason);
			}
			
			@Override
			public void onSuccess(TokenInfo value) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", value.getToken());
				msg.getData().putInt("position", position);
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(int code, String reason) {
				progress.dismiss();
				ToastUtil.show(Me_Details_SchoolActivity.this, reason);
			}
		});
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs there and the request methods it
	 * calls may touch views. Codes outside 0 to 3 are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				showEducation(msg.getData().getString("token"));
				break;
			case 1:
				getCityInfo(msg.getData().getString("token"));
				break;
			case 2:
				getSchoolList(msg.getData().getString("token"));
				break;
			case 3:
				delEducation(msg.getData().getInt("position"), msg.getData().getString("token"));
				break;
			}
		}
	};
	
}
