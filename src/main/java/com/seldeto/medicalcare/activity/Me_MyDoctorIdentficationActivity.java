/*
 * Lists the doctors awaiting review by the current user and opens the review screen for a tapped
 * row. Any cached list from DBManager is shown first. findToken(0) then fetches a token, and
 * mHandler case 0 passes it to getDoctorList, which replaces the list and adapter with the
 * server's reply and saves it. Only an account with status 2 can open a row; other accounts get a
 * dialog leading to Me_JingJiRenSetActivity. When a review succeeds, onActivityResult drops the
 * reviewed row by its position.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_MyDoctorAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 被认证的在此处呈现
 *
 */
public class Me_MyDoctorIdentficationActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private NormalTopBar normalTopBar;
	private Me_MyDoctorAdapter adapter;
	/**
	 * Reassigned first to the cached list and then to the server list. Row clicks and result
	 * handling index into whichever list was assigned last.
	 */
	private List<DoctorCustom>list=new ArrayList<DoctorCustom>();
	private ListView listView;
	private ProgressDialogUtils progress;
	private RelativeLayout tips;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_health_listview);
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_me_details_listview);
		normalTopBar.setTile(R.string.fra_me_doctor_title);
		initEvent();
		initView();
	}
	@Override
	protected void onResume() {
		// The adapter is null until a cached or server list has been shown, so nothing is
		// refreshed before then.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	private void initView() {
		tips=(RelativeLayout) findViewById(R.id.appointment_tips);
		progress = new ProgressDialogUtils(this);
		// Stays visible until the cached list is shown, or, with no cache, until the server
		// replies or fails.
		progress.show(getString(R.string.comm_loading));
		listView=(ListView) findViewById(R.id.me_info_set_listview);
		listView.setOnItemClickListener(this);
		// Cached pending doctors are shown straight away, then replaced by the server's list,
		// which is saved for the next visit.
		list=DBManager.getInstance().getIdentificationDoctorList();
		// With an empty cache the progress dialog waits for the server. With a cache it closes at
		// once, and the refresh runs without it.
		if (list.size()==0) {
			findToken(0);
		}else{
			adapter=new Me_MyDoctorAdapter(this,1,list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progress.dismiss();
			findToken(0);
		}
	}
	/**
	 * 获取数据
	 * @param token 
	 */
	private void getDoctorList(String token){
		RequestParams params = new RequestParams();
		params.put("agentid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("ispass", 3);
		params.put("token", token);
		GetDataFromServer getData=new GetDataFromServer();
		getData.getList(params, UrlManager.FIND_DOCTOR_CUSTOM_LIST_BY_AGENTID_AND_ISPASS, new ObjectCallBack<DoctorCustom>() {
			
			@Override
			public void onSuccess(List<DoctorCustom> object) {
				progress.dismiss();
				// A null reply leaves the current list, adapter and tips as they were.
				if (object!=null) {
					list=object;
					adapter=new Me_MyDoctorAdapter(Me_MyDoctorIdentficationActivity.this,1,list);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The empty-state tips are shown only after an empty server reply or a server
					// error.
					if (list.size()==0) {
						tips.setVisibility(View.VISIBLE);
					}
					DBManager.getInstance().saveIdentificationDoctorList(object);
				}
			}
			
			@Override
			public void onSuccess(DoctorCustom t) {
				
			}
			
			@Override
			public void onSuccessMsg(String msg) {
				
			}
			
			@Override
			public void onError(int error, String msg) {
				Log.d("获取已经认证医生错误：", msg);
				progress.dismiss();
				tips.setVisibility(View.VISIBLE);
			}
		});
	}
	private void initEvent(){
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Me_MyDoctorIdentficationActivity.this.finish();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The current user's stored account decides whether rows can be opened; status 2 allows
		// review.
		Account account=new AccountDao(Me_MyDoctorIdentficationActivity.this).getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		if (account.getStatus()==2) {
			// The extra keys match what the review screen reads. Request code 1 is the one
			// onActivityResult checks, and "position" comes back in its result.
			startActivityForResult(new Intent(this, Me_MyDoctorGetIdentficationActivity.class)
			.putExtra("good", list.get(position).getGoodat()).putExtra("intro", list.get(position).getIntro())
			.putStringArrayListExtra("list", (ArrayList<String>)list.get(position).getSqcUrlList())
			.putExtra("name", list.get(position).getNickname()).putExtra("job",list.get(position).getJobtitlename()).putExtra("id", list.get(position).getId()).
			putExtra("position", position).putExtra("avatar", list.get(position).getAvatar()).
			putExtra("code", list.get(position).getCode()), 1);
		}else{
			final Dialog d = new Dialog(this, R.style.MyDialogStyle);
			View dialogView = LayoutInflater.from(this).inflate(R.layout.act_contact_userset_setmsg,null);
			d.setCanceledOnTouchOutside(true);
			TextView msgContext=(TextView) dialogView.findViewById(R.id.chat_msg_context);
			// The dialog's OK button opens Me_JingJiRenSetActivity, and cancel only closes the
			// dialog.
			msgContext.setText(getString(R.string.far_invite_hezuo_tips));
			Button button=(Button) dialogView.findViewById(R.id.chat_msg_ok);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Me_MyDoctorIdentficationActivity.this, Me_JingJiRenSetActivity.class));
					d.dismiss();
				}
			});	
			Button button1=(Button) dialogView.findViewById(R.id.chat_msg_cancel);
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
			d.setCanceledOnTouchOutside(true);
			d.setContentView(dialogView);
			d.show();
		}
	}
	/**
	 * 1 is the request code used in onItemClick, and RESULT_OK is sent after a successful
	 * review. The entry is removed by index from the list the adapter is showing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1&&resultCode==RESULT_OK) {
			list.remove(data.getExtras().getInt("position"));
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Only case 0 is used; it loads the list with the fetched token.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				getDoctorList(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取token
	 */
	private void findToken(final int optType) {
		// Either error callback closes the progress dialog and shows the message. The list then
		// keeps whatever the cache supplied, and the tips stay hidden.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_MyDoctorIdentficationActivity.this, msg);
			}

			@Override
			public void onSuccess(TokenInfo token) {
				Message message=new Message();
				message.what=optType;
				message.getData().putString("token", token.getToken());
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_MyDoctorIdentficationActivity.this, msg);
			}
		});		
	}
}
