/*
 * Edits one free-text profile, health-record, memo or article field, chosen by the integer "type"
 * extra, and saves it to the server. onCreate sets the title, hints, starting text and length
 * filter for that type, and it may switch the screen to a read-only view. initEvent then wires the
 * send button. A save calls findToken, whose callback sends a message code to mHandler, and
 * mHandler calls the matching post method with the token. On success the health-record and account
 * saves return the text as the "data" result extra and finish; the memo and publish saves finish
 * with RESULT_OK only.
 */
package com.seldeto.medicalcare.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.PatientCustom;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Me_details_SetActivity extends BaseActivity {

	private NormalTopBar normalTopBar;
	private LineEditText context;
	/**
	 * Selects the edited field: 1, 2, 9 and 11 are account fields, 3 to 8 are health-record
	 * fields, 10 is an article to publish and 12 is a memo about another member. It is read once
	 * in onCreate and used again by the watcher and the post methods.
	 */
	int type;
	private Account account;
	private ProgressDialogUtils progress;
	private TextView text_tips;
	private TextView textview;
	/**
	 * True when the screen is read-only. It must be set before initEvent runs, because initEvent
	 * reads it once to decide whether the send button shows.
	 */
	private boolean cantedit = false;
	private TextView text_number;
	/**
	 * Used only for type 10; postCommit sends it as the article id.
	 */
	private String newsid;
	/**
	 * Used only for type 12; it names the member the memo is about and is the local key for the
	 * saved memo.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details_itrogood);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_setmsg);
		// The starting intent must carry extras. A missing "type" reads as 0, which matches no
		// case below and on send falls into the health-record path.
		type = getIntent().getExtras().getInt("type");
		// Supplies the starting text for types 1, 2 and 11, and the account type that postgoodMsg
		// sends.
		account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		progress = new ProgressDialogUtils(Me_details_SetActivity.this);
		context = (LineEditText) findViewById(R.id.context);
		text_number = (TextView) findViewById(R.id.text_number);
		// Type 10 disables input, so only the other types raise the keyboard, 100 ms later through
		// the view's queue.
		if (type != 10) {
			context.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) Me_details_SetActivity.this.getSystemService(Me_details_SetActivity.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(context, 0);
				}
			}, 100);
		}

		text_tips = (TextView) findViewById(R.id.text_tips);
		textview = (TextView) findViewById(R.id.textview);
		switch (type) {
		case 1: // good at
			normalTopBar.setTile(R.string.chat_msg_goodto);
			context.setHint(R.string.fra_me_details_setgood);
			text_tips.setHint(R.string.chat_msg_summary_goodtext_more);
			if (!TextUtils.isEmpty(account.getGoodat())) {
				context.setText(account.getGoodat());
			}
			break;
		case 2: // introduction
			normalTopBar.setTile(R.string.chat_msg_summary);
			context.setHint(R.string.fra_me_details_setito);
			text_tips.setHint(R.string.chat_msg_summary_text_more);
			if (!TextUtils.isEmpty(account.getIntro())) {
				context.setText(account.getIntro());
			}
			break;
		case 3:
			normalTopBar.setTile(R.string.healthrecord_medicinal);
			context.setHint(R.string.healthrecord_medicinal_hint);
			// The filter allows 1001 characters, one more than the 1000 shown by the counter. That
			// lets the watcher see an overflow, show the too-long toast and trim the text itself.
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1001) });
			text_tips.setHint(R.string.healthrecord_medicinal_tips);
			// For types 3 to 10 the starting text comes from the "msg" extra, not from the stored
			// account.
			showtext();
			break;
		case 4:
			normalTopBar.setTile(R.string.healthrecord_personal);
			context.setHint(R.string.healthrecord_personal_hint);
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1001) });
			text_tips.setHint(R.string.healthrecord_personal_tips);
			showtext();
			break;
		case 5:
			normalTopBar.setTile(R.string.healthrecord_obstericals);
			context.setHint(R.string.healthrecord_obstericals_hint);
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1001) });
			text_tips.setHint(R.string.healthrecord_obstericals_tips);
			showtext();
			break;
		case 6:
			normalTopBar.setTile(R.string.healthrecord_family);
			context.setHint(R.string.healthrecord_family_hint);
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1001) });
			text_tips.setHint(R.string.healthrecord_family_tips);
			showtext();
			break;
		case 7:
			normalTopBar.setTile(R.string.healthrecord_history);
			context.setHint(R.string.healthrecord_history_hint);
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1001) });
			text_tips.setHint(R.string.healthrecord_history_tips);
			showtext();
			break;
		case 8:
			normalTopBar.setTile(R.string.healthrecord_work_address);
			context.setHint(R.string.healthrecord_work_address_hint);
			showtext();
			break;
		case 9:
			normalTopBar.setTile(R.string.healthrecord_home_address);
			context.setHint(R.string.healthrecord_home_address_hint);
			showtext();
			break;
		case 10: // publish article, read-only text
			newsid = getIntent().getStringExtra("id");
			normalTopBar.setTile(R.string.submit_result);
			// TYPE_NULL keeps the keyboard from editing the text; the two calls after it let long
			// text wrap over several lines.
			context.setInputType(InputType.TYPE_NULL);
			context.setSingleLine(false);
			context.setHorizontallyScrolling(false);
			showtext();
			break;
		case 11: // cooperation
			normalTopBar.setTile(R.string.far_hezuo);
			context.setHint(R.string.far_hezuo_hint);
			text_tips.setHint(R.string.far_hezuo_tips);
			if (!TextUtils.isEmpty(account.getCooperative())) {
				context.setText(account.getCooperative());
			}
			// A non-empty "search" extra makes the cooperation text read-only, as the "empower"
			// extra does in showtext.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("search"))) {
				context.setVisibility(View.GONE);
				context.clearFocus();
				textview.setVisibility(View.VISIBLE);
				textview.setText(account.getCooperative());
				cantedit = true;
				hideSoftKeyboard();
			}
			break;
		case 12: // memo note for a member
			normalTopBar.setTile(R.string.chat_msg_note);
			context.setHint(R.string.fra_me_details_setbianqian);
			text_tips.setVisibility(View.GONE);
			userid = getIntent().getStringExtra("userid");
			// The memo's starting text comes from the "note" extra. The 101 filter pairs with the
			// watcher's 100 limit in the same way as the 1001 filter above.
			String bianqian2 = getIntent().getStringExtra("note");
			if (!TextUtils.isEmpty(bianqian2)) {
				context.setText(bianqian2);
			}
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(101) });
			break;

		default:
			break;
		}
		// This must follow the switch, since the read-only cases set cantedit there.
		initEvent();

		// The watcher is added after any setText above, so the starting text never passes through
		// it; that is why the counter is filled in by hand just below.
		context.addTextChangedListener(mTextWatcher);
		// The counter limit is 1000 for types 3 to 7 and 100 for type 12. Every other type uses
		// 200; types 1, 2, 8, 9 and 11 accept 201 characters, and type 10 has no input filter.
		if (type == 1 || type == 2 || type == 8 || type == 9 || type == 11)
			context.setFilters(new InputFilter[] { new InputFilter.LengthFilter(201) });
		if (type == 3 || type == 4 || type == 5 ||type == 6 ||type == 7)
			text_number.setText("(" + context.getText().length() + "/" + "1000)");
		else if(type==12){
			text_number.setText("(" + context.getText().length() + "/" + "100)");
		
		}
		else
			text_number.setText("(" + context.getText().length() + "/" + "200)");
		
	}

	private void showtext() {
		// Null, empty or the fra_me_job_noset string leaves the field empty so the hint shows.
		if (getIntent().getStringExtra("msg") != null && !getIntent().getStringExtra("msg").equals("") && !getIntent().getStringExtra("msg").equals(getString(R.string.fra_me_job_noset))) {
			String text = getIntent().getStringExtra("msg");
			context.setText(text);
			// A non-empty "empower" extra turns the screen read-only. The editor is hidden, the
			// text is shown in a plain TextView and the tips are hidden.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("empower"))) {
				context.setVisibility(View.GONE);
				context.clearFocus();
				textview.setVisibility(View.VISIBLE);
				textview.setText(text);
				cantedit = true;
				hideSoftKeyboard();
				text_tips.setVisibility(View.GONE);
			}
		}
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		// In read-only mode there is nothing to save, so the send button is hidden.
		if (cantedit) {
			normalTopBar.setSendVisibility(false);
		} else {
			normalTopBar.setSendVisibility(true);
		}
		if (type == 10) {
			normalTopBar.setSendName(R.string.submit);
		} else {
			normalTopBar.setSendName(R.string.comm_save);
		}
		normalTopBar.setOnSendListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Account fields need non-empty text and go through code 3 to postgoodMsg. Type 9
				// is saved as the account "address", while type 8 goes to the health record.
				if (type == 1 || type == 2 || type == 11 || type == 9) {
					if (context.getText().toString().equals("")) {
						ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_set_editintext));
					} else {
						findToken(3);
					}
				}
				else if (type == 12) {
					// A memo may be sent empty, which clears it on the server.
					findToken(0);
				}
				else if(type == 10){
					// Publishing asks for confirmation first, and that dialog starts the token
					// lookup.
					commitCorpus();
				}else {
					// Types 3 to 8, and any unmatched type, need text and go through code 2 to
					// postHealthRecordMsg.
					if (context.getText().toString().equals("")) {
						ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_set_editintext));
					} else {
						findToken(2);
					}

				}
			}
		});
	}

	
	/**
	 * Keeps the "(n/limit)" counter in step and trims any character typed past the limit. The
	 * limit is 1000 for types 3 to 7, 100 for type 12 and 200 otherwise.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Holds the full text after the change, which afterTextChanged measures.
			temp = s;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Cursor bounds after the edit, used to remove the character just typed.
			editStart = context.getSelectionStart();
			editEnd = context.getSelectionEnd();
			if (type == 3 || type == 4 || type == 5 ||type == 6 ||type == 7){
			
			// Below the limit the counter shows the live length, for example "(999/1000)".
			if (temp.length() < 1000) {
				
				text_number.setText("(" + String.valueOf(context.getText().toString().length()) + "/" + "1000)");
			}
			// At or over the limit the counter is pinned to "(1000/1000)".
			if (temp.length() >= 1000) {
				
				text_number.setText("("+"1000"+"/" + "1000)");
				if (temp.length() > 1000) {
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.fra_me_textlong1) + "1000" + getString(R.string.fra_me_textlong));
					// The filter caps the text at limit + 1, so at most one character overflows.
					// For example, with 1000 characters and the cursor at the end, typing one more
					// gives length 1001 and cursor 1001, so delete(1000, 1001) removes that
					// character.
					s.delete(editStart - 1, editEnd);
					// setText runs this watcher again with 1000 characters, which leaves the
					// counter at the limit. It also resets the cursor, so the next line moves it
					// back to the end.
					context.setText(s);
					context.setSelection(context.getText().toString().length());
				}
			}
			
			
			
			}else if(type==12){
				if (temp.length() < 100) {
					text_number.setText("(" + String.valueOf(context.getText().toString().length()) + "/" + "100)");
				}
				if (temp.length() >= 100) {
					text_number.setText("("+"100"+"/" + "100)");
					if (temp.length() > 100) {
						ToastUtil.show(
								Me_details_SetActivity.this,
								getString(R.string.fra_me_textlong1)
								+ "100"
								+ getString(R.string.fra_me_textlong));
						s.delete(editStart-1, editEnd);
						context.setText(s);
						context.setSelection(context.getText().toString().length());
					}
				}
			}
			else {
				
				if (temp.length() < 200) {
					text_number.setText("(" + String.valueOf(context.getText().toString().length()) + "/" + "200)");
				}
				if (temp.length() >= 200) {
					text_number.setText("("+"200"+"/" + "200)");
					if (temp.length() > 200) {
						ToastUtil.show(
								Me_details_SetActivity.this,
								getString(R.string.fra_me_textlong1)
										+ "200"
										+ getString(R.string.fra_me_textlong));
						s.delete(editStart-1, editEnd);
						context.setText(s);
						context.setSelection(context.getText().toString().length());
					}
				}
			}
		}

	};

	/**
	 * The handler is built with the activity on its thread, so each token callback's post method
	 * runs there. The what codes match the arguments passed to findToken.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // memo note
				postBianQian(msg.getData().getString("token"));
				break;
			case 1: // publish article
				postCommit(msg.getData().getString("token"));
				break;
			case 2: // health record
				postHealthRecordMsg(msg.getData().getString("token"));
				break;
			case 3: // account base info
				postgoodMsg(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * The progress dialog opens only once the token has arrived. The request carries the current
	 * user, the member and the memo text.
	 */
	protected void postBianQian(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("memberuserid", userid);
		params.put("memorandum", context.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_MEMORANDUM, new ObjectCallBack<ResUserarticleCustom>() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				if (NetUtils.hasNetwork(Me_details_SetActivity.this))
					ToastUtil.show(Me_details_SetActivity.this, errorMsg);
				else
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_no_netconnect));
				progress.dismiss();
			}

			@Override
			public void onSuccess(ResUserarticleCustom obj) {
				
			}

			@Override
			public void onSuccess(List<ResUserarticleCustom> objs) {
				
			}

			// Only this callback closes the screen, so a reply that reaches just the empty
			// onSuccess methods leaves the progress dialog showing.
			@Override
			public void onSuccessMsg(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_save_success));
				// Stores the server's message string locally under the member's id.
				DBManager.getInstance().saveBianQian(userid, msg);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	 /**
	  * Shows a confirmation dialog. OK opens the progress dialog before the token lookup, so the
	  * lookup is covered too; that is why showTokenError closes it for code 1.
	  */
	 protected void commitCorpus() {
	        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
	        LayoutInflater inflater = LayoutInflater.from(this);
	        View view = inflater.inflate(R.layout.act_contact_userset_setmsg, null);
	        dialog.setCanceledOnTouchOutside(true);
	        TextView textview = (TextView) view.findViewById(R.id.chat_msg_context);
	        textview.setText(getString(R.string.me_mycorpus_tips_reply));
	        Button ok = (Button) view.findViewById(R.id.chat_msg_ok);
	        ok.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                progress.show(getString(R.string.comm_loading));
	                findToken(1);
	                dialog.dismiss();
	            }
	        });
	        Button cancel = (Button) view.findViewById(R.id.chat_msg_cancel);
	        cancel.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	        });
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.setContentView(view);
	        dialog.show();
	    }

	/**
	 * No progress dialog is opened here, because commitCorpus already opened it. The request
	 * carries only the article id and the token.
	 */
	protected void postCommit(String token) {
		RequestParams params = new RequestParams();
		params.put("articleid", newsid);
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.PUBLISH_RESUSERARTICLE,
				new ObjectCallBack<ResUserarticleCustom>() {
			@Override
			public void onSuccess(ResUserarticleCustom obj) {
				progress.dismiss();
                ToastUtil.show(Me_details_SetActivity.this, getString(R.string.submit_to_service_success));
                setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onSuccess(List<ResUserarticleCustom> objs) {
			}
			@Override
			public void onError(int errorCode, String errorMsg) {
				if (NetUtils.hasNetwork(Me_details_SetActivity.this)) {
					ToastUtil.show(Me_details_SetActivity.this, errorMsg);
				} else {
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_no_netconnect));
				}
				progress.dismiss();
			}
			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}
	/**
	 * Sends exactly one field, named by type. Type 9 never arrives here, and an unmatched type
	 * sends only the patient id and the token.
	 */
	protected void postHealthRecordMsg(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		switch (type) {
		case 6:
			params.put("familyhistory", context.getText().toString());
			break;

		case 7:
			params.put("pasthistory", context.getText().toString());
			break;
		case 3:
			params.put("allergicdrug", context.getText().toString());
			break;
		case 5:
			params.put("marriedhistory", context.getText().toString());
			break;
		case 4:
			params.put("personalhistory", context.getText().toString());
			break;
		case 8:
			params.put("workaddress", context.getText().toString());
			break;
		default:
			break;
		}
		new GetDataFromServer().postData(params, UrlManager.UPDATE_PATIENTINFO, new ObjectCallBack<PatientCustom>() {
			@Override
			public void onSuccess(PatientCustom obj) {
				hideSoftKeyboard();
				// Type 8 saves the work address without the success toast.
				if(type != 8){
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_info_add_success));
				}
				// The caller gets the saved text back as the "data" extra.
				setResult(Activity.RESULT_OK, new Intent().putExtra("data", context.getText().toString()));
				finish();
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<PatientCustom> objs) {

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.d("上传、错误信息：",errorMsg);
				if (NetUtils.hasNetwork(Me_details_SetActivity.this))
					ToastUtil.show(Me_details_SetActivity.this, errorMsg);
				else
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_no_netconnect));
				progress.dismiss();
			}

			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：",msg);
			}
		});
	}

	/**
	 * Saves account fields. The server field follows the edit type, and "type" carries the account
	 * type.
	 */
	protected void postgoodMsg(String token) {
		// account type 1 and 2 are sent as is, anything else as 0
		int type2 = 0;
		if (account.getType() == 1)
			type2 = 1;
		else if (account.getType() == 2)
			type2 = 2;
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("curUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("type", type2);
		switch (type) {
		case 1:
			params.put("goodat", context.getText().toString());
			break;
		case 2:
			params.put("intro", context.getText().toString());
			break;
		case 11:
			params.put("cooperative", context.getText().toString());
			break;
		case 9:
			params.put("address", context.getText().toString());
			break;
		default:
			break;
		}
		params.put("token", token);
		new GetDataFromServer().postData(params, UrlManager.UPDATE_ACCOUNT_BASEINFO, new ObjectCallBack<DoctorCustom>() {

			@Override
			public void onSuccess(DoctorCustom obj) {
				// The local column names differ from the request names: good, itro, address and
				// hzlog stand for goodat, intro, address and cooperative. Each handled case
				// updates the stored account, returns the text as "data" and finishes.
				ContentValues values = new ContentValues();
				switch (type) {
				case 1:
					values.put("good", context.getText().toString());
					DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
					hideSoftKeyboard();
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_info_add_success));
					setResult(Activity.RESULT_OK, new Intent().putExtra("data", context.getText().toString()));
					finish();
					break;
				case 2:
					values.put("itro", context.getText().toString());
					DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
					hideSoftKeyboard();
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_info_add_success));
					setResult(Activity.RESULT_OK, new Intent().putExtra("data", context.getText().toString()));
					finish();
					break;
				case 9:
					values.put("address", context.getText().toString());
					DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
					hideSoftKeyboard();
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_info_add_success));
					setResult(Activity.RESULT_OK, new Intent().putExtra("data", context.getText().toString()));
					finish();
					break;
				case 11:
					values.put("hzlog", context.getText().toString());
					DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
					hideSoftKeyboard();
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_info_add_success));
					setResult(Activity.RESULT_OK, new Intent().putExtra("data", context.getText().toString()));
					finish();
					break;
				default:
					break;
				}
				// The dialog is closed for every type, including those that match no case and stay
				// open.
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<DoctorCustom> objs) {

			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				Log.d("上传医生信息错误信息：",errorMsg);
				if (NetUtils.hasNetwork(Me_details_SetActivity.this))
					ToastUtil.show(Me_details_SetActivity.this, errorMsg);
				else
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_no_netconnect));
				progress.dismiss();

			}

			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：",msg);
			}
		});
	}

	/**
	 * Fetches a token and hands it to mHandler with what as the message code. A failed token
	 * lookup sends no request; it shows an error and closes the publish progress dialog.
	 */
	private void findToken(final int what) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo v) {
				// The token travels in the message's data bundle under "token", which each handler
				// case reads back.
				Message msg = new Message();
				msg.what = what;
				msg.getData().putString("token", v.getToken());
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String message) {
				showTokenError(what, message);
			}

			@Override
			public void onError(int code, String message) {
				showTokenError(what, message);
			}
		});

	}

	/**
	 * Runs on the handler's thread. Only code 1 opened the progress dialog before the lookup; the
	 * other codes open it inside their post methods, so for them there is nothing to close.
	 */
	private void showTokenError(final int what, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (what == 1) {
					progress.dismiss();
				}
				if (NetUtils.hasNetwork(Me_details_SetActivity.this))
					ToastUtil.show(Me_details_SetActivity.this, message);
				else
					ToastUtil.show(Me_details_SetActivity.this, getString(R.string.comm_no_netconnect));
			}
		});
	}
}
