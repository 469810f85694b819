/*
 * Screen where the user adds a comment (at most 100 characters) to a shared item and posts it to a
 * topic with a chosen visibility. onCreate sets a role-dependent title, wires the send button,
 * reads the item from intent extras into a preview, and opens the soft keyboard after a short
 * delay. Pressing send calls findToken; its callback passes the token through mHandler to
 * postShare. postShare turns the check array, which onClick edits, into three flag strings via
 * getdata, posts them, and on a non-null result saves the topic locally, returns RESULT_OK with
 * the topic's user id, and finishes.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享界面
 * 
 */
public class HealthNews_ShareActivity extends BaseActivity implements
		OnClickListener {

	private NormalTopBar normalTopBar;// 头部控件
	private ProgressDialogUtils progress;// 加载进度框
	private LineEditText shareEditText;// 分享内容编辑框
	private ImageView shareimage, iv_power_of_me,iv_power_of_doctor,iv_power_of_paitent,iv_power_of_everyone;
private RelativeLayout rb_power_of_me,rb_power_of_doctor,rb_power_of_paitent,rb_power_of_everyone;
	private TextView sharetitle, sharecontext;
	private boolean shareLive;// 是否分享直播的状态

	private String objectid;// 分享条目的Id
	private String url;// 分享图片
	private String title;// 分享标题
	private String context;// 分享内容
	/**
	 * One slot per visibility row, in the order me, doctor, patient, everyone. onClick keeps at
	 * most one slot at 1, and can leave all four at 0. The default selects everyone.
	 */
	private int[] check = new int[] { 0,0,0,1};
	/**
	 * These defaults equal getdata's mapping for "everyone". When no check slot is 1, getdata
	 * leaves them as they were, so the last mapped values are sent.
	 */
	private String isSecrecy = "0", isDomain = "1", isCommonage = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthnews_share);
		normalTopBar = (NormalTopBar) this.findViewById(R.id.topbar_healthnews_share);
		
		// Doctors, patients and all other roles each get their own title string.
		if (HtkHelper.getInstance().isDoctor()) {
			normalTopBar.setTile(R.string.hea_topicShare2);
		} else if (HtkHelper.getInstance().isPatient()) {
			normalTopBar.setTile(R.string.hea_topicShare);
		} else {
			normalTopBar.setTile(R.string.hea_topicShare1);
		}		
		progress = new ProgressDialogUtils(HealthNews_ShareActivity.this);
		initEvent();
		initView();
		// Must run after initView, because rb_power_of_paitent is only assigned there.
		if (HtkHelper.getInstance().isDocAgent()) {
			rb_power_of_paitent.setVisibility(View.GONE);
		}
		// Called after initView so that shareEditText is already assigned when the timer task
		// reads it.
		showSoft();
	}
	/**
	 * 弹出软键盘
	 */
	 public void showSoft(){
         // The TimerTask runs 200 ms later on the Timer's own thread, after onCreate has returned.
         Timer timer = new Timer();
         timer.schedule(new TimerTask() {
             @Override
             public void run() {
                 InputMethodManager imm = (InputMethodManager) shareEditText.getContext().
                         getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.showSoftInput(shareEditText, 0);
             }

         }, 200);
     }

	private void initView() {
		objectid = getIntent().getStringExtra("objectid");
		url = getIntent().getStringExtra("imageurl");
		title = getIntent().getStringExtra("title");
		context = getIntent().getStringExtra("context");
		shareLive = getIntent().getBooleanExtra("shareLive", false);
		rb_power_of_me = (RelativeLayout) this.findViewById(R.id.rb_power_of_me);
		rb_power_of_me.setOnClickListener(this);
		
		rb_power_of_doctor = (RelativeLayout) this.findViewById(R.id.rb_power_of_doctor);
		rb_power_of_doctor.setOnClickListener(this);
		
		rb_power_of_paitent = (RelativeLayout) this.findViewById(R.id.rb_power_of_paitent);
		rb_power_of_paitent.setOnClickListener(this);
		
		rb_power_of_everyone = (RelativeLayout) this.findViewById(R.id.rb_power_of_everyone);
		rb_power_of_everyone.setOnClickListener(this);
		
		iv_power_of_me = (ImageView) this.findViewById(R.id.iv_power_of_me);	
		iv_power_of_doctor = (ImageView) this.findViewById(R.id.iv_power_of_doctor);
		iv_power_of_paitent = (ImageView) this.findViewById(R.id.iv_power_of_paitent);
		iv_power_of_everyone = (ImageView) this.findViewById(R.id.iv_power_of_everyone);	
		
		shareEditText = (LineEditText) this.findViewById(R.id.healthnews_share_Editor);
		shareEditText.addTextChangedListener(mTextWatcher);// 内容长度小于100字限制
		shareEditText.setFocusable(true);
		shareimage = (ImageView) this.findViewById(R.id.iv_healthnews_share);
		sharetitle = (TextView) this.findViewById(R.id.tv_title);
		sharecontext = (TextView) this.findViewById(R.id.tv_context);
		// The value "noimg" hides the preview. A null url leaves the image view as the layout
		// defines it.
		if (url != null && url.equals("noimg")) {
			shareimage.setVisibility(View.GONE);
		} else if (url != null && !url.equals("noimg")) {
			ImageLoader.getInstance().displayImage(url, shareimage);
		}
		if (title != null) {
			sharetitle.setText(title);
		}
		if (context != null) {
			// Only text longer than 50 characters is cleaned. Tags are stripped, the text is cut
			// by CommonUtils.SubStr with "...", and then three entity strings are removed, so the
			// result can end up shorter than the cut. Text of 50 characters or fewer is shown
			// as-is, tags included.
			if (context.length() > 50) {
				context = context.replaceAll("<[^>]*>", "");
				context = CommonUtils.SubStr(context, 50, 0, 49, "...");
				context = context.replaceAll("&ldquo;", "");
				context = context.replaceAll("&rdquo;", "");
				context = context.replaceAll("&nbsp;", "");
			}
			sharecontext.setText(context);
		}
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.health_share);
		normalTopBar.setOnSendListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// optType 0 becomes msg.what in findToken, and that is the value mHandler routes
				// to postShare.
				findToken(0);

			}
		});
	}

	/**
	 * 发送分享信息
	 */
	protected void postShare(String token) {
		progress.show(getString(R.string.comm_loading));

		// Must run before the params are built, so the three flags reflect the current row
		// selection.
		getdata();// checkbox状态获取
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("shareid", objectid);
		// shareSource is 1 when the intent marked the item as a live stream, otherwise 0.
		if (shareLive) {
			params.put("shareSource", 1);
		} else {
			params.put("shareSource", 0);
		}
		params.put("context", shareEditText.getText().toString());
		params.put("isCommonage", isCommonage);
		params.put("isDomain", isDomain);
		params.put("isSecrecy", isSecrecy);
		params.put("token", token);

		new GetDataFromServer().postData(params,
				UrlManager.SHARE_SOURCE_TOTOPIC,
				new ObjectCallBack<TopicCustom>() {

					@Override
					public void onSuccess(TopicCustom object) {
						progress.dismiss();
						// A null result dismisses the dialog but shows no toast and keeps the
						// screen open.
						if (null != object) {
							ToastUtil.show(HealthNews_ShareActivity.this,
									R.string.comm_share_success);
							DBManager.getInstance().saveHealthyTopic(object);// 把自己分享到话题的数据保存到数据库中

							Intent result = new Intent();// 返回一个intent数据给上个页面刷新页面数据
							// The caller receives the user id of the returned topic under "id".
							result.putExtra("id", object.getUserid());
							setResult(RESULT_OK, result);
							finish();

						}
					}

					@Override
					public void onSuccess(List<TopicCustom> list) {
						
					}

					@Override
					public void onError(int code, String msg) {
						Log.d("错误信息：", msg);
						// When there is no network, a generic no-connection message replaces the
						// server's message.
						if (!NetUtils.hasNetwork(HealthNews_ShareActivity.this)) {
							ToastUtil.show(HealthNews_ShareActivity.this,
									getString(R.string.comm_no_netconnect));
						} else {
							ToastUtil.show(HealthNews_ShareActivity.this, msg);
						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
						
					}
				});

	}

	/**
	 * 内容长度小于100字限制
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 变化后的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing a 101st character at the end leaves the selection at 101 to 101.
			// delete(100, 101) then removes that character and restores the 100-character limit.
			editStart = shareEditText.getSelectionStart();
			editEnd = shareEditText.getSelectionEnd();

			if (temp.length() > 100) {
				ToastUtil.show(
						HealthNews_ShareActivity.this,
						getString(R.string.fra_me_textlong1)
								+ 100
								+ getString(R.string.fra_me_textlong));
				s.delete(editStart - 1, editEnd);
				// setText runs this watcher again. In the example the text is now 100 long, so
				// nothing more is removed.
				shareEditText.setText(s);
				// Moves the cursor to the end, because setText resets the selection.
				shareEditText.setSelection(shareEditText.getText().toString().length());
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Each row toggles. Selecting a row clears the other three slots and icons. Tapping the
		// selected row again clears only that row, which leaves no row selected.
		switch (v.getId()) {
		case R.id.rb_power_of_me:
			if (check[0] == 0) {
				check[0] = 1;
				check[1] = 0;
				check[2] = 0;
				check[3] = 0;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);				
			}else{
				check[0] = 0;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.rb_power_of_doctor:
			if (check[1] == 0) {
				check[0] = 0;
				check[1] = 1;
				check[2] = 0;
				check[3] = 0;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);				
			}else{
				check[1] = 0;
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.rb_power_of_paitent:
			if (check[2] == 0) {
				check[0] = 0;
				check[1] = 0;
				check[2] = 1;
				check[3] = 0;
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);				
			}else{
				check[2] = 0;
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.rb_power_of_everyone:
			if (check[3] == 0) {
				check[0] = 0;
				check[1] = 0;
				check[2] = 0;
				check[3] = 1;
				iv_power_of_me.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_doctor.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_paitent.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_on);				
			}else{
				check[3] = 0;
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the first slot set to 1, in array order. Me sets only isSecrecy, doctor only isDomain,
	 * patient only isCommonage, and everyone sets both isDomain and isCommonage.
	 */
	protected void getdata() {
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
		}else if (check[3] == 1) {
			isSecrecy = "0";
			isDomain = "1";
			isCommonage = "1";
		}
	}

	// =============================token处理==================================
	private Handler mHandler = new Handler() {
		// Only what 0 is handled; its bundle carries the token for postShare. Any other what value
		// is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String token = msg.getData().getString("token");
				postShare(token);
				break;
			}
		}
	};

	private void findToken(final int optType) {
		// Both error callbacks are empty. A failed lookup therefore leaves the screen unchanged,
		// with no dialog and no message.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo object) {
				Message msg = new Message();
				msg.what = optType;
				// Message.getData creates the bundle when the message has none, so the token
				// written here travels with msg.
				Bundle bundle = msg.getData();
				bundle.putString("token", object.getToken());
				// Passes the token to mHandler, so postShare runs on the thread that owns the
				// Handler, whichever thread delivered this callback.
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String msg) {

			}

			@Override
			public void onError(int code, String msg) {
			}
		});

	}

}
