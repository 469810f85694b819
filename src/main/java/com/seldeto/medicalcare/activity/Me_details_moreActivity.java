/*
 * Shows and edits the signed-in user's extra profile details (sex, birthday and address) and links
 * to the password-change screen. onCreate loads the account from the local DBManager by the
 * current user id, and those values fill the views. A birthday or sex change goes through
 * findToken, which posts the token, a field code (pos 1 = birthday, 2 = sex) and the new value to
 * mHandler. Case 0 there calls postInfo, which sends the change to the server and, on success,
 * writes it into the local account row and the view. Address editing is handed to another screen,
 * whose result updates the address text.
 */
package com.seldeto.medicalcare.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.MyDatePickDialog;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 *         个人资料-更多资料界面
 */
public class Me_details_moreActivity extends BaseActivity implements
		View.OnClickListener {
	private NormalTopBar normalTopBar;
	private RelativeLayout rl_update_password;
	private RelativeLayout address_item;
	private TextView address;
	private TextView birth;
	private RelativeLayout birth_item;
	private RelativeLayout sex_item;
	private TextView sex;
	/**
	 * Local copy of the current account. It supplies the initial display, the date dialog's
	 * starting date and the request's "type" parameter.
	 */
	private Account account;
	private ProgressDialogUtils progress;
	/**
	 * Value of the incoming "msg" extra, passed on unchanged as "msg" to the password screen.
	 */
	private String phongNum;

	// 网络线程处理类
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled, and every findToken call here passes 0.
			switch (msg.what) {
			case 0:
				postInfo(msg.getData().getInt("pos"),msg.getData().getString("date"),
						msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_details_more);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_more);
		normalTopBar.setTile(R.string.me_mydetails_more);
		// Must be loaded before initView, which reads its sex, birthday and address straight away.
		account = DBManager.getInstance().getAccountById(
				HtkHelper.getInstance().getCurrentUsernID());
		progress = new ProgressDialogUtils(this);
		phongNum=getIntent().getStringExtra("msg");
		initEvent();
		initView();
	}

	private void initView() {
		rl_update_password=(RelativeLayout) findViewById(R.id.me_details_update_password);
		rl_update_password.setOnClickListener(this);
		sex_item = (RelativeLayout) findViewById(R.id.me_details_sex_set);
		sex_item.setOnClickListener(this);
		birth_item = (RelativeLayout) findViewById(R.id.me_details_birth_set);
		birth_item.setOnClickListener(this);
		sex = (TextView) findViewById(R.id.me_details_sex);
		birth = (TextView) findViewById(R.id.me_details_birth);
		sex.setText(account.getSex());
		// The birthday is reformatted to yyyy-MM-dd only when it is non-empty; a null or empty
		// value leaves the view's layout text.
		if (account.getBirthday() != null && !account.getBirthday().equals("")) {
			birth.setText(DateUtils.stringToDateString(account.getBirthday(),
					"yyyy-MM-dd"));
		}
		address_item = (RelativeLayout) findViewById(R.id.me_details_address_set);
		address_item.setOnClickListener(this);
		address = (TextView) findViewById(R.id.me_details_address);
		if (account.getAddress() != null && !account.getAddress().equals("")) {
			address.setText(account.getAddress());
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_details_address_set:
			// Request code 1 pairs with onActivityResult, which reads the "address" extra back.
			// The current text goes out as "msg".
			startActivityForResult(new Intent(Me_details_moreActivity.this,
					Me_details_addressSetActivity.class).putExtra("msg", address
							.getText().toString()), 1);
			break;
		case R.id.me_details_birth_set:
			// 获取系统时间
			final Calendar calendar = Calendar.getInstance();
			final MyDatePickDialog dialog = new MyDatePickDialog(this, 3,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// 获取当前系统时间
							Date date = new Date();
							// Today and the picked date are both parsed with this one pattern, so
							// each becomes midnight and only whole days are compared.
							DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							// 获取时间字符串
							String strSysDate = sdf.format(date);
							// 获取长整型时间
							long l;
							try {
								l = sdf.parse(strSysDate).getTime();
								// monthOfYear is zero-based, hence the +1. The built string has no
								// zero padding (a March pick gives 3, not 03), which
								// SimpleDateFormat still parses. A pick later than today fails
								// this test; picking today itself passes, because the comparison
								// is strictly less-than.
								if (l < sdf.parse(
										year + "-" + (monthOfYear + 1) + "-"
												+ dayOfMonth)
										.getTime()) {
									ToastUtil
											.show(Me_details_moreActivity.this,
													getString(R.string.comm_time_error));
								} else {
									// A valid pick is sent as pos 1 with the same unpadded string,
									// which postInfo later stores locally and shows.
									findToken(
											0,
											1,
											year + "-" + (monthOfYear + 1) + "-"
													+ dayOfMonth);
								}
							} catch (ParseException e) {
								// A parse failure only prints the trace, and nothing is sent.
								e.printStackTrace();
							}

						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH));
			// The dialog opens on today's date unless a stored birthday exists, in which case it
			// is moved to that date.
			if (!TextUtils.isEmpty(account.getBirthday())) {
				dialog.updateDate(
						DateUtils.getSingleDate(account.getBirthday(), 1),
						DateUtils.getSingleDate(account.getBirthday(), 2),
						DateUtils.getSingleDate(account.getBirthday(), 3));
			}

			dialog.show();
			break;
		case R.id.me_details_sex_set:
			// 创建dialog
			final Dialog sexDialog = new Dialog(Me_details_moreActivity.this,
					R.style.MyDialogStyle);
			// 获取view
			View myview = LayoutInflater.from(Me_details_moreActivity.this)
					.inflate(R.layout.act_me_details_sexchoose_dialog, null);
			// 获取控件（boy,girl,false）
			TextView boy = (TextView) myview
					.findViewById(R.id.me_details_sex_boy);
			TextView girl = (TextView) myview
					.findViewById(R.id.me_details_sex_girl);
			TextView cancelRow = (TextView) myview
					.findViewById(R.id.me_details_sex_false);
			cancelRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					sexDialog.dismiss();
				}
			});
			boy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label text of the tapped option is itself the value sent as sex (pos 2),
					// then stored and displayed.
					findToken(0,2,boy.getText().toString());
					sexDialog.dismiss();
				}
			});
			girl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					findToken(0,2,girl.getText().toString());
					sexDialog.dismiss();
				}
			});
			// Tapping outside also closes the dialog without any change.
			sexDialog.setCanceledOnTouchOutside(true);
			sexDialog.setContentView(myview);
			sexDialog.show();
			break;
		case R.id.me_details_update_password:
			// "update" set to "1" and phongNum under "msg" are passed to the password screen.
			startActivity(new Intent(Me_details_moreActivity.this,
					FindPassWordActivity.class).putExtra("update", "1").putExtra("msg", phongNum));
			break;
		default:
			break;
		}
	}

	/**
	 * 上传服务器 修改个人资料 1为修改生日 2为修改性别
	 */
	protected void postInfo(final int pos,final String date,String token) {
		// The dialog is shown here rather than in findToken, so a token failure never leaves a
		// dialog open.
		progress.show(getString(R.string.comm_loading));
		RequestParams param = new RequestParams();
		param.put("curUserid", HtkHelper.getInstance().getCurrentUsernID());
		// curUserid and the account's type go with every update. Only the field named by pos is
		// added, and any other pos sends no field.
		param.put("type", account.getType());
		switch (pos) {
		case 1:
			param.put("birthday", date);
			break;
		case 2:
			param.put("sex", date);
			break;
		default:
			break;
		}
		param.put("token", token);
		new GetDataFromServer().postData(param,
				UrlManager.UPDATE_ACCOUNT_BASEINFO,
				new ObjectCallBack<DoctorCustom>() {

					@Override
					public void onSuccess(DoctorCustom t) {
						// On success the same value is written to the local account row and the
						// matching view, so the screen matches the server without a reload.
						ContentValues values = new ContentValues();
						switch (pos) {
						case 1:
							values.put("birthday", date);
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(),
									values);
							birth.setText(date);
							// Keeping account's birthday current makes the next date dialog open
							// on the new value.
							account.setBirthday(date);
							break;
						case 2:
							values.put("sex", date);
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(),
									values);
							sex.setText(date);
							break;
						default:
							break;
						}
						progress.dismiss();
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("上传医生信息错误信息：", strMsg);
						// Without a network, the server message is replaced by a generic
						// no-connection text.
						if (NetUtils.hasNetwork(Me_details_moreActivity.this)) {
							ToastUtil.show(Me_details_moreActivity.this, strMsg);
						} else {
							ToastUtil.show(Me_details_moreActivity.this,
									getString(R.string.comm_no_netconnect));
						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String pObJ) {
						// A message-only reply is just logged and leaves the views unchanged.
						Log.d("上传成功信息：", pObJ);
					}

					@Override
					public void onSuccess(List<DoctorCustom> t) {

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result for request 1 updates the shown address; a cancelled return
		// leaves it as it was.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			address.setText(data.getStringExtra("address"));
		}
	}

	private void findToken(final int optType,final int pos, final String date) {
		// 请求网络 获取token
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo token) {
				// pos and date travel in the Bundle so that handleMessage can hand them to
				// postInfo along with the token.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", token.getToken());
				msg.getData().putInt("pos", pos);
				msg.getData().putString("date", date);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int errorNo, String message) {
			}

			@Override
			public void onError(String message) {
			}
		});
	}

}
