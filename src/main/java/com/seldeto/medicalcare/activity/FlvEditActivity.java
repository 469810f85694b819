/*
 * Lets the user edit one text value (a title, an intro, a password or an amount), picked by
 * boolean intent extras, and hands it back to the caller with a result code for each kind: 1
 * title, 2 intro, 3 password, 4 amount. onCreate reads the flags and any prefilled text before
 * initView, which chooses the visible field, sets the hint and opens the keyboard; initEvent then
 * wires back and send. One shared TextWatcher keeps a character counter in tv_request and trims
 * text past 50 characters for title or intro, or past 10 for password or amount.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;

public class FlvEditActivity extends BaseActivity {

	private NormalTopBar normalbar;
	private LineEditText edit_title;
	private boolean isTitle;
	private boolean isIntro;
	private String text;
	private boolean psw;
	private boolean money;
	private LineEditText edit_title_num;
	private TextView tv_request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_flv_edit);
		// The flags must be read before initView, which branches on them; precedence is
		// title-only, intro-only, password, amount, so with both title and intro set the password
		// or amount branch is taken.
		isTitle = getIntent().getBooleanExtra("title", false);
		isIntro = getIntent().getBooleanExtra("intro", false);
		psw = getIntent().getBooleanExtra("psw", false);
		money = getIntent().getBooleanExtra("money", false);
		text = getIntent().getStringExtra("text");
		initView();
		initEvent();

	}

	private void initEvent() {
		normalbar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		normalbar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the same branch order as initView so the value comes from the field that
				// was shown; when no branch matches, the activity finishes without calling
				// setResult.
				if (isTitle && !isIntro) {
					setResult(1, new Intent().putExtra("title", edit_title.getText().toString()));
				} else if (isIntro && !isTitle) {
					setResult(2, new Intent().putExtra("intro", edit_title.getText().toString()));
				} else if (psw) {
					setResult(3, new Intent().putExtra("psw", edit_title_num.getText().toString()));
				} else if (money) {
					setResult(4, new Intent().putExtra("money", edit_title_num.getText().toString()));
				}
				finish();
			}
		});
	}

	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.normalbar);
		edit_title = (LineEditText) findViewById(R.id.edit_title);
		tv_request = (TextView) findViewById(R.id.tv_request);
		edit_title_num = (LineEditText) findViewById(R.id.edit_title_num);

		if (isTitle && !isIntro) {
			normalbar.setTile(R.string.live_dital);
			edit_title.setHint(R.string.contact_title);
			showEdit(edit_title);
		} else if (isIntro && !isTitle) {
			normalbar.setTile(R.string.live_intro);
			edit_title.setHint(R.string.contact_intro);
			showEdit(edit_title);
		} else if (psw) {
			normalbar.setTile(R.string.live_Password);
			edit_title.setHint(R.string.login_pwd);
			edit_title.setVisibility(View.GONE);
			edit_title_num.setVisibility(View.VISIBLE);
			edit_title_num.addTextChangedListener(mTextWatcher);
			showEdit(edit_title_num);
			// The counter starts at zero here; the prefilled setText further down fires the
			// watcher, which replaces it with the real length.
			tv_request.setText("(0/10)");
		} else if (money) {
			normalbar.setTile(R.string.live_setMoney);
			edit_title.setHint(R.string.live_setMoney_num);
			edit_title.setVisibility(View.GONE);
			edit_title_num.setVisibility(View.VISIBLE);
			edit_title_num.addTextChangedListener(mTextWatcher);
			showEdit(edit_title_num);
			tv_request.setText("(0/10)");
		}
		normalbar.setSendVisibility(true);
		normalbar.setSendName(R.string.ok);
		// edit_title gets the watcher in every mode, while edit_title_num gets it only in the
		// password and amount branches.
		edit_title.addTextChangedListener(mTextWatcher);
		// The prefilled text goes into both fields so whichever is visible shows it, with the
		// cursor placed at the end.
		if (!TextUtils.isEmpty(text)) {
			edit_title.setText(text);
			edit_title.setSelection(edit_title.length());
			edit_title_num.setText(text);
			edit_title_num.setSelection(edit_title_num.length());
		}
	}

	/**
	 * 
	 * 输入字数限制监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		// onTextChanged runs before afterTextChanged for the same edit, so temp holds the text
		// whose length afterTextChanged tests.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 密码和金额使用 edit_title_num 输入
			LineEditText current = (isTitle || isIntro) ? edit_title : edit_title_num;
			// The selection is captured before any deletion so the cursor can be restored after
			// trimming.
			editStart = current.getSelectionStart();
			editEnd = current.getSelectionEnd();
			if (isTitle || isIntro) {
				// The counter shows the live length, e.g. 12 characters gives (12/50); from 50 on
				// it stays at (50/50) and a toast warns.
				if (temp.length() < 50) {
					tv_request.setText("(" + String.valueOf(edit_title.getText().toString().length()) + "/50)");
				}
				if (temp.length() >= 50) {
					tv_request.setText("(50/50)");
					ToastUtil.show(FlvEditActivity.this, getString(R.string.fra_me_textlong1) + "50"
							+ getString(R.string.fra_me_textlong));
				}
				// Text past the cap removes the extra characters just before the cursor (or from
				// the end when the cursor is too near the start), then puts the cursor back. For
				// example, typing a 51st character at the end deletes it, leaving 50.
				if (temp.length() > 50) {
					ToastUtil.show(FlvEditActivity.this, getString(R.string.fra_me_textlong1) + "50"
							+ getString(R.string.fra_me_textlong));
					int excess = temp.length() - 50;
					if (editStart >= excess) {
						s.delete(editStart - excess, editEnd);
					} else {
						s.delete(50, s.length());
					}
					// setText fires the watcher again, but the trimmed text is at the cap, so that
					// pass only refreshes the counter.
					int tempSelection = editStart;
					edit_title.setText(s);
					edit_title.setSelection(tempSelection);
				}
			} else if (psw || money) {
				if (temp.length() < 10) {
					tv_request.setText("("+String.valueOf(current.getText().toString().length()) + "/10)");
				}
				if (temp.length() >= 10) {
					tv_request.setText("(10/10)");
					ToastUtil.show(FlvEditActivity.this, getString(R.string.fra_me_textlong1) + "10"
							+ getString(R.string.fra_me_textlong));
				}
				// For example, pasting 3 characters at the end of a 10-character value leaves the
				// cursor at 13 with excess 3, so delete(10, 13) removes the paste.
				if (temp.length() > 10) {
					ToastUtil.show(FlvEditActivity.this, getString(R.string.fra_me_textlong1) + "10"
							+ getString(R.string.fra_me_textlong));
					int excess = temp.length() - 10;
					if (editStart >= excess) {
						s.delete(editStart - excess, editEnd);
					} else {
						// When the cursor sits closer to the start than the excess, everything
						// from index 10 to the end is cut instead.
						s.delete(10, s.length());
					}
					int tempSelection = editStart;
					current.setText(s);
					current.setSelection(tempSelection);
				}
			}
		}
	};

	/**
	 * 获取焦点 要延迟
	 * 
	 * @param edit
	 */
	public void showEdit(final LineEditText edit) {
		// Posting on the view runs the request on the UI thread 100 ms later; showSoftInput with
		// flag 0 asks for the keyboard on that field.
		edit.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit, 0);
			}
		}, 100);

	}

}
