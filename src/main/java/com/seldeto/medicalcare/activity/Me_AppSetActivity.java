/*
 * Settings screen: it opens the about, request and notification screens, toggles a stored download
 * preference, checks for a new version, clears the NIMClient message database or its storage
 * folder, and logs out. Logout runs as a chain: findToken shows a progress dialog and asks
 * AsyncAccount for the token. The result is posted to mHandler as message 0, handleMessage calls
 * logoutFromSer, and only the server's onSuccessMsg reply reaches logout(), which clears the
 * session and opens the login screen. The cache label is computed once in onCreate by summing file
 * sizes under the SDK storage directory.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.PreferenceManager;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.VersionUpdate;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.umeng.message.IUmengCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * @title 设置
 *
 */
public class Me_AppSetActivity extends BaseActivity implements View.OnClickListener{

	private NormalTopBar normalTopBar;
    private RelativeLayout rl_me_appset_about;
    private ImageView img_me_have_newversions;
    private RelativeLayout rl_me_cheackversion;
    private TextView txt_me_appset_about;
    private TextView txt_me_newversions;
    private ProgressDialogUtils mDialogUtils;
    
    private RelativeLayout me_request;
    private RelativeLayout btn_logout;
    private RelativeLayout rel_version_select;
    //是否wifi的控制
    private ImageView img_selset;
    private TextView tx_text;
	/**
	 * Read from PreferenceManager when the activity is constructed; initView picks the switch
	 * image and text from it, and each tap on img_selset flips it and writes it back through
	 * saveUpdateSet.
	 */
	private boolean isWifi=PreferenceManager.getInstance().getUpdateSet();
    /**
     * Byte total under the SDK storage directory, filled by setSize; it stays 0 if the walk
     * throws.
     */
    private long length;
    private int id;
	private RelativeLayout rl_me_news_notify;
	private RelativeLayout rl_me_deleter_all_msg;
	private RelativeLayout rl_me_deleter_all_cache;
	private TextView tx_cache_mb;
	private LinearLayout lin_login;
	
	/**
	 * Created without a Looper, so it is bound to the thread that constructs the activity, the
	 * main thread. findToken's callback posts the token here so logoutFromSer starts on that
	 * thread whatever thread the callback ran on. Only what 0, the value findToken(0) sends, is
	 * handled.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				logoutFromSer(msg.getData().getString("token"));
				}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_appset);
		initView();
		initEvent();
		setSize();
	}
	
	/**
     * 取得文件大小 
     * */  
	private long getFileSizes(File f) throws Exception {  
        long size = 0;  
          
        File flist[] = f.listFiles();  
        for (int i = 0; i < flist.length; i++) {  
            if (flist[i].isDirectory()) {  
                size = size + getFileSizes(flist[i]);  
            }else{
                size = size + getFileSize(flist[i]);  
            }  
        }  
        return size;  
    }
    
    /**
     * The size is whatever FileInputStream.available() reports for the opened file, and the stream
     * is closed in finally even if that call throws. A path that does not exist is created as an
     * empty file and counts as 0.
     */
    private final static long getFileSize(File file) throws Exception {  
        long size = 0;
        if (file.exists()) {
        	FileInputStream fis = null;  
            fis = new FileInputStream(file);  
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        else {
        	file.createNewFile();
        }
        return size;  
    }
	
	@Override
	protected void onResume() {
		// Re-runs showVersion on every return to this screen, so a version flag or login change
		// made elsewhere shows up.
		super.onResume();
		showVersion();		
	}


	private void showVersion() {
		// A true value from getAppVersionIsNews hides both the new-version icon and its text;
		// false shows them.
		boolean ret= HtkHelper.getInstance().getAppVersionIsNews();
		img_me_have_newversions.setVisibility(ret?View.GONE:View.VISIBLE);
		txt_me_newversions.setVisibility(ret?View.GONE:View.VISIBLE);
		// lin_login is shown only while HtkHelper holds a current user id.
		if(HtkHelper.getInstance().getCurrentUsernID() ==null){
			lin_login.setVisibility(View.GONE);
		}else{
			lin_login.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		me_request=(RelativeLayout) findViewById(R.id.me_request);
		me_request.setOnClickListener(this);
		btn_logout=(RelativeLayout) findViewById(R.id.me_details_btnLogout);
		btn_logout.setOnClickListener(this);
		rel_version_select=(RelativeLayout) findViewById(R.id.rel_version_select);
		
		mDialogUtils=new ProgressDialogUtils(this);
		// Logout button visibility is set once here from isLoggedIn and is not refreshed in
		// onResume, unlike lin_login.
		if(!HtkHelper.getInstance().isLoggedIn()){
			btn_logout.setVisibility(View.GONE);
		}else{
			btn_logout.setVisibility(View.VISIBLE);
		}
		
		txt_me_appset_about=(TextView) findViewById(R.id.txt_me_appset_about);
		normalTopBar=(NormalTopBar) findViewById(R.id.topbar_me_appset);
		rl_me_appset_about=(RelativeLayout) findViewById(R.id.rl_me_appset_about);
		normalTopBar.setTile(R.string.me_set);
		img_me_have_newversions=(ImageView) findViewById(R.id.img_me_have_newversions);
		txt_me_newversions=(TextView) findViewById(R.id.txt_me_newversions);
		rl_me_cheackversion=(RelativeLayout)findViewById(R.id.rl_me_cheackversion);
		rl_me_news_notify = (RelativeLayout)findViewById(R.id.rl_me_news_notify);
		rl_me_news_notify.setOnClickListener(this);
		rl_me_deleter_all_msg = (RelativeLayout)findViewById(R.id.rl_me_deleter_all_msg);
		rl_me_deleter_all_msg.setOnClickListener(this);
		rl_me_deleter_all_cache = (RelativeLayout)findViewById(R.id.rl_me_deleter_all_cache);
		rl_me_deleter_all_cache.setOnClickListener(this);
		tx_cache_mb=(TextView) findViewById(R.id.tx_cache_mb);
		lin_login=(LinearLayout)findViewById(R.id.lin_login);
		
		img_selset=(ImageView) findViewById(R.id.img_selset);
		img_selset.setOnClickListener(this);
		tx_text=(TextView) findViewById(R.id.tx_text);
		if(isWifi){
			img_selset.setImageResource(R.drawable.switch_on);
			tx_text.setText(R.string.start_dowmloud);
		}else{
			img_selset.setImageResource(R.drawable.switch_off);
			tx_text.setText(R.string.stop_dowmloud);
		}
		// showVersion needs img_me_have_newversions, txt_me_newversions and lin_login, so it must
		// come after their findViewById calls above.
		showVersion();
	}
	
	private void setSize() {		
		File destDir = new File(NIMClient.getSdkStorageDirPath());
		
		try {
			// Any exception from the walk is printed and leaves length as it was.
			length = getFileSizes(destDir);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Integer division truncates: 5,767,168 bytes gives 5 (5.5 rounded down), so "5MB", and
		// anything under 1,048,576 bytes shows "0MB". At 0 the label keeps its layout text.
		if(length>0){
			int valueMB = (int) (length/1024/1024);
            String value = valueMB+"MB";
            tx_cache_mb.setText(value);
         }	
	}
	
	private void initEvent() {
		rl_me_appset_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Me_AppSetActivity.this,Me_AboutAppActivity.class));
			}
		});
		
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Me_AppSetActivity.this.finish();
			}
		});

		rl_me_cheackversion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionUpdate versionUpdate=new VersionUpdate(Me_AppSetActivity.this);
				versionUpdate.checkUpdate(true);
					boolean ret= HtkHelper.getInstance().getAppVersionIsNews();
					img_me_have_newversions.setVisibility(ret?View.GONE:View.VISIBLE);
					txt_me_newversions.setVisibility(ret?View.GONE:View.VISIBLE);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.me_request:
				startActivity(new Intent(Me_AppSetActivity.this,RequestActivity.class));
				break;
			//注销
			case R.id.me_details_btnLogout:
				findToken(0);
				break;
			//下载设置状态开关
			case R.id.img_selset:
				if(isWifi){
					img_selset.setImageResource(R.drawable.switch_off);
					tx_text.setText(R.string.stop_dowmloud);
					isWifi=false;
					saveUpdateSet(isWifi);
				}else{
					img_selset.setImageResource(R.drawable.switch_on);
					tx_text.setText(R.string.start_dowmloud);
					isWifi=true;
					saveUpdateSet(isWifi);
				}
				break;
			case R.id.rl_me_news_notify:
				startActivity(new Intent(Me_AppSetActivity.this,NewsNotifyActivity.class));	
				break;
			case R.id.rl_me_deleter_all_msg:
				/*******删除所有消息***********/
				cleanAllHistory(R.id.rl_me_deleter_all_msg);
				break;
			case R.id.rl_me_deleter_all_cache:
				/*******删除所有缓存***********/
				cleanAllHistory(R.id.rl_me_deleter_all_cache);
				break;
			default:
				break;
		}
	}
	
	private void logoutFromSer(String token){
		
		RequestParams params=new RequestParams();
		params.add("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.add("token", token);
		
		new GetDataFromServer().getSingle(params,
				UrlManager.LOGOUT, new ObjectCallBack<String>() {					
					@Override
					public void onSuccessMsg(String parma) {
						mDialogUtils.dismiss();
						logout();
					}
					
					@Override
					public void onSuccess(String parma) {		
						mDialogUtils.dismiss();
					}
										
					@Override
					public void onSuccess(List<String> parma) {								
					}
					
					@Override
					public void onError(int code, String msg) {
						mDialogUtils.dismiss();
						ToastUtil.show(Me_AppSetActivity.this, msg);
					}
				});
	}
	
	private void saveUpdateSet(boolean bool){
		PreferenceManager.getInstance().setUpdateSet(bool);
	}
	
	/**
	 * Deletes every file below file depth first but leaves the directories themselves. A path
	 * whose listFiles returns null is skipped, and a failed delete is ignored.
	 */
	private void cleanCacheFile(File file) {
		File[] childFiles = file.listFiles();  
	    if(childFiles!=null){
    	    for(File f:childFiles){
    	    	if(f.isDirectory()){
    	    		cleanCacheFile(f);
    	    	}else if(f.exists()){
    	    		try{
    	    			f.delete();
    	    		}catch(Exception ignore){
    	    			// do nothing
    	    		}
    	    	}
    	    }
	    }
	}

	/**
	 * id picks both the confirmation text and, inside the callback, which action runs; nothing
	 * happens unless the dialog reports true.
	 */
	private void cleanAllHistory(final int id) {
		int content;
		if(id == R.id.rl_me_deleter_all_msg){
			content = R.string.clean_all_history;
		} else {
			content = R.string.clean_all_cache;
		}
		    DialogUtils.showDialog(this, R.string.tip_dialog, content, null, false,
		            new ValueCallBack<Boolean>() {

		                @Override
		                public void onSuccess(Boolean isOk) {
		                    if (!isOk) {
		                        return;
		                    }
		                    if(id == R.id.rl_me_deleter_all_msg){
		                    	NIMClient.getService(MsgService.class).clearMsgDatabase(true);
		                    	ToastUtil.show(Me_AppSetActivity.this, getString(R.string.connect_deleter_all_msg));
		                    } else if(id == R.id.rl_me_deleter_all_cache) {
		                    	String sdkStorageDirPath = NIMClient.getSdkStorageDirPath();
		                    	File file = new File(sdkStorageDirPath);
		                    	cleanCacheFile(file);
		                    	ToastUtil.show(Me_AppSetActivity.this, getString(R.string.connect_deleter_all_cache));
		                    	// The label is reset to "0MB" without calling setSize again.
		                    	tx_cache_mb.setText("0MB");
		                    }
		                }

		                @Override
		                public void onError(int code, String msg) {
		                    
		                }

						@Override
						public void onError(String msg) {
							
						}
		            });
	}
	
	/**
	 * 退出登录
	 */
	private void logout(){
		// Helper session state is cleared and both user-id setters get null before MainActivity's
		// static instance refreshes its UI, so that instance must be set by then. Push is then
		// disabled, and the login screen replaces this one.
		HtkHelper.getInstance().logoutClear();
		HtkHelper.getInstance().logout();
		HtkHelper.getInstance().setCurrentUserIds(null);
		HtkHelper.getInstance().setCurrentUserID(null);
		MainActivity.getInstance.RefreshUI();
		unregisUMMessage();
		Intent intent=new Intent(this, Me_LogInActivity.class);
		startActivity(intent);
		finish();
	}

	private void unregisUMMessage() {
		// Disables the push agent held by HtkApplication; both result callbacks are empty, so the
		// outcome is not acted on.
		HtkApplication.getInstance().mPushAgent.disable(new IUmengCallback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(String s, String s1) {
			}
		});
	}
	
	private void findToken(final int optType) {
		// The progress dialog opened here is dismissed on either token error, or later by
		// logoutFromSer's callbacks when the server replies.
		mDialogUtils.show(R.string.Is_logout);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo parma) {
				Message msg=new Message();
				msg.what=optType;
				// The token travels in the message's data Bundle under "token", the key
				// handleMessage reads.
				msg.getData().putString("token", parma.getToken());
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(String msg) {
				mDialogUtils.dismiss();
			}

			@Override
			public void onError(int code, String msg) {
				mDialogUtils.dismiss();
			}
		});
	}	
}
