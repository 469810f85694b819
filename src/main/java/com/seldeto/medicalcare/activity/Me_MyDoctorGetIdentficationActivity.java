/*
 * Shows one doctor's profile awaiting review and lets the current user approve or reject it.
 * initView fills the profile from the local contact record when the doctor's id is found there,
 * and otherwise from the intent extras. It also lists the credential image URLs in a grid that
 * opens a full-screen pager. The top bar's send button opens a dialog, and approving, or rejecting
 * with a typed reason, calls findToken, whose token comes back through mHandler case 0 to
 * getIndent. A successful post deletes the cached pending entry, returns the list position to the
 * caller and, after an approval, chains a second token fetch that adds the doctor as a friend.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncGroup;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证处理界面
 *
 */
public class Me_MyDoctorGetIdentficationActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private NormalTopBar normalTopBar;
	private Context context;
	private EditText edit;
	private TextView cnickname;
	private TextView nickname,jobname,goodmsg,intromsg,codeView;
	private ImageView qr;
	/**
	 * Replaced in initView by the intent's "list" extra, which may be null; GridAdapter is
	 * attached only when that list is non-null and non-empty, so its getCount never sees null.
	 */
	private List<String> list=new ArrayList<String>();
	private ExpandGridView vg;
	private String good,avatarurl,name,job,code,intro,id;
	
	private Account account;
	/**
	 * Index of this doctor's row in the calling list screen, sent back on success.
	 */
	int pos;
	private ImageView fra_me_img_icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_mydoctor_identification);
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_me_mydoctor_detail);
		// Giving the top bar focus on open means the reason field does not hold focus when the
		// screen appears.
		normalTopBar.setTile(R.string.fra_me_doctor_get_title);
		normalTopBar.setFocusable(true);
		normalTopBar.setFocusableInTouchMode(true);
		normalTopBar.requestFocus();
		// Must be set before any dialog button can call progress.show; the field is declared
		// further down as a member.
		progress=new ProgressDialogUtils(this);
		// The application context is what GridAdapter uses to inflate its grid cells.
		context=getApplicationContext();
		initEvent();
		initView();
	}
	private void initView() {
		edit=(EditText) findViewById(R.id.me_details_editor);
		edit.addTextChangedListener(mTextWatcher);
		qr=(ImageView) findViewById(R.id.chat_qr);
		qr.setVisibility(View.GONE);
		good=this.getIntent().getStringExtra("good");
		avatarurl=this.getIntent().getStringExtra("avatar");
		code=getIntent().getStringExtra("code");
		intro=getIntent().getStringExtra("intro");
		name=this.getIntent().getStringExtra("name");
		job=this.getIntent().getStringExtra("job");
		id=this.getIntent().getStringExtra("id");
		// Bundle.getInt returns 0 when "position" is absent.
		pos=this.getIntent().getExtras().getInt("position");
		list = getIntent().getStringArrayListExtra("list");
		goodmsg=(TextView) findViewById(R.id.me_details_good_msg);
		intromsg=(TextView) findViewById(R.id.me_details_msg);
		nickname=(TextView) findViewById(R.id.chat_nickname);
		jobname=(TextView) findViewById(R.id.chat_jobname);
		vg=(ExpandGridView) findViewById(R.id.vgv);
		vg.setOnItemClickListener(this);
		codeView = (TextView) findViewById(R.id.chat_id);
		cnickname=(TextView) findViewById(R.id.nickname);
		cnickname.setVisibility(View.VISIBLE);
		fra_me_img_icon=(ImageView) findViewById(R.id.fra_me_img_icon);
		//判断是否存在与通讯录中   存在取得数据库中数据  否则取得前页的数据
		account=DBManager.getInstance().getContactById(id);
		// In the contact branch the avatar, good-at, intro, nickname and job title come from the
		// stored account, and the "name" and "job" extras are not used. The code line always comes
		// from the intent.
		if (account!=null) {
			codeView.setText(getString(R.string.far_me_code)+":"+code);
			if (!TextUtils.isEmpty(account.getShrinkavatar())) {
				ImageLoader.getInstance().displayImage(account.getShrinkavatar(), fra_me_img_icon);
			}else{
				fra_me_img_icon.setBackgroundResource(R.drawable.doctor);
			}
			if (!TextUtils.isEmpty(account.getGoodat())) {
				goodmsg.setText(account.getGoodat());
			}
			if (!TextUtils.isEmpty(account.getIntro())) {
				intromsg.setText(account.getIntro());
			}
			// The first name line is looked up the same way in both branches; only an empty result
			// falls back to the "not set" text.
			String usernick=AccountUtils.getContactNickName(false,null, id);
			if (!TextUtils.isEmpty(usernick)) {
				nickname.setText(getString(R.string.me_name)+':'+usernick);
			}else{
				nickname.setText(getString(R.string.me_name)+':'+getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(account.getNickname())) {
				cnickname.setText(getString(R.string.fra_me_nick)+':'+account.getNickname());
			}else{
				cnickname.setText(getString(R.string.fra_me_nick)+':'+getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(account.getJobtitlename())) {
				jobname.setText(getString(R.string.fra_me_job_jbname)+':'+account.getJobtitlename());
			}else{
				jobname.setText(getString(R.string.fra_me_job_jbname)+':'+getString(R.string.fra_me_job_noset));
			}
		}else{
			codeView.setText(getString(R.string.far_me_code)+":"+code);
			if (!TextUtils.isEmpty(avatarurl)) {
				ImageLoader.getInstance().displayImage(avatarurl, fra_me_img_icon);
			}else{
				fra_me_img_icon.setBackgroundResource(R.drawable.doctor);
			}
			// An empty or null good-at or intro leaves whatever text the layout already holds.
			if (good!=null&&!good.equals("")) {
				goodmsg.setText(good);
			}
			if (intro!=null&&!intro.equals("")) {
				intromsg.setText(intro);
			}
			String usernick=AccountUtils.getContactNickName(false,null, id);
			if (!TextUtils.isEmpty(usernick)) {
				nickname.setText(getString(R.string.me_name)+':'+usernick);
			}else{
				nickname.setText(getString(R.string.me_name)+':'+getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(name)) {
				cnickname.setText(getString(R.string.fra_me_nick)+':'+name);
			}else{
				cnickname.setText(getString(R.string.fra_me_nick)+':'+getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(job)) {
				jobname.setText(getString(R.string.fra_me_job_jbname)+':'+job);
			}else{
				jobname.setText(getString(R.string.fra_me_job_jbname)+':'+getString(R.string.fra_me_job_noset));
			}
		}
        // With no images the grid has no adapter and stays empty.
        if (list!=null&&list.size() != 0){
        	vg.setAdapter(new GridAdapter());
        }
	}
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.fra_me_doctor_btn);
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same confirmation layout is reused here; the OK button means approve and the
				// cancel button means reject.
				final Dialog d = new Dialog(Me_MyDoctorGetIdentficationActivity.this, R.style.MyDialogStyle);
				View dialogView = LayoutInflater.from(Me_MyDoctorGetIdentficationActivity.this).inflate(R.layout.act_contact_userset_setmsg,null);
				d.setCanceledOnTouchOutside(true);
				TextView msgContext=(TextView) dialogView.findViewById(R.id.chat_msg_context);
				Button button=(Button) dialogView.findViewById(R.id.chat_msg_ok);
				button.setText(getString(R.string.fra_me_jingjiren_hezuo_applysuccess));
				Button button1=(Button) dialogView.findViewById(R.id.chat_msg_cancel);
				button1.setText(getString(R.string.fra_me_jingjiren_hezuo_applyfalse_not));
				msgContext.setText(getString(R.string.fra_me_doctor_identcontext));
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// findToken(0, ...) routes the fetched token to handler case 0, which
						// passes num on to getIndent as ispass.
						progress.show(getString(R.string.comm_loading));
						//1代表认证通过
						findToken(0, 1, null);
						d.dismiss();
					}
				});
				button1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Rejecting requires a reason. When the field is empty, only a toast is
						// shown and no request is made.
						if (edit.getText().toString().equals("")) {
							ToastUtil.show(Me_MyDoctorGetIdentficationActivity.this, getString(R.string.write_nopass_forwhy));
						}else{
							progress.show(getString(R.string.comm_loading));
							//2代表认证不通过
							findToken(0, 2, null);
						}
						// The dialog closes even when the reason was empty, so the user must tap
						// send again after typing one.
						d.dismiss();
					}
				});
				d.setContentView(dialogView);
				d.show();
			}
		});
	}
	/**
	 * 认证用户
	 * @param token 
	 */
	private void getIndent(final int ispass,String token){
		//获取Edittext中的输入值
		String context=edit.getText().toString().replaceAll(",", "，");
		// The request carries the doctor id, the reason text with commas already swapped for
		// full-width commas, ispass (1 approve, 2 reject), the current user's id as agentid, and
		// the token.
		RequestParams params = new RequestParams();
		params.put("doctorid", id);
		params.put("context", context);
		params.put("ispass", ispass);
		params.put("agentid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		GetDataFromServer getData=new GetDataFromServer();
		getData.postData(params, UrlManager.UPDATE_DOCTORSQC, new ObjectCallBack<DocSqcCustom>() {
			
			@Override
			public void onSuccess(DocSqcCustom t) {
				// After an approval this chains another token fetch. what=2 with optType 1
				// becomes findToken(1, 0, id), which lands in case 1 and calls addFriend for this
				// doctor with a newly fetched token.
				if (ispass == 1) {
				Message message=new Message();
				message.what=2;
				message.getData().putInt("optType", 1);
				message.getData().putString("id", id);
				mHandler.sendMessage(message);
				}
				// Runs after both approval and rejection, so the local pending list no longer
				// holds this doctor either way.
				DBManager.getInstance().deleteIdentificationDoctors(id);
				progress.dismiss();
				Intent in=new Intent();
				// The list screen removes the row at "position" only for request code 1 with this
				// result.
				Me_MyDoctorGetIdentficationActivity.this.setResult(RESULT_OK, in.putExtra("position", pos));
				Me_MyDoctorGetIdentficationActivity.this.finish();
			}
			
			// This endpoint is handled as a single-object reply, so the list form does nothing.
			@Override
			public void onSuccess(List<DocSqcCustom> list) {
				
			}
			
			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：", msg);
			}
			
			// On failure the screen stays open with the reason intact, so the user can retry from
			// the dialog.
			@Override
			public void onError(int error, String msg) {
				Log.d("认证错误信息：", msg);
				ToastUtil.show(Me_MyDoctorGetIdentficationActivity.this, msg);
				progress.dismiss();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pager gets the whole URL list plus the tapped index, sent as a String, and type 1.
		Intent intent=new Intent();
        intent.putStringArrayListExtra("list", (ArrayList<String>)list);
        intent.putExtra("position", String.valueOf(position));
        intent.putExtra("type", 1);
        intent.setClass(Me_MyDoctorGetIdentficationActivity.this, ImagePagerActivity.class);
        startActivity(intent);
	}
	private ProgressDialogUtils progress;
	/**
	 * Rows reuse convertView through viewHolder, so each cell's ImageView is looked up only once.
	 * getItem returns the position rather than the URL.
	 */
	public class GridAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
		      View view = convertView;
		      viewHolder holder;
		      if (view == null) {
		    	  view = LayoutInflater.from(context).inflate(R.layout.act_me_details_inds_imageview,parent,false);
		    	  holder=new viewHolder();
		    	  holder.iv = (ImageView) view.findViewById(R.id.me_details_img);
			      view.setTag(holder);
			}else{
				 holder = (viewHolder) view.getTag();
			}	      	   
	      	 // Each cell loads its URL asynchronously through the shared ImageLoader.
	      	 ImageLoader.getInstance().displayImage(list.get(position), holder.iv);
			 return view;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class viewHolder{
			ImageView iv;
		}
	}
	/**
	 * Limits the reason to 20 characters. If a 21st character is typed at the end, the caret is at
	 * 21, so delete(20, 21) drops it. The following setText fires this watcher again with 20
	 * characters, which passes the check, and the caret is then moved to the end.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
	    private CharSequence temp;
	
	    private int editStart ;
	
	    private int editEnd ;
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    	
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // Keeps the live text so afterTextChanged can measure its length.
	        temp = s;
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	        editStart = edit.getSelectionStart();
	        editEnd = edit.getSelectionEnd();
	        if (temp.length() > 20) {
	            ToastUtil.show(Me_MyDoctorGetIdentficationActivity.this, getString(R.string.fra_me_textlong1)+"20"+getString(R.string.fra_me_textlong));
	            s.delete(editStart-1, editEnd);
	            edit.setText(s);
	            edit.setSelection(edit.getText().toString().length());
	        }
	    }
	};
	
	/**
	 * 获取token
	 */
	private void findToken(final int optType,final int num,final String id) {
		// optType selects the handler case that receives the token. num is the ispass value used
		// by case 0, and id is the doctor used by case 1. Both error callbacks close the progress
		// dialog and show the message.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_MyDoctorGetIdentficationActivity.this, msg);
			}

			@Override
			public void onSuccess(TokenInfo token) {
				// Posting to mHandler runs the follow-up on the thread that created the activity,
				// not inside the token callback.
				Message message=new Message();
				message.what=optType;
				message.getData().putString("token", token.getToken());
				message.getData().putInt("num", num);
				message.getData().putString("id", id);
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_MyDoctorGetIdentficationActivity.this, msg);
			}
		});		
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			// Case 0 posts the review decision, case 1 adds the doctor as a friend with the
			// fetched token, and case 2 starts another token fetch.
			switch (msg.what) {
			case 0:
				getIndent(msg.getData().getInt("num"), msg.getData().getString("token"));
				break;
			case 1:
				AsyncGroup asyncGroup = new AsyncGroup(Me_MyDoctorGetIdentficationActivity.this);
	    		asyncGroup.addFriend(msg.getData().getString("id"),0,msg.getData().getString("token"));
				break;
			case 2:
				// The message built after approval carries no "num", so getInt yields 0 here, and
				// case 1 does not read it.
				findToken(msg.getData().getInt("optType"), msg.getData().getInt("num"), msg.getData().getString("id"));
				break;
			default:
				break;
			}
		}
	};
}
