/*
 * Lets the user turn a default switch on or off and pick a duration, then saves both for the
 * current user and closes the screen. initView reads the kept row, sets ischeck and the switch
 * image, and turns the stored start and end dates back into a day count to find the matching
 * label. onClick either flips ischeck or opens the showTime list, whose items write their text
 * into tv_power_default. Save maps that text back to a day count through the parallel LABELS and
 * DAYS arrays, so the two arrays must keep the same length and order.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.widget.NormalTopBar;

import java.util.Calendar;

/**
 * Settings screen with an on/off switch image and a default-time text chosen from a pop-up list.
 * Save keeps both in the default_power table as the switch and the window today … today + the
 * chosen days; opening the screen shows what is kept.
 */
public class Me_detailsPowerSet extends BaseActivity implements
		OnClickListener {
	private NormalTopBar normalTopBar;
	private ImageView iv_power_default;
	private LinearLayout ll_defaultpower_time;
	private TextView tv_power_default;
	/**
	 * Current switch state; it starts off, is replaced from the kept row in initView, is toggled
	 * in onClick and is written as "1" or "0" on save.
	 */
	private boolean ischeck=false;
	/**
	 * 时长选项（showTime 中的八项）及其天数
	 */
	private static final int[] LABELS = { R.string.comm_oneday, R.string.comm_twoday, R.string.comm_threeday,
			R.string.comm_fourday, R.string.comm_fiveday, R.string.comm_sixday, R.string.comm_oneweek,
			R.string.comm_onemonth };
	/**
	 * Each DAYS[i] pairs with LABELS[i]; the last entry makes the month option a fixed 30 days
	 * rather than a calendar month.
	 */
	private static final int[] DAYS = { 1, 2, 3, 4, 5, 6, 7, 30 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details_powerset);
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_power_default);
		normalTopBar.setTile(R.string.me_power_default);	
		// initEvent needs only normalTopBar, which is found just above; its save listener reads
		// tv_power_default and ischeck only when clicked, which is after initView has set them.
		initEvent();
		initView();
	}
	//初始化控件
	private void initView() {
		iv_power_default=(ImageView) findViewById(R.id.iv_power_default);
		iv_power_default.setOnClickListener(this);
		ll_defaultpower_time=(LinearLayout) findViewById(R.id.ll_defaultpower_time);
		ll_defaultpower_time.setOnClickListener(this);
		tv_power_default=(TextView) findViewById(R.id.tv_power_default);
		String[] power = DBManager.getInstance().getDefaultPower(HtkHelper.getInstance().getCurrentUsernID());
		// A null row means nothing is kept, so the switch stays off and the layout's own image and
		// text are shown.
		if (power != null) {
			ischeck = "1".equals(power[0]);
			iv_power_default.setBackgroundResource(ischeck ? R.drawable.switch_on : R.drawable.switch_off);
			// Rounding the millisecond gap to whole days absorbs a day that is an hour short or
			// long; a start and end one week apart give 604800000 ms, which is 7 days, so DAYS[6]
			// matches and the one-week label is shown.
			long days = Math.round((DateUtils.StringToDate(power[2], "yyyy-MM-dd").getTime()
					- DateUtils.StringToDate(power[1], "yyyy-MM-dd").getTime()) / 86400000.0);
			// A day count with no entry in DAYS, such as 0, leaves the text unchanged.
			for (int i = 0; i < DAYS.length; i++) {
				if (DAYS[i] == days) {
					tv_power_default.setText(LABELS[i]);
				}
			}
		}
	}
     //设置功能
	private void initEvent() {
		normalTopBar.setOnBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.comm_save);
		normalTopBar.setOnSendListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// days stays 0 when the shown text matches no label, such as the layout's starting
				// text, so the saved window then starts and ends today.
				int days = 0;
				for (int i = 0; i < LABELS.length; i++) {
					if (getString(LABELS[i]).equals(tv_power_default.getText().toString())) {
						days = DAYS[i];
					}
				}
				// The end date is today plus the chosen days on the device calendar; picking two
				// days saves today and the day after tomorrow, a gap that initView later reads
				// back as 2.
				Calendar day = Calendar.getInstance();
				String start = DateUtils.dateFormat(day.getTime(), "yyyy-MM-dd");
				day.add(Calendar.DAY_OF_MONTH, days);
				DBManager.getInstance().saveDefaultPower(HtkHelper.getInstance().getCurrentUsernID(), ischeck ? "1" : "0",
						start, DateUtils.dateFormat(day.getTime(), "yyyy-MM-dd"));
				finish();
			}
		});
	}
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_power_default:
			if (ischeck) {
				ischeck=false;
				iv_power_default.setBackgroundResource(R.drawable.switch_off);
			}else {
				ischeck=true;
				iv_power_default.setBackgroundResource(R.drawable.switch_on);
			}
			break;
		case R.id.ll_defaultpower_time:
			//弹出时间选择框
			showTime();
			break;
		default:
			break;
		}
	}
	private void showTime() {
		final Dialog d = new Dialog(this, R.style.MyDialogStyle);
		View v = LayoutInflater.from(this).inflate(R.layout.act_register_dialog,
				null);
		final TextView one = (TextView) v
				.findViewById(R.id.regist_patient);
		final TextView two = (TextView) v
				.findViewById(R.id.regist_doctor);
		final TextView three = (TextView) v
				.findViewById(R.id.regist_other);
		final TextView four = (TextView) v
				.findViewById(R.id.tv_four);
		final TextView five = (TextView) v
				.findViewById(R.id.tv_five);
		final TextView six = (TextView) v
				.findViewById(R.id.tv_six);
		final TextView week = (TextView) v
				.findViewById(R.id.tv_seven);
		final TextView month = (TextView) v
				.findViewById(R.id.tv_eight);
		LinearLayout ll_other = (LinearLayout) v
				.findViewById(R.id.ll_other);
		ll_other.setVisibility(View.VISIBLE);
		// Only the first three items get their text here; the other five show whatever the dialog
		// layout holds, and save finds a day count for them only if that text equals the matching
		// LABELS string.
		one.setText(getString(R.string.comm_oneday));
		two.setText(getString(R.string.comm_twoday));
		three.setText(getString(R.string.comm_threeday));
		// Tapping outside closes the list without changing the chosen duration.
		d.setCanceledOnTouchOutside(true);
		d.setContentView(v);
		d.show();
		one.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(one.getText().toString());
				d.dismiss();
			}
		});
		two.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(two.getText().toString());
				d.dismiss();
			}
		});
		three.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(three.getText().toString());
				d.dismiss();
			}
		});
		four.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(four.getText().toString());
				d.dismiss();
			}
		});
		five.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(five.getText().toString());
				d.dismiss();
			}
		});
		six.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(six.getText().toString());
				d.dismiss();
			}
		});
		week.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(week.getText().toString());
				d.dismiss();
			}
		});
		month.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_power_default.setText(month.getText().toString());
				d.dismiss();
			}
		});
	}
}
