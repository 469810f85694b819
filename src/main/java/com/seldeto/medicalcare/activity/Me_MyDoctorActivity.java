/*
 * Shows the signed-in agent's doctors as a list, with a header count and a separate "unread"
 * counter with an avatar icon. Each resume with network asks AsyncAccount for a token, and the
 * token callback posts a what-0 message to mHandler. The handler runs getDoctorList, whose success
 * handler chains getAllUnReadDoctor with the same token. Both requests hit the same endpoint with
 * the agent id, but the second adds an ispass filter. Tapping a row serializes that DoctorCustom
 * to JSON and opens the booking screen with it.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_MyDoctorAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生
 */
public class Me_MyDoctorActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private NormalTopBar normalTopBar;
	private ProgressDialogUtils progress;
	private ImageView icon;
	private TextView unread_doctornums,down_textview;
	/**
	 * tips is the empty-state view; it is shown when the list is empty and also when either
	 * request fails.
	 */
	private RelativeLayout tips,identification_doctor;
	private ListView listView;
	private Me_MyDoctorAdapter adapter;
	/**
	 * Starts empty and is replaced wholesale by each successful load; onItemClick indexes into it,
	 * so it must be the same list the adapter shows.
	 */
	private List<DoctorCustom> list = new ArrayList<DoctorCustom>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_mydoctor);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_mydoctor);
		normalTopBar.setTile(R.string.me_mydoctor);
		initEvent();
		initView();
	}

	private void initView() {
		tips = (RelativeLayout) findViewById(R.id.appointment_tips);
		progress = new ProgressDialogUtils(this);
		identification_doctor = (RelativeLayout) findViewById(R.id.act_me_is_identification);
		identification_doctor.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.act_me_identification_listview);
		listView.setOnItemClickListener(this);
		down_textview = (TextView) findViewById(R.id.act_me_is_identification_people_num);
		unread_doctornums = (TextView) findViewById(R.id.unread_doctornums);
		icon = (ImageView) findViewById(R.id.iv_unread_doctor_icon);
	}

	/**
	 * Reloads on every resume, not only on creation, so coming back from a pushed screen refetches
	 * both lists; without network only a toast appears and the previous rows stay.
	 */
	@Override
	protected void onResume() {
		if(NetUtils.hasNetwork(Me_MyDoctorActivity.this)){
			findToken(0);
		}else{
			ToastUtil.show(Me_MyDoctorActivity.this,
					getString(R.string.comm_no_netconnect));
		}
		super.onResume();
	};
	private void getUnReadDoctor() {
		int count = DBManager.getInstance().getIdentificationDoctorCount();
		unread_doctornums.setText(String.valueOf(count));
		if (count == 0) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			String	iconurl=DBManager.getInstance().getIdentificationDoctorIcon();
			if(!TextUtils.isEmpty(iconurl)){
			ImageLoader.getInstance().displayImage(iconurl, icon);
			}else{
				icon.setBackgroundResource(R.drawable.doctor);
			}
		}
	}

	/**
	 * Created during construction on the main thread, so token results posted here start
	 * getDoctorList from that thread; findToken(0) is the only sender, hence the single case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDoctorList(msg.getData().getString("token"));
				break;

			default:
				break;
			}
		};
	};
	/**
	 * 查询个人的已经认证的医生
	 */
	private void getDoctorList(final String token) {
		// Closed in both callbacks below, and again in getAllUnReadDoctor's callbacks.
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("agentid",HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		// No ispass parameter is sent here, unlike getAllUnReadDoctor.
		new GetDataFromServer().getList(params,
				UrlManager.FIND_DOCTOR_CUSTOM_LIST_BY_AGENTID_AND_ISPASS,
				new ObjectCallBack<DoctorCustom>() {
					@Override
					public void onSuccess(List<DoctorCustom> Data) {
						// The adapter gets this same reference, so adapter row positions and list
						// indexes stay aligned for onItemClick.
						list = Data;
						adapter = new Me_MyDoctorAdapter(Me_MyDoctorActivity.this, 0,
								list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// For example, 4 returned doctors give the title string followed by "(4)".
						down_textview.setText(getString(R.string.fra_me_doctor_get_title)+"("+list.size()+")");
						progress.dismiss();
						if(list.size()==0){
							tips.setVisibility(View.VISIBLE);
						}else {
							tips.setVisibility(View.GONE);
						}
						// Chained here so the unread query reuses the token and runs only after
						// the main list loads; if the main list fails, the unread counter is not
						// refreshed.
						getAllUnReadDoctor(token);
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取已经认证医生错误：", msg);
						progress.dismiss();
						tips.setVisibility(View.VISIBLE);
					}
					@Override
					public void onSuccess(DoctorCustom Data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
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

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.act_me_is_identification) {
			startActivity(new Intent(this, Me_MyDoctorIdentficationActivity.class));
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Me_MyDoctorBespokeActivity parses the "list" extra back with the same DoctorCustom
		// TypeToken, so both sides must agree on the type.
		Type type = new TypeToken<DoctorCustom>() {
		}.getType();
		String doctorCustom = new Gson().toJson(list.get(position), type);
		startActivity(new Intent(Me_MyDoctorActivity.this,
				Me_MyDoctorBespokeActivity.class).putExtra("list",
				doctorCustom));
	}
	/**
	 * Both error callbacks are empty, so a token failure shows nothing and leaves the screen as
	 * last drawn.
	 */
	private void findToken(final int optType) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onSuccess(TokenInfo value) {
				// Message.getData() creates the Bundle on first use, so putString works on a fresh
				// Message.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", value.getToken());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int error, String msg) {
			}
		});
	}
	/**
	 * Queries the same endpoint with ispass 3; the result size becomes the counter and the first
	 * entry's avatar the icon. For example, 2 results set the text to "2" and load Data.get(0)'s
	 * avatar.
	 */
	public void getAllUnReadDoctor(final String token) {
		RequestParams params = new RequestParams();
		params.put("agentid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("ispass", 3);
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_DOCTOR_CUSTOM_LIST_BY_AGENTID_AND_ISPASS,
				new ObjectCallBack<DoctorCustom>() {
					@Override
					public void onSuccess(List<DoctorCustom> Data) {
						// 取消提示窗
						progress.dismiss();
						// A null or empty result resets the counter to "0" and hides the icon.
						if (Data != null&&Data.size()>0) {
							unread_doctornums.setText(String.valueOf(Data.size()));
							icon.setVisibility(View.VISIBLE);
							String iconurl=	Data.get(0).getAvatar();
							if(!TextUtils.isEmpty(iconurl)){
								ImageLoader.getInstance().displayImage(iconurl, icon);
							}else{
								// Without an avatar URL the default doctor drawable is shown
								// instead.
								icon.setBackgroundResource(R.drawable.doctor);
							}
						} else {
							unread_doctornums.setText(String.valueOf(0));
							icon.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取已经认证医生错误：", msg);
						progress.dismiss();
						tips.setVisibility(View.VISIBLE);
					}
					@Override
					public void onSuccess(DoctorCustom Data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}
}
