/*
 * Shows a doctor's appointment screen: a ViewPager whose page is the decor view of an embedded
 * appointment-item activity, with a sliding cursor under the two tab labels. A
 * LocalActivityManager hosts the embedded activity, and this activity's lifecycle calls are
 * forwarded to it. On start, a token is fetched while a loading dialog is shown. The token is
 * passed through mHandler to bindData, which requests the doctor's info by the userId extra and
 * sets the nickname.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.ViewPagerAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.ViewPagerCustom;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ContactNetHealthInquiryAppointmentActivity extends BaseActivity {

	/**
	 * Owns the embedded child activity; its create, resume, pause and destroy calls must follow
	 * this activity's own.
	 */
	private LocalActivityManager manager = null;
	private ViewPagerCustom pager = null;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片
	private TextView txt_appointment, txt_intro;
	private NormalTopBar topBar;
	private ImageView userAvatar;
	private TextView txtNickName, txtJobName;
	private ProgressDialogUtils dialogDoctorUtils;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_contact_nethealthinquiry_appointment);
		// With singleMode true, only one child activity is kept running at a time.
		manager = new LocalActivityManager(this, true);
		// Passes the saved state on so the child activity can restore itself.
		manager.dispatchCreate(savedInstanceState);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	private void initView() {
		dialogDoctorUtils=new ProgressDialogUtils(this);
		Intent intent=this.getIntent();
		userId=intent.getStringExtra("userId");
		txt_appointment = (TextView) findViewById(R.id.txt_appointment);
		txt_intro = (TextView) findViewById(R.id.txt_intro);
		pager = (ViewPagerCustom) findViewById(R.id.viewpage);
		cursor = (ImageView) findViewById(R.id.cursor);
		// The cursor bitmap's natural width is used in the offset calculation below.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bg_roller).getWidth();
		topBar = (NormalTopBar) findViewById(R.id.topbar_contact_nethealthinquiry_appointment);
		userAvatar = (ImageView) findViewById(R.id.fra_me_img_icon);
		txtNickName = (TextView) findViewById(R.id.chat_nickname);
		txtJobName = (TextView) findViewById(R.id.chat_jobname);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		topBar.setTile(R.string.comm_appointment);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor under the first half-screen tab: a screen 1080 px wide with a 100 px
		// bitmap gives (540 - 100) / 2 = 220.
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
		ArrayList<View> listViews = new ArrayList<View>();
		// The embedded activity gets the same userId extra, so both show the same doctor.
		Intent intent1 = new Intent(this,ContactNetHealthInquiryAppointmentItemActivity.class).putExtra("userId", userId);
		// listViews holds this one page only.
		listViews.add(manager.startActivity("ContactNetHealthInquiryAppointmentItemActivity",intent1).getDecorView());
		pager.setAdapter(new ViewPagerAdapter(listViews));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCanScroll(true);
		// Loading starts here and ends only when a token or doctor callback dismisses the dialog.
		findToken(INIT);
	}

	private void initEvent() {
		txt_appointment.setOnClickListener(new MyOnClickListener(0));
		txt_intro.setOnClickListener(new MyOnClickListener(1));
		topBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactNetHealthInquiryAppointmentActivity.this.finish();
			}
		});
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Evaluated when the listener is built, so offset and bmpW must already be set; with the
		 * numbers above, 220*2 + 100 = 540, half the screen width.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2
									// 偏移量

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// Slides back from the second tab's position to x = 0.
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					// Slides from the first tab's centered offset to the second tab's position.
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				break;
				
			
			}
			// Stored before the animation runs, so the next selection knows which tab the cursor
			// left.
			currIndex = arg0;
			// Keeps the cursor at its end position instead of snapping back.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	
	final static int INIT = 0;

	/**
	 * Runs on the main thread, so bindData can start its request from here with the token taken
	 * from the message bundle.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				bindData( msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fetches the doctor by userId with the given token; every callback that fires closes the
	 * loading dialog.
	 */
	private void bindData(final String token){
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_DOCTORINFOBYID, new ObjectCallBack<DoctorCustom>() {
			
			

			@Override
			public void onSuccess(DoctorCustom obj) {
				dialogDoctorUtils.dismiss();
				// The nickname is looked up through AccountUtils by the returned doctor's id, not
				// read from the response fields.
				txtNickName.setText(AccountUtils.getContactNickName(false,null, obj.getId()));
					
			}

			@Override
			public void onSuccess(List<DoctorCustom> object) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				dialogDoctorUtils.dismiss();
			}

			@Override
			public void onError(int errno, String errmsg) {
				dialogDoctorUtils.dismiss();
			}
		});
	}
	
	@SuppressWarnings("static-access")
	private void findToken(final int optType) {
		dialogDoctorUtils.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo obj) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", obj.getToken());
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(String message) {
				dialogDoctorUtils.dismiss();
			}
			
			@Override
			public void onError(int errorno, String message) {
				dialogDoctorUtils.dismiss();
			}
		});
	}

}
