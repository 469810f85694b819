/*
 * Lets the user pick a hospital in the area given by the "areaid" intent extra, then returns the
 * choice to the caller. Each load first fetches a token through AsyncAccount.findToken. The token
 * callback posts a message to mHandler, whose case 0 calls getHospitalList with that token and a
 * query type: 0 queries by area only, 1 also filters by the text in the search box. A non-empty
 * result replaces hospitalList and rebinds the list, while an empty one shows the tips view
 * instead. Tapping a row sends that hospital's id, name and address back with RESULT_OK and
 * finishes.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_Details_JobSetAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.SysHospitalCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         修改个人资料-选择医院界面
 */
public class Me_details_hospitalSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private NormalTopBar normalTopBar;
	private String areaid;// 地区id
	/**
	 * Replaced as a whole by each non-empty server result. onItemClick indexes into it by row
	 * position, so it must stay the list the adapter was built on.
	 */
	private List<SysHospitalCustom> hospitalList = new ArrayList<SysHospitalCustom>();// 医院集合
	private ListView listView;
	private EditText edit;
	private Me_Details_JobSetAdapter cateAdapter;
	private ProgressDialogUtils progress;
	private ImageView searchIcon;
	private RelativeLayout appointment_tips;
	// 网络线程处理类
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled, and both findToken calls in this class pass 0 as optType.
			switch (msg.what) {
			// 根据token 获取医院列表
			case 0:
				getHospitalList(msg.getData().getInt("type"), msg.getData()
						.getString("token"));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details_msg_hospital);
		areaid = getIntent().getStringExtra("areaid");
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_msg_hospital);
		normalTopBar.setTile(R.string.fra_me_job_hospital);
		initEvent();
		initView();
		// The first load is an area-only query (type 0). initView has already shown the progress
		// dialog, which the list callback dismisses.
		findToken(0, 0);
	}

	/**
	 * 
	 * @param type
	 *            0 按地区 1 按名称查询
	 */
	private void getHospitalList(int type, String token) {
		RequestParams param = new RequestParams();
		param.put("areaid", areaid);
		// Type 1 adds the current search text as a name filter; any other type, including 0, sends
		// the area alone.
		if (type == 1) {
			param.put("name", edit.getText().toString());
		}
		param.put("token", token);
		new GetDataFromServer().getList(param,
				UrlManager.FIND_HOSPITAL_LIST_BYAREAID,
				new ObjectCallBack<SysHospitalCustom>() {

					@Override
					public void onSuccess(List<SysHospitalCustom> t) {
						// A null or empty result keeps the previous hospitalList but hides the
						// list behind the tips view.
						if (t != null && t.size() != 0) {
							appointment_tips.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							hospitalList = t;
							// A fresh adapter is built on each new list rather than refilling the
							// old one.
							cateAdapter = new Me_Details_JobSetAdapter(
									Me_details_hospitalSearchActivity.this,
									null, 2, hospitalList, null, null, null,
									null, null);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();

						} else {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						// Dismissed on both branches so the dialog shown by initView or onClick
						// always closes.
						progress.dismiss();
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取医院错误：", strMsg);
						progress.dismiss();
						if (hospitalList == null) {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					// This screen handles only the list result; the single-object and message
					// callbacks do nothing.
					@Override
					public void onSuccess(SysHospitalCustom t) {

					}

					@Override
					public void onSuccessMsg(String pObJ) {

					}
				});

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.me_details_hospital_listview);
		listView.setOnItemClickListener(this);
		progress = new ProgressDialogUtils(Me_details_hospitalSearchActivity.this);
		progress.show(getString(R.string.comm_loading));
		edit = (EditText) findViewById(R.id.me_details_hospital_editor);
		searchIcon = (ImageView) findViewById(R.id.me_details_hospital_img);
		searchIcon.setOnClickListener(this);
		appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position maps straight into hospitalList because the current adapter was built on that
		// same list.
		intent.putExtra("hospitalid", hospitalList.get(position).getId());
		intent.putExtra("hospitalname", hospitalList.get(position).getName());
		intent.putExtra("place", hospitalList.get(position).getAddress());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search icon reruns the query as type 1, so the name typed into edit is sent together
		// with areaid.
		case R.id.me_details_hospital_img:
			progress.show(getString(R.string.comm_loading));
			findToken(0, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取token后将token和查询类型发送给mHandler
	 */
	private void findToken(final int optType, final int type) {
		// 请求网络 获取token
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo token) {
				// The token and type travel in the message Bundle, and mHandler routes by
				// msg.what. optType must therefore be a case that handleMessage handles.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", token.getToken());
				msg.getData().putInt("type", type);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorNo, String message) {
				// On either token failure the dialog closes and the message is shown; no list
				// request is made.
				progress.dismiss();
				ToastUtil.show(Me_details_hospitalSearchActivity.this, message);
			}

			@Override
			public void onError(String message) {
				progress.dismiss();
				ToastUtil.show(Me_details_hospitalSearchActivity.this, message);
			}
		});
	}

}
