/*
 * Searches live streams by title and opens the chosen one for playback. Typing only updates a
 * tappable search row that echoes the query. Tapping that row requests a token, and findToken
 * posts the token with the title to mHander, which calls getDataFromServer. Results replace
 * flvSpreadCustomList and fill live_list through FlvAdapter, or an empty-state image shows when
 * none come back. Tapping a result starts FlvPlayActivity with that stream's id, password, fee and
 * audience flag.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.FlvAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FlvSearchActivity extends BaseActivity implements OnClickListener, TextWatcher {

	private ImageView bar_img_back;
	private EditText bar_et_search;
	private Button bar_btn_clear_search;
	private ImageView img_nont;
	private RelativeLayout search_item;//搜索结果布局
	private TextView tv_search_content;//搜索结果
	private ProgressDialogUtils progress;//加载框
	/**
	 * Replaced, not appended, on each search. List clicks index into it, so it must stay the list
	 * the adapter was built on.
	 */
	private List<FlvSpreadCustom> flvSpreadCustomList = new ArrayList<FlvSpreadCustom>();//搜索出的集合
	private ListView live_list;//搜索结果集合显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_flv_search);
		progress=new ProgressDialogUtils(this);
		initView();
		initEvent();
	}

	/**
	 * Only what 0 is handled. The handler is created on the main thread, so the search request
	 * starts there.
	 */
	private Handler mHander = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:  
					//查询数据;
					String token = msg.getData().getString("token");
					String title = msg.getData().getString("title");
					getDataFromServer(title,token);
					break;
			}
		};
	};

	private void initView() {
		bar_img_back = (ImageView)findViewById(R.id.bar_img_back);
		bar_img_back.setOnClickListener(this);

		bar_et_search = (EditText)findViewById(R.id.bar_et_search);
		bar_et_search.setHint(R.string.live_search_hint);
		bar_et_search.addTextChangedListener(this);

		bar_btn_clear_search = (Button)findViewById(R.id.bar_btn_clear_search);
		// The clear button and the search row start hidden until the text watcher sees input.
		bar_btn_clear_search.setVisibility(View.GONE);
		bar_btn_clear_search.setOnClickListener(this);

		img_nont =(ImageView)findViewById(R.id.img_nont);
		live_list=(ListView)findViewById(R.id.live_list);
		search_item=(RelativeLayout)findViewById(R.id.search_item);
		search_item.setVisibility(View.GONE);
		search_item.setOnClickListener(this);

		tv_search_content=(TextView)findViewById(R.id.tv_search_content);

		// The keyboard request is deferred by 200 ms, so it runs after onCreate returns rather
		// than during it.
		bar_et_search.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(bar_et_search,0);
			}
		},200);
	}

	private void initEvent() {
		live_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										 @Override
										 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											 // position indexes flvSpreadCustomList, the same list
											 // initData hands to the adapter, so rows and beans
											 // match.
											 FlvSpreadCustom bean=(FlvSpreadCustom) flvSpreadCustomList.get(position);
											 String bid=bean.getId();
											 String pwd=bean.getPwd();
											 BigDecimal fee=bean.getFee();
											 // Only objecttype "4" (chosen members) sets isPeople.
											 // getObjecttype() must not return null here.
											 boolean isPeople = bean.getObjecttype().toString().equals("4");
											 // A null password or fee becomes an empty string; a
											 // fee of 12.50 is passed as "12.50".
											 starttoLive(bid,isPeople,pwd==null?"":pwd,fee==null?"":fee.toString());
										 }
										 });
	}

	private void starttoLive(String bid, boolean isPeople, String pwd, String feeType) {
		// All four values travel as Intent extras: id, pwd, fee as a string, and isPeople.
		startActivity(new Intent(this, FlvPlayActivity.class)
				.putExtra("id", bid)
				.putExtra("pwd", pwd)
				.putExtra("fee", feeType)
				.putExtra("isPeople", isPeople)
		);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_img_back:
				finish();
				break;
			case R.id.bar_btn_clear_search:
				// Setting empty text fires afterTextChanged, which hides the search row and this
				// button.
				bar_et_search.setText("");
				break;
			case R.id.bar_et_search:
				break;
			case R.id.search_item:
				// Searches with the trimmed text; with no network, only a toast shows and no
				// request is made.
				if(NetUtils.hasNetwork(this)){
					String title=bar_et_search.getText().toString().trim();
					findToken(0,title);//获取搜索结果

				}else{
					ToastUtil.show(this, R.string.net_connect_error);
				}
				break;
		}
	}
	/**
	 * 获取具体数据
	 * @param title
	 * @param token
	 */
	private void getDataFromServer(String title, String token) {
		RequestParams params = new RequestParams();
		params.add("title", title);
		// Always requests page 1 of the matches.
		params.add("pageindex", "1");
		params.add("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.add("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_FLVSPREADCUSTOMLIST, new ObjectCallBack<FlvSpreadCustom>() {

			@Override
			public void onSuccess(FlvSpreadCustom result) {
	
			}

			@Override
			public void onSuccess(List<FlvSpreadCustom> resultList) {
				progress.dismiss();
				// The search row hides once any result arrives, even an empty one; it returns on
				// the next text change.
				search_item.setVisibility(View.GONE);
				if(resultList!=null&&resultList.size()>0){
					live_list.setVisibility(View.VISIBLE);
					img_nont.setVisibility(View.GONE);
					flvSpreadCustomList=resultList;
					initData();
				}else{
					live_list.setVisibility(View.GONE);
					img_nont.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onSuccessMsg(String msg) {
			}

			@Override
			public void onError(int errorID, String msg) {
				// On failure, the earlier result list stays on screen.
				progress.dismiss();
				ToastUtil.show(FlvSearchActivity.this, msg);
			}
		});
	}
	
	private void initData(){
		// A new FlvAdapter is built for each search result.
		FlvAdapter adapter=new FlvAdapter(this,flvSpreadCustomList);
		live_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit, including the clear button's setText("").
		clearSearch();
	}

	/**
	 * 根据输入内容显示或隐藏搜索项
	 */
	private void clearSearch() {
		// Trimmed, so whitespace-only input counts as empty; for example, "  " hides the row and
		// the clear button.
		String search_content = bar_et_search.getText().toString().trim();
		if(TextUtils.isEmpty(search_content)){
			//隐藏搜索项
			search_item.setVisibility(View.GONE);
			bar_btn_clear_search.setVisibility(View.GONE);
		}else{
			//显示搜索项
			tv_search_content.setText(search_content);
			search_item.setVisibility(View.VISIBLE);
			bar_btn_clear_search.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取token后交给mHander查询搜索结果
	 */
	private void findToken(final int index,final String title) {
		// Dismissed in the getDataFromServer callbacks, or here when the token lookup fails.
		progress.show(R.string.comm_loading);
		// Both error overloads close the dialog and toast the message. On success, the token and
		// title go to mHander under what = index.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			public void onError(String message) {
				progress.dismiss();
				ToastUtil.show(FlvSearchActivity.this, message);
			}

			@Override
			public void onError(int errorCode, String message) {
				progress.dismiss();
				ToastUtil.show(FlvSearchActivity.this, message);
			}

			public void onSuccess(TokenInfo results) {
				Message msg = new Message();
				msg.what = index;
				msg.getData().putString("token", results.getToken());
				msg.getData().putString("title", title);
				mHander.sendMessage(msg);
			}
		});
	}


}
