/*
 * Edits the current user's address as a region picked on another screen plus a free-text detail,
 * and saves it to the server before keeping it locally. Save checks both parts, shows progress and
 * asks AsyncAccount for a token; the token comes back through mHandler, which calls postAddress.
 * On server success the joined address is written to the local account row and returned to the
 * caller as the "address" result before the screen closes; on a failure, progress is dismissed and
 * a toast is shown. The region ids sent with it come only from the picker's result.
 */
package com.seldeto.medicalcare.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Me_details_addressSetActivity extends BaseActivity implements OnClickListener{
	private NormalTopBar normalTopBar;
	private RelativeLayout address_item;//地址存放地方
	private ProgressDialogUtils progress;
	private Account account;
	private TextView address;//地区
	private EditText edit;//具体地址
	
	/**
	 * Province, city and area ids from the region picker; they stay empty when the region was only
	 * filled in from the "msg" extra, and are then posted as empty strings.
	 */
	private String sId="";
	private String aId="";
	private String qId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details_address_set);
		// 地址编辑页面
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_me_details_address);
		normalTopBar.setTile(R.string.me_address);	
		// Loaded once here for its type, which postAddress sends with the request.
		account=DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		progress=new ProgressDialogUtils(this);
		initEvent();
		initView();
		// The caller must pass "msg". The placeholder fra_me_address_msg or an empty string means
		// there is no address yet. Otherwise the value is "region detail" and must contain a
		// space: "A B C" gives region "A" and detail "B C".
		if (!getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_address_msg))) {
			if (!getIntent().getStringExtra("msg").equals("")) {
				String[] ss=getIntent().getStringExtra("msg").split(" ", 2);
				edit.setText(ss[1].trim());
				address.setText(ss[0]);
			}
		}
	}
	private void initView() {
		// 地址存放地方
   		address_item=(RelativeLayout) findViewById(R.id.me_address_item);
   		address_item.setOnClickListener(this);
   		address=(TextView) findViewById(R.id.me_details_addressShow);
   		edit=(EditText) findViewById(R.id.me_details_addressEditor);
   		edit.addTextChangedListener(mTextWatcher);
	}
     //设置功能
	private void initEvent() {
		normalTopBar.setOnBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置保存之后上传到服务器
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.comm_save);
		normalTopBar.setOnSendListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A region text equal to fra_me_job_address counts as not chosen, and the detail
				// must be non-empty; only when both checks pass does the token request start.
				if (address.getText().toString().equals(getString(R.string.fra_me_job_address))) {
					ToastUtil.show(Me_details_addressSetActivity.this, getString(R.string.fra_me_address_needchoose));
				}else if (edit.getText().toString().equals("")) {
					ToastUtil.show(Me_details_addressSetActivity.this, getString(R.string.fra_me_needwrite_address));
				}else {
					progress.show(getString(R.string.comm_loading));
					findToken(optType_1);
				}
			}
		});
	}
	/**
	 * @Description:上传数据到服务器
	 */
	protected void postAddress(String token) {
		// The address joins region and detail with one space, so it can be passed back into this
		// screen through the "msg" extra and split apart again.
		RequestParams params = new RequestParams();
		params.put("curUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("type", account.getType());
		params.put("address", address.getText().toString()+" "+edit.getText().toString());
		params.put("provinceid", sId);
		params.put("cityid", aId);
		params.put("areaid", qId);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_ACCOUNT_BASEINFO,
				new ObjectCallBack<DoctorCustom>() {

					@Override
					public void onSuccess(DoctorCustom custom) {
						progress.dismiss();
						// The local account row and the result Intent get the same joined string
						// that was posted, read again from the views at the moment of success.
						ContentValues cValue = new ContentValues();
						cValue.put("address", address.getText().toString()+" "+edit.getText().toString());
						DBManager.getInstance().updateAccount(
								HtkHelper.getInstance().getCurrentUsernID(),
								cValue);
						Intent intentBack = new Intent();
						intentBack.putExtra("address", address.getText().toString()+" "+edit.getText().toString());
						setResult(RESULT_OK, intentBack);
						finish();
					}

					@Override
					public void onError(int errcode, String msg) {
						Log.d("上传医生信息错误信息：", msg);
						// A failed update leaves the views as typed, so the user can press save
						// again.
						ToastUtil.show(Me_details_addressSetActivity.this, "信息更改失败");
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String message) {
						Log.d("上传成功信息：", message);
					}

					@Override
					public void onSuccess(List<DoctorCustom> list) {
						
					}
				});
	}
	/**
	 * Message code for the address upload; it must match case 0 in mHandler.
	 */
	private int optType_1 = 0;
	private void findToken(final int optType) {
		// The token callback hands off to mHandler instead of calling postAddress itself, so the
		// upload starts from the handler's thread.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", t.getToken());
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_details_addressSetActivity.this, msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_details_addressSetActivity.this, msg);
			}
		});
	}
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity, and postAddress reads the views from there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				postAddress(msg.getData().getString("token"));
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_address_item:
			// Request code 1 ties this pick to onActivityResult; the extras type 4 and address 1
			// are read by All_ListViewActivity.
			startActivityForResult(new Intent(this,All_ListViewActivity.class).putExtra("type", 4).putExtra("address", 1), 1);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick keeps the previous region text and ids.
		if (requestCode==1) {
			if (resultCode==RESULT_OK) {
				address.setText(data.getStringExtra("place"));
				sId=data.getStringExtra("provinceid");
				aId=data.getStringExtra("cityid");
				qId=data.getStringExtra("areaid");
			}
		}
	}
	// 地址输入时添加监听，阻止用户输入超过设定长度的字符
			TextWatcher mTextWatcher = new TextWatcher() {
				private int editStart;
				private int editEnd;
				private CharSequence temp;

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// temp holds the same full text that afterTextChanged later checks.
					temp = s;
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void afterTextChanged(Editable s) {
					// 获取输入框当前的光标位置
					editStart = edit.getSelectionStart();
					editEnd = edit.getSelectionEnd();
					// 检测是否超过最大字数限制， 超过则删除刚刚输入的字符
					if (temp.length() == 21) {
						ToastUtil.show(Me_details_addressSetActivity.this, getString(R.string.fra_me_textlong1)+20+getString(R.string.fra_me_textlong));
						s.delete(editStart - 1, editEnd);
						// 获取光标位置
						int tempSelection = editStart;
						edit.setText(s);
						edit.setSelection(tempSelection);
					}
				}
			};
}
