/*
 * Shows the doctor-identification screen as one of two fragments, chosen by the user's
 * identification state. When HtkHelper already holds that state, "0" picks
 * Me_DoctorIndenticationFra and any other value picks Me_DoctorIndenticationPassFra. When it is
 * empty, a token is fetched and the state is asked from the server by doctor id; ispass 0 picks
 * the first fragment and 1 to 3 the second. After a fragment is committed, a background thread
 * polls its isGetfragment() and then signals handler to hide this activity's top bar.
 */
package com.seldeto.medicalcare.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.fragment.Me_DoctorIndenticationFra;
import com.seldeto.medicalcare.fragment.Me_DoctorIndenticationPassFra;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Me_details_doctorIdentificationActivity extends BaseActivity {
	private NormalTopBar normalTopBar;
	Me_DoctorIndenticationPassFra indenticationPassFra;
	private Me_DoctorIndenticationFra indenticationFra;
	private ProgressDialogUtils progress;
	/**
	 * Failure view, shown when the server query for the state fails and hidden once it succeeds.
	 */
	private RelativeLayout me_details_identi_lose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details_identification);
		//我的-医生身份认证页面
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_me_doctor);
		normalTopBar.setTile(R.string.fra_me_doctor_btn);
		normalTopBar.setOnBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progress=new ProgressDialogUtils(this);
		me_details_identi_lose=(RelativeLayout) findViewById(R.id.me_details_identi_lose);
		// This branch never shows progress; the dialog is shown only by findToken.
		if (!TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUserIds())) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (HtkHelper.getInstance().getCurrentUserIds().equals("0")) {
				indenticationFra = new Me_DoctorIndenticationFra();
				transaction.replace(R.id.me_details_identi_view, indenticationFra);
				transaction.addToBackStack(null);
				transaction.commit();
				// Polls until the fragment reports isGetfragment(), then sends message 1 so that
				// handler hides the top bar on its own thread.
				new Thread(){
					public void run() {
						while(true){
							if (indenticationFra.isGetfragment()) {
								handler.sendEmptyMessage(1);
								break;
							}
						}
					}
				}.start();
			}else {
				indenticationPassFra=new Me_DoctorIndenticationPassFra();
				transaction.replace(R.id.me_details_identi_view, indenticationPassFra);
				transaction.addToBackStack(null);
				transaction.commit();
				new Thread(){
					public void run() {
						while(true){
							if (indenticationPassFra.isGetfragment()) {
								handler.sendEmptyMessage(1);
								break;
							}
						}
					}
				}.start();
			}
		}else {
			//查询是否已经认证
			findToken(optType_2);
		}
	}
	private void getDocSqc(String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_DOCSQCCUSTOM_BY_DOCTORID, new ObjectCallBack<DocSqcCustom>() {
			
			@Override
			public void onSuccess(DocSqcCustom t) {
				me_details_identi_lose.setVisibility(View.GONE);
				// The ispass value is kept in type and picks the fragment: 0 gives
				// Me_DoctorIndenticationFra, and 1, 2 or 3 give Me_DoctorIndenticationPassFra; any
				// other value adds no fragment, though progress is still dismissed.
				type=t.getIspass();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                switch (type) {
				case 0:
					indenticationFra = new Me_DoctorIndenticationFra();
					transaction.replace(R.id.me_details_identi_view, indenticationFra);
					transaction.addToBackStack(null);
					transaction.commit();
					new Thread(){
						public void run() {
							while(true){
								if (indenticationFra.isGetfragment()) {
									handler.sendEmptyMessage(1);
									break;
								}
							}
						}
					}.start();
					break;
				case 1:
				case 2:
				case 3:
					indenticationPassFra=new Me_DoctorIndenticationPassFra();
					transaction.replace(R.id.me_details_identi_view, indenticationPassFra);
					transaction.addToBackStack(null);
					transaction.commit();
					new Thread(){
						public void run() {
							while(true){
								if (indenticationPassFra.isGetfragment()) {
									handler.sendEmptyMessage(1);
									break;
								}
							}
						}
					}.start();
					break;
				}
                progress.dismiss();
			}
			
			@Override
			public void onError(int errcode, String msg) {
                Log.d("查询认证信息错误信息：", msg);
                progress.dismiss();
                // On failure no fragment is added, and the failure view is shown instead.
                me_details_identi_lose.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccessMsg(String message) {
				// A message-only reply just ends the progress; no fragment is added, and the
				// failure view keeps its current visibility.
				Log.d("上传成功信息：", message);
				progress.dismiss();
			}
			
			@Override
			public void onSuccess(List<DocSqcCustom> t) {
				
			}
		});
	}
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the activity, so the polling threads and
		// the token callback reach the views through it.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				normalTopBar.setVisibility(View.GONE);
				break;
			// optType_2 can be a case label only because it is a static final constant; its value
			// 2 must differ from the 1 used for hiding the top bar.
			case optType_2:
				getDocSqc(msg.getData().getString("token"));
				break;
			}
		};
	};
	private int type = 9;
	private static final int optType_2 = 2;
	private void findToken(final int optType) {
		// Progress shown here is dismissed by the token errors below or by each getDocSqc callback
		// except onSuccess(List).
		progress.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", t.getToken());
				handler.sendMessage(message);
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_details_doctorIdentificationActivity.this, msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_details_doctorIdentificationActivity.this, msg);
			}
		});
	}
}
