/*
 * Lets the user pick who can see a favorite: only themselves, doctors, patients or everyone, with
 * at most one choice set at a time. The check array holds the choice; onCreate seeds it from the
 * intent's "type" and, for type 2, from the stored "power" name, and the option clicks keep it and
 * the checkbox images in step. On confirm, getdata turns the choice into three "0"/"1" flag
 * strings. Type 3 returns those flags at once. Types 1 and 2 first fetch a token asynchronously,
 * and mHandler then runs the insert or update request, whose success result goes back to the
 * caller.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * @description：可见性设置
 */
public class PowerSetActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rb_power_of_me;
	private RelativeLayout rb_power_of_doctor;
	private RelativeLayout rb_power_of_paitent;
	private RelativeLayout rb_power_of_everyone;
	private TextView tv_powerset;
	private TextView tv_powerset_title;
	private ImageView iv_power_of_me;
	private ImageView iv_power_of_doctor;
	private ImageView iv_power_of_paitent;
	private ImageView iv_power_of_everyone;
	/**
	 * One slot per option, in the order self, doctor, patient, everyone; a value of 1 marks the
	 * chosen one, and the default chooses everyone.
	 */
	private int[] check = { 0, 0, 0, 1 };
	/**
	 * These three flags are filled by getdata from check and then sent to the server or returned
	 * to the caller; their starting values match the everyone case.
	 */
	private String isSecrecy = "0";
	private String isDomain = "1";
	private String isCommonage = "1";
	private String objectid;

	int type;// 页面调用类型，1为添加收藏，2为修改收藏权限，3为仅返回所选范围
	private Account account;
	private ProgressDialogUtils progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set);
		progress = new ProgressDialogUtils(this);
		type = getIntent().getExtras().getInt("type");
		initView();
		switch (type) {
		case 1:
			objectid = getIntent().getStringExtra("objectid");
			break;
		case 2:// 处于收藏当中时
			tv_powerset_title.setText(getString(R.string.comm_power_update));
			String power = getIntent().getStringExtra("power");
			// Maps the stored power name onto check and the images, and clears the default
			// everyone slot; any other name leaves everyone chosen.
			if (power.equals("domain")) {
				check[3] = 0;
				check[1] = 1;
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			} else if (power.equals("commonage")) {
				check[3] = 0;
				check[2] = 1;
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			} else if (power.equals("secrecy")) {
				check[3] = 0;
				check[0] = 1;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			objectid = getIntent().getStringExtra("objectid");
			break;
		case 3:// 没有收藏ID
			// Only for type 3 is the current account loaded; an account whose type is 0 is offered
			// only the self and everyone options.
			account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
			if (account.getType() == 0) {
				rb_power_of_doctor.setVisibility(View.GONE);
				rb_power_of_paitent.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// Agent accounts lose the patient option whatever the page type.
		if (HtkHelper.getInstance().isDocAgent()) {//代理账号
			rb_power_of_paitent.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes end up here and close the screen without setting a
		// result.
		finish();
		return true;
	}

	private void initView() {
		rb_power_of_me = (RelativeLayout) findViewById(R.id.rb_power_of_me);
		rb_power_of_me.setOnClickListener(this);
		rb_power_of_doctor = (RelativeLayout) findViewById(R.id.rb_power_of_doctor);
		rb_power_of_doctor.setOnClickListener(this);
		rb_power_of_paitent = (RelativeLayout) findViewById(R.id.rb_power_of_paitent);
		rb_power_of_paitent.setOnClickListener(this);
		rb_power_of_everyone = (RelativeLayout) findViewById(R.id.rb_power_of_everyone);
		rb_power_of_everyone.setOnClickListener(this);
		tv_powerset_title = (TextView) findViewById(R.id.tv_powerset_title);
		tv_powerset = (TextView) findViewById(R.id.tv_powerset);
		tv_powerset.setOnClickListener(this);
		iv_power_of_me=(ImageView) findViewById(R.id.iv_power_of_me);
		iv_power_of_doctor= (ImageView) findViewById(R.id.iv_power_of_doctor);
		iv_power_of_everyone= (ImageView) findViewById(R.id.iv_power_of_everyone);
		iv_power_of_paitent= (ImageView) findViewById(R.id.iv_power_of_paitent);
	}

	/** 处理选中状态 */
	protected void getdata() {
		// The first set slot wins, checked in the order self, doctor, patient, everyone; for
		// example {0,1,0,0} gives isSecrecy "0", isDomain "1", isCommonage "0". If no slot is set,
		// none of the branches runs and the fields keep their previous values.
		if (check[0] == 1) {
			isSecrecy = "1";
			isDomain = "0";
			isCommonage = "0";
		} else if (check[1] == 1) {
			isSecrecy = "0";
			isDomain = "1";
			isCommonage = "0";
		} else if (check[2] == 1) {
			isSecrecy = "0";
			isDomain = "0";
			isCommonage = "1";
		} else if (check[3] == 1) {
			isSecrecy = "0";
			isDomain = "1";
			isCommonage = "1";
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking an option that is not chosen selects it and clears the other three slots and
		// images; clicking the chosen one clears it, leaving nothing chosen.
		switch (v.getId()) {
		case R.id.rb_power_of_me://设置仅自己可见
			if (check[0] == 0) {
				check[0] = 1;
				check[1] = 0;
				check[2] = 0;
				check[3] = 0;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			} else {
				check[0] = 0;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.rb_power_of_doctor://设置对医生可见
			if (check[1] == 0) {
				check[0] = 0;
				check[1] = 1;
				check[2] = 0;
				check[3] = 0;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			} else {
				check[1] = 0;
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.rb_power_of_paitent://设置对患者可见
			if (check[2] == 0) {
				check[0] = 0;
				check[1] = 0;
				check[2] = 1;
				check[3] = 0;
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			} else {
				check[2] = 0;
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.rb_power_of_everyone://设置对所有人可见
			if (check[3] == 0) {
				check[0] = 0;
				check[1] = 0;
				check[2] = 0;
				check[3] = 1;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_on);
			} else {
				check[3] = 0;
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		// Every type computes the flags first; types 1 and 2 then wait for the token, which comes
		// back through mHandler with what 0 or 1, while type 3 sends no request.
		case R.id.tv_powerset://确认时根据页面不同调用不同的方法
			switch (type) {
			case 1://添加收藏
				getdata();
				findToken(0);
				break;
			case 2://修改收藏权限
				getdata();
				findToken(1);
				break;
			case 3://返回所选范围
				getdata();
				setResult(RESULT_OK,
						new Intent().putExtra("isSecrecy", isSecrecy)
						.putExtra("isDomain", isDomain).putExtra("isCommonage", isCommonage));
				finish();
				break;
			}
			break;
		}
	}

	/**
	 * 添加收藏并设置可用范围
	 */
	private void insertUserFavorite(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		// Posts the new favorite with objecttype 0 and the three flags; objectid comes from the
		// intent extras read in onCreate.
		params.put("objectid", objectid);
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("objecttype", 0);
		params.put("isCommonage", isCommonage);
		params.put("isDomain", isDomain);
		params.put("isSecrecy", isSecrecy);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.INSERT_USERFAVORITE,
				new ObjectCallBack<ResUserfavoriteCustom>() {
					@Override
					public void onSuccess(ResUserfavoriteCustom usefav) {
						// The returned record is stored locally before the flags are handed back
						// and the screen closes.
						DBManager.getInstance().saveMyCollect(usefav);
						ToastUtil.show(PowerSetActivity.this, R.string.get_collect);
						progress.dismiss();
						setResult(RESULT_OK, new Intent()
						.putExtra("isSecrecy", isSecrecy)
						.putExtra("isDomain", isDomain)
						.putExtra("isCommonage", isCommonage));
						finish();
					}

					@Override
					public void onError(int status, String msg) {
						progress.dismiss();
						// With no connection a fixed no-network message is shown in place of the
						// server's message; either way the screen then closes.
						if (!NetUtils.hasNetwork(PowerSetActivity.this)) {
							ToastUtil.show(PowerSetActivity.this, getString(R.string.comm_no_netconnect));
						} else {
							ToastUtil.show(PowerSetActivity.this, msg);
						}
						finish();
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onSuccess(List<ResUserfavoriteCustom> jsonObject) {

					}
				});
	}

	/**
	 * 修改收藏权限
	 */
	private void updatePower(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		// The update request sends objectid under the key "id" and the user under "userId", unlike
		// the insert request's keys.
		params.put("id", objectid);
		params.put("userId", HtkHelper.getInstance().getCurrentUsernID());
		params.put("isCommonage", isCommonage);
		params.put("isDomain", isDomain);
		params.put("isSecrecy", isSecrecy);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_FAVORITE_PERMISSIONS,
				new ObjectCallBack<ResUserfavoriteCustom>() {
					@Override
					public void onSuccess(ResUserfavoriteCustom usefav) {
						progress.dismiss();
						ToastUtil.show(PowerSetActivity.this,
								PowerSetActivity.this.getString(R.string.comm_power_update_success));
						// Builds the power name for the caller, and later ifs overwrite earlier
						// ones, so self beats patient and patient beats doctor. "private" covers
						// both the everyone choice and no choice; for example {0,0,1,0} gives
						// "commonage".
						String power = "private";
						if (check[1] == 1) {
							power = "domain";
						}
						if (check[2] == 1) {
							power = "commonage";
						}
						if (check[0] == 1) {
							power = "secrecy";
						}
						setResult(RESULT_OK, new Intent().putExtra("power", power));
						finish();
					}

					@Override
					public void onError(int status, String msg) {
						// On error the screen stays open after the message, so the user can
						// confirm again.
						ToastUtil.show(PowerSetActivity.this, msg);
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onSuccess(List<ResUserfavoriteCustom> jsonObject) {

					}
				});
	}
	
	/**
	 * Created together with the activity, so handleMessage runs on the main thread; what 0 runs
	 * the insert and what 1 runs the update, each with the token from the message data.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String token=msg.getData().getString("token");
				insertUserFavorite(token);
				break;
			case 1:
				updatePower(msg.getData().getString("token"));
				break;
			}
		}
	};
	
	private void findToken(final int what){
		// Only the success callback acts, by posting the token under "token"; if the lookup fails,
		// no message is sent, no request is made and no progress dialog appears.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo result) {
				Message msg=new Message();
				msg.what=what;
				msg.getData().putString("token", result.getToken());
				mHandler.sendMessage(msg);
			}
			@Override
			public void onError(String errString) {
			}
			@Override
			public void onError(int status, String msg) {
			}
		});
	}
}
