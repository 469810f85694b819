/*
 * Android screen for editing a patient's real name, sex and birth date. It starts from values
 * passed in as intent extras. Name edits come back from another activity under request code 1, sex
 * is picked in a dialog, and birth date in a date picker; each edit sets ischange. When the top
 * bar's back button is pressed, nothing is sent if nothing changed. Otherwise postBaseData sends
 * the set fields to the server, copies them into the local account record and returns them to the
 * caller with RESULT_OK.
 */
package com.seldeto.medicalcare.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.parse.ParseException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 健康档案基本信息编辑
 */
public class HealthRecordBaseMsgActivity extends BaseActivity implements
		OnClickListener {
	private NormalTopBar normalTopBar;
	private RelativeLayout rl_healthrecord_baseinfo_truename;
	private TextView txt_healthrecord_baseinfo_truename;
	private RelativeLayout rl_healthrecord_sex;
	private TextView txt_healthrecord_sex;
	private RelativeLayout rl_healthrecord_birth;
	private TextView txt_healthrecord_birth;
	/**
	 * Set by any of the three edits and read only by the back listener, which uses it to choose
	 * between posting and simply finishing.
	 */
	private boolean ischange = false;
	private ProgressDialogUtils progress;
	/**
	 * Raw birth date as sent to the server: the intent's "birth" extra, or a year-month-day string
	 * built by the date picker without zero padding.
	 */
	private String birth;
	/**
	 * Age as text, shown in parentheses after the birth date and returned to the caller unchanged.
	 */
	private String age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthrecord_baseinfo_editbase);
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_healthrecord_baseinfo);
		normalTopBar.setTile(R.string.healthrecord_info_edit);
		progress = new ProgressDialogUtils(HealthRecordBaseMsgActivity.this);
		age = getIntent().getStringExtra("age");
		birth = getIntent().getStringExtra("birth");
		// initEvent runs before initView, but its listener only touches the text views when
		// clicked, so they are bound by then.
		initEvent();
		initView();
	}

	private void initView() {

		rl_healthrecord_baseinfo_truename = (RelativeLayout) findViewById(R.id.rl_healthrecord_baseinfo_truename);
		rl_healthrecord_baseinfo_truename.setOnClickListener(this);
		txt_healthrecord_baseinfo_truename = (TextView) findViewById(R.id.txt_healthrecord_baseinfo_truename);

		rl_healthrecord_sex = (RelativeLayout) findViewById(R.id.rl_healthrecord_sex);
		rl_healthrecord_sex.setOnClickListener(this);
		txt_healthrecord_sex = (TextView) findViewById(R.id.txt_healthrecord_sex);

		rl_healthrecord_birth = (RelativeLayout) findViewById(R.id.rl_healthrecord_birth);
		rl_healthrecord_birth.setOnClickListener(this);
		txt_healthrecord_birth = (TextView) findViewById(R.id.txt_healthrecord_birth);

		// Empty or missing extras leave the layout's own text in place, which postBaseData later
		// compares against the not-set string.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("truename"))) {
			txt_healthrecord_baseinfo_truename.setText(getIntent()
					.getStringExtra("truename"));
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("sex"))) {
			txt_healthrecord_sex
					.setText(getIntent().getStringExtra("sex"));
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("birth"))) {
			// The birth extra is reformatted to yyyy-MM-dd for display only; the field birth keeps
			// the unformatted value for upload.
			txt_healthrecord_birth.setText(DateUtils.stringToDateString(
					birth, "yyyy-MM-dd")
					+ "("
					+ getIntent().getStringExtra("age") + ")");
		}
	}

	private void initEvent() {
		// Without a change the activity finishes without setResult, so the caller receives
		// Android's default RESULT_CANCELED.
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ischange) {
					postBaseData();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Each optional field is sent only when its displayed text differs from the not-set
	 * placeholder. The birthday field is sent from birth rather than from the display, which also
	 * carries the age suffix.
	 */
	protected void postBaseData() {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		// The patient id is always included, even when every other field is still unset.
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		if (!txt_healthrecord_baseinfo_truename.getText().toString()
				.equals(getString(R.string.fra_me_job_noset))) {
			params.put("truename", txt_healthrecord_baseinfo_truename.getText()
					.toString());
		}
		if (!txt_healthrecord_sex.getText().toString()
				.equals(getString(R.string.fra_me_job_noset))) {
			params.put("sex", txt_healthrecord_sex.getText().toString());
		}
		if (!txt_healthrecord_birth.getText().toString()
				.equals(getString(R.string.fra_me_job_noset))) {
			params.put("birthday", birth);
		}
		new GetDataFromServer().postData(params,
				UrlManager.UPDATE_PATIENTINFO,
				new ObjectCallBack<PatientCustom>() {

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}

					@Override
					public void onSuccess(PatientCustom result) {
						hideSoftKeyboard();
						// Values accumulate across the three checks, so each updateAccount call
						// writes every key added so far, not just the newest one.
						ContentValues values = new ContentValues();
						if (!txt_healthrecord_baseinfo_truename.getText()
								.toString()
								.equals(getString(R.string.fra_me_job_noset))) {
							values.put("truename",
									txt_healthrecord_baseinfo_truename.getText()
											.toString());
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(),
									values);
						}
						if (!txt_healthrecord_sex.getText().toString()
								.equals(getString(R.string.fra_me_job_noset))) {
							values.put("sex",
									txt_healthrecord_sex.getText().toString());
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(),
									values);
						}
						if (!txt_healthrecord_birth.getText().toString()
								.equals(getString(R.string.fra_me_job_noset))) {
							values.put("birthday",
									birth);
							DBManager.getInstance().updateAccount(
									HtkHelper.getInstance().getCurrentUsernID(),
									values);
						}
						ToastUtil.show(HealthRecordBaseMsgActivity.this,
								getString(R.string.comm_info_add_success));
						Intent intent = new Intent();
						intent.putExtra("truename",
								txt_healthrecord_baseinfo_truename.getText()
										.toString());
						intent.putExtra("sex", txt_healthrecord_sex.getText()
								.toString());
						// The extras mirror those read in onCreate, except that the birth date
						// returns under "birthday" instead of "birth".
						intent.putExtra("birthday", birth);
						intent.putExtra("age", age);
						setResult(RESULT_OK, intent);
						finish();
						// The dialog can be dismissed after finish because finish only schedules
						// the activity's teardown.
						progress.dismiss();
					}

					@Override
					public void onSuccess(List<PatientCustom> list) {
					}

					@Override
					public void onError(int code, String msg) {
						// On failure the server message is shown and the screen closes without
						// setting a result, so the edits are lost.
						Log.d("上传、错误信息：", msg);
						ToastUtil.show(HealthRecordBaseMsgActivity.this, msg);
						progress.dismiss();
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_healthrecord_baseinfo_truename:// 真实姓名
			// Opens the shared editor with type 7 and the current name. Its reply arrives in
			// onActivityResult under request code 1.
			startActivityForResult(
					new Intent(HealthRecordBaseMsgActivity.this,
							Me_details_InfoSetActivity.class).putExtra("type",
							7)
							.putExtra("msg", txt_healthrecord_baseinfo_truename.getText().toString()),
					1);
			break;
		case R.id.rl_healthrecord_sex:// 性别
			// The dialog offers boy, girl and cancel. Cancel, or a touch outside, closes it
			// without touching the field or ischange.
			final Dialog d = new Dialog(HealthRecordBaseMsgActivity.this,
					R.style.MyDialogStyle);
			View v_sex = LayoutInflater.from(HealthRecordBaseMsgActivity.this)
					.inflate(R.layout.act_me_details_sexchoose_dialog, null);
			final TextView me_details_sex_boy = (TextView) v_sex
					.findViewById(R.id.me_details_sex_boy);
			final TextView me_details_sex_girl = (TextView) v_sex
					.findViewById(R.id.me_details_sex_girl);
			TextView me_details_sex_false = (TextView) v_sex
					.findViewById(R.id.me_details_sex_false);

			me_details_sex_false.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});

			me_details_sex_boy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					txt_healthrecord_sex.setText(getString(R.string.fra_me_sex_b));
					ischange = true;
					d.dismiss();
				}
			});
			me_details_sex_girl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					txt_healthrecord_sex.setText(getString(R.string.fra_me_sex_g));
					ischange = true;
					d.dismiss();
				}
			});

			d.setCanceledOnTouchOutside(true);
			d.setContentView(v_sex);
			d.show();

			break;
		case R.id.rl_healthrecord_birth:// 出生年月
			// The picker opens on today's date.
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(
					HealthRecordBaseMsgActivity.this,
					DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Today is formatted and reparsed so it sits at midnight like the
							// chosen date. A pick of today therefore passes the future check.
							Date date = new Date();
							DateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd");
							String d = format.format(date);
							try {
								Date date1 = format.parse(d);
								// monthOfYear is zero-based, hence the +1. For example, January 5
								// gives the month part 1 and the string ends in -1-5, unpadded.
								// Lenient digit parsing still reads it with the yyyy-MM-dd
								// pattern.
								Date date2 = format.parse(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
								// Dates after today are rejected with a toast, leaving birth, age
								// and ischange as they were.
								if (date1.getTime() < date2.getTime()) {
									ToastUtil
											.show(HealthRecordBaseMsgActivity.this,
													getString(R.string.comm_time_error));
								} else {
									birth = year + "-" + (monthOfYear + 1)
											+ "-" + dayOfMonth;
									age = String
											.valueOf(getCurrentAgeByBirthdate(year
													+ "-"
													+ (monthOfYear + 1)
													+ "-" + dayOfMonth));
									txt_healthrecord_birth.setText(birth + "("
											+ age + ")");
									ischange = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Age counts whole years, so a birthday not yet reached this year is not counted: a birth on the
	 * last day of one year gives 0 on the first day of the next. Any parse failure returns 0, so
	 * no exception reaches the caller despite the throws clause.
	 */
	public static int getCurrentAgeByBirthdate(String birthDayStr)
			throws ParseException, Exception {
		try {
			Calendar calendar = Calendar.getInstance();
			// 必须捕获异常
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting then parsing today drops the time of day, so both dates sit at midnight
			// and years, months and days are compared.
			Date d1 = format2.parse(format2.format(calendar.getTime()));
			Date d2 = format2.parse(birthDayStr);
			// Date.getYear counts from 1900 for both values, so the offset cancels in the
			// subtraction.
			int yearNow = d1.getYear();
			int yearBirth = d2.getYear();
			int age = yearNow - yearBirth;
			// Months from getMonth are zero-based for both dates, so comparing them is unaffected.
			// For example, if today is day 10 of the birth month and the birthday is day 11, the
			// year is not yet complete and age drops by one.
			if (d1.getMonth() < d2.getMonth() || (d1.getMonth() == d2.getMonth() && d1.getDate() < d2.getDate())) {
				age--;
			}
			return age;
		} catch (Exception e) {// 兼容性更强,异常后返回数据
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A cancelled editor changes nothing. On RESULT_OK, ischange is set even when the
			// returned name is empty and the text is kept.
			if (resultCode == RESULT_OK) {
				if (!TextUtils.isEmpty(data.getStringExtra("data"))) {
					txt_healthrecord_baseinfo_truename.setText(data.getStringExtra("data"));
				}
				ischange = true;
			}
			break;
		default:
			break;
		}
	}
}
