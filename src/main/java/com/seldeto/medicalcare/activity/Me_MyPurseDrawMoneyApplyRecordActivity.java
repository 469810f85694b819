/*
 * Shows the current user's withdrawal application records. If the device has a network, a loading
 * dialog appears and the stored token is looked up asynchronously. The token then goes through a
 * Handler as message 1 to getData, which asks the server for the first page of records. A
 * non-empty result replaces the adapter's list; an empty result, or no network, shows the empty
 * view instead. The top bar's send button opens the withdrawal screen for a result, and a
 * successful return reloads the list.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.MyPurseMoneyAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocDrawMoneyApplyRecordCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 * 
 */
public class Me_MyPurseDrawMoneyApplyRecordActivity extends BaseActivity {

	private NormalTopBar normalbar;
	/**
	 * Starts empty so the adapter has a non-null list before any response; a successful load
	 * replaces this reference with the server's list.
	 */
	private List<DocDrawMoneyApplyRecordCustom> customList = new ArrayList<DocDrawMoneyApplyRecordCustom>();

	private ListView listView;
	private MyPurseMoneyAdapter adapter;

    private ProgressDialogUtils progressDialogUtils;
    /**
     * Empty-state view, shown in place of the list when there is no network or the server returns
     * no records.
     */
    private RelativeLayout img_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_applyrecordcustom);
		progressDialogUtils = new ProgressDialogUtils(this);
		initView();
		initEvent();

        // Without a network no request is made, and the empty view replaces the list right away.
        if (NetUtils.hasNetwork(this)) {
            findToken();
        } else {
            ToastUtil.show(this, R.string.net_connect_error);
            img_null.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
	}

    private void findToken() {
        // The dialog is dismissed on token lookup errors below, or otherwise by whichever getData
        // callback fires.
        progressDialogUtils.show(R.string.comm_loading);
        // 查找本地存的的Token
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo value) {
                // The token is passed as message what=1 with the string key "token", so getData
                // runs on the thread the Handler was created on, which is the one that built this
                // activity.
                Message message = new Message();
                message.what = 1;
                message.getData().putString("token", value.getToken());
                handler.sendMessage(message);

            }

            @Override
            public void onError(int error, String errorMsg) {
                progressDialogUtils.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                progressDialogUtils.dismiss();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what=1 starts a load; any other message is ignored.
            switch (msg.what) {
                case 1:
                    String token = msg.getData().getString("token");
                    getData(token);
                    break;
                default:
                    break;
            }
        }
    };

	private void initEvent() {
		normalbar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		normalbar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent localIntent = new Intent(Me_MyPurseDrawMoneyApplyRecordActivity.this,
						Me_MyPurseDrawMoneyActivity.class);
				// Request code 1 is the one checked in onActivityResult to trigger a refresh.
				startActivityForResult(localIntent, 1);
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  // Only request code 1 returning RESULT_OK reloads the list; a cancelled withdrawal
		  // leaves the shown records unchanged.
		  switch (requestCode) {  
          case 1:  
              if (resultCode == RESULT_OK) {  
            	  //刷新列表
            	  findToken();
            	  
            	  // Passes RESULT_OK on so the screen that opened this one also learns that a
            	  // withdrawal was made.
            	  setResult(RESULT_OK);
              }  
              break;
          default:  
              break;  
      } 
	}

	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.normalbar);
		normalbar.setTile(R.string.take_money_record);
		normalbar.setSendVisibility(true);
		normalbar.setSendName(R.string.regist_get_money);
		img_null = (RelativeLayout) findViewById(R.id.img_null);
		
		listView = (ListView) findViewById(R.id.list);
		// The adapter is given the initial empty customList and later receives the loaded list
		// through setList.
		adapter = new MyPurseMoneyAdapter(Me_MyPurseDrawMoneyApplyRecordActivity.this, customList);
		listView.setAdapter(adapter);
		
	}
	
	/*获取数据from 服务器*/
	 
	public void getData( String token) {
		// Only page "1" is requested, identified by the current user id and the token; no further
		// pages are fetched here.
		RequestParams params = new RequestParams();
		params.add("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.add("token", token);
		params.add("currentpage", "1");
		GetDataFromServer getDataFromServer = new GetDataFromServer();
		getDataFromServer.getList(params, UrlManager.FIND_DOCDRAWMONEYAPPLYRECORDLIST_BY_USERID, 
				new ObjectCallBack<DocDrawMoneyApplyRecordCustom>() {

			@Override
			public void onSuccess(DocDrawMoneyApplyRecordCustom t) {
                // Every callback dismisses the loading dialog, so it closes whichever result
                // arrives.
                progressDialogUtils.dismiss();
			}

			@Override
			public void onSuccess(List<DocDrawMoneyApplyRecordCustom> list) {
                progressDialogUtils.dismiss();
				// A null or empty list counts as no records and shows the empty view instead of
				// the list.
				if(list !=null && list.size()>0){
					listView.setVisibility(View.VISIBLE);
					img_null.setVisibility(View.GONE);
												
					customList = list;
					// setList points the adapter at the new list, and notifyDataSetChanged redraws
					// the rows from it.
					adapter.setList(customList);
					adapter.notifyDataSetChanged();

				}else{
					listView.setVisibility(View.GONE);
					img_null.setVisibility(View.VISIBLE);
										
				}
			
			}

			@Override
			public void onSuccessMsg(String msg) {
                progressDialogUtils.dismiss();
			}

			@Override
			public void onError(int code, String errorMsg) {
					progressDialogUtils.dismiss();

			}
		});
	}
	
	/**
	 * Row adapter for withdrawal records that reuses row views through ViewHolder tags.
	 */
	public class MyListAdapter extends BaseAdapter {
		private List<DocDrawMoneyApplyRecordCustom> customlist;

		
		public MyListAdapter(List<DocDrawMoneyApplyRecordCustom> customlist) {
			// Keeps the caller's list reference, so getCount and getView read that list directly.
			this.customlist = customlist;
		}

		
		public void setList(List<DocDrawMoneyApplyRecordCustom> customlist) {
			this.customlist = customlist;
		}
		@Override
		public int getCount() {
			return customlist.size();
		}
		

		@Override
		public Object getItem(int position) {
			return customlist.get(position);
			
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its three text views cached in a ViewHolder; a recycled
			// row gets its holder back from the tag and skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Me_MyPurseDrawMoneyApplyRecordActivity.this).inflate(R.layout.act_apply_item, null);
				holder.tx_how_much = (TextView)convertView
						.findViewById(R.id.tx_how_much);
				holder.tx_statu = (TextView)convertView
						.findViewById(R.id.tx_statu);
				holder.tx_time = (TextView)convertView
						.findViewById(R.id.tx_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DocDrawMoneyApplyRecordCustom custom = customlist.get(position);
			// A null record skips all binding, so this call sets none of the row's text views.
			if(custom !=null){
				holder.tx_how_much.setText("¥ "+custom.getTotal().toString());
				// Status 0 shows the pending text; any other status value shows the finished text.
				if(custom.getStatus()==0){
					holder.tx_statu.setText(R.string.waite_handler);
				}else{
					holder.tx_statu.setText(R.string.finish_handler);
				}
				// The applydate string is parsed by DateUtils.StringToDate with a null second
				// argument, and the resulting date is formatted by getTimestampString.
				holder.tx_time.setText(DateUtils.getTimestampString(DateUtils.StringToDate(custom.getApplydate(), null)));

			}

			
			return convertView;
		}

	}
	    /**
	     * Caches the amount, status and time views of one row so a recycled row can be rebound
	     * without looking them up again.
	     */
	    public class ViewHolder {
			
			TextView tx_how_much ;
			TextView tx_statu ;
			TextView tx_time;

		}
}
