/*
 * Lists the doctor's appointments with status 1 and offers a button to create a network schedule.
 * With a network, the stored token is looked up asynchronously and passed through a Handler as
 * message 1 to getAdata. getAdata requests page 1 filtered by doctor id and status and puts a
 * non-empty result into MyPatientAdapter. The send button checks getCurrentUserIds: "1" opens the
 * schedule editor for today, any other non-empty value shows a dialog that can lead to
 * identification, and an empty value does nothing.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.MyPatientAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 网络排班，列表
 * 
 */
public class Me_MyPurseNetScheduleListActivity extends BaseActivity {

	private NormalTopBar normalbar;
	/**
	 * Initial empty list handed to the adapter; a successful non-empty load replaces this
	 * reference.
	 */
	private List<DocAppointmentCustom> customList = new ArrayList<DocAppointmentCustom>();
	private ListView list_patients;
	private MyPatientAdapter adapter;

	private ProgressDialogUtils progressDialogUtils;
	private RelativeLayout img_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_all_patients);
		progressDialogUtils = new ProgressDialogUtils(this);
		initView();
		initEvent();

		// Without a network only a toast is shown; no request is made and the views stay as the
		// layout defines them.
		if (NetUtils.hasNetwork(this)) {
			findToken();
		} else {
			ToastUtil.show(this, R.string.net_connect_error);
		}
	}

	private void findToken() {
		// 查找本地存的的Token
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo value) {
				// The loading dialog only appears once a token is found; token lookup errors show
				// nothing and start no request.
				progressDialogUtils.show(R.string.comm_loading);
				Message message = new Message();
				message.what = 1;
				// The token is handed over as message what=1 under the key "token", so getAdata
				// runs on the thread that created the Handler.
				message.getData().putString("token", value.getToken());
				handler.sendMessage(message);
			}

			@Override
			public void onError(int error, String errorMsg) {
			}

			@Override
			public void onError(String errorMsg) {
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what=1 triggers a load; any other message is ignored.
			switch (msg.what) {
			case 1:

				String token = msg.getData().getString("token");
				getAdata(token);
				break;

			default:
				break;
			}
		}

	};

	// 获取数据
	private void getAdata(String token) {
		// The request is fixed to status 1 and page 1 for the current user's id as doctorid;
		// RequestParams.put stores the int values as request parameters.
		RequestParams params = new RequestParams();
		// userid获取本地持久化
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("status", 1);
		params.put("page", 1);
		params.put("token", token);
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getList(params, UrlManager.FIND_APPOINTMENT_BY_DOCTORID_AND_STATUS,
				new ObjectCallBack<DocAppointmentCustom>() {

					// 返回单个对象信息
					@Override
					public void onSuccess(DocAppointmentCustom t) {
						progressDialogUtils.dismiss();
					}

					// 返回列表信息
					@Override
					public void onSuccess(List<DocAppointmentCustom> list) {
						// A null or empty list hides the list and shows the empty view; a
						// non-empty list replaces the adapter's data and redraws it.
						if (list != null && list.size() > 0) {
							customList = list;
							adapter.setCustomList(customList);
							adapter.notifyDataSetChanged();
						} else {
							img_null.setVisibility(View.VISIBLE);
							list_patients.setVisibility(View.GONE);
						}

						// The dialog is dismissed after the views are updated, on both the empty
						// and the non-empty path.
						progressDialogUtils.dismiss();
					}

					// 返回提示信息
					@Override
					public void onSuccessMsg(String msg) {
						progressDialogUtils.dismiss();
					}

					@Override
					public void onError(int code, String errorMsg) {
						progressDialogUtils.dismiss();

					}

				});
	}

	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.normalbar);
		normalbar.setTile(R.string.fra_me_mydoctor_list);
		normalbar.setSendVisibility(true);
		normalbar.setSendName(R.string.me_collect_creat_video);
		list_patients = (ListView) findViewById(R.id.list_patients);
		adapter = new MyPatientAdapter(Me_MyPurseNetScheduleListActivity.this, customList);
		list_patients.setAdapter(adapter);
		img_null = (RelativeLayout) findViewById(R.id.img_null);

	}

	private void initEvent() {
		normalbar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		normalbar.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty getCurrentUserIds value skips both branches, so the click has no
				// effect.
				if (!TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUserIds())) {

					if (!HtkHelper.getInstance().getCurrentUserIds().equals("1")) {

						// Any non-empty value other than "1" only prompts; the schedule editor is
						// not opened from this branch.
						DialogUtils.showDialog(Me_MyPurseNetScheduleListActivity.this, R.string.prompt,
								R.string.me_netschedule_identification_tips,
								getResources().getString(R.string.fra_goto_identication), false,
								new ValueCallBack<Boolean>() {

									@Override
									public void onSuccess(Boolean boolClick) {
										// Only a true result from the dialog, the confirm choice,
										// opens the identification screen; false does nothing.
										if (boolClick) {
											startActivity(new Intent(
													Me_MyPurseNetScheduleListActivity.this,
													Me_details_doctorIdentificationActivity.class));
										}

									}

									@Override
									public void onError(int errorNo, String errorMsg) {
									}

									@Override
									public void onError(String errorMsg) {

									}
								});

					} else {
						// 日期
						String nowdate = DateUtils.dateFormat(new Date(), "yyyy-MM-dd");
						// Today's date, formatted as yyyy-MM-dd, is converted by
						// stringToDateString with a null second argument and passed to the
						// schedule editor as the "visitdate" extra.
						Intent localIntent = new Intent(Me_MyPurseNetScheduleListActivity.this,
								Me_VisitScheduleEditActivity.class).putExtra("visitdate",
										DateUtils.stringToDateString(nowdate, null));
						startActivity(localIntent);
					}

				}

			}
		});

	}

}
