/*
 * Lets the user compose either a circle topic or a health-record log entry from text plus one kind
 * of media (images, one video or, for logs, one voice clip) and posts it to the server. onCreate
 * reads the "type" extra, and the send button turns the current state into a handler operation
 * code. findToken fetches a token and hands that code back through the handler, which dispatches
 * to postTopicContext, sendTopicFile or postRecordLog. The flags getimage, getvideo and getsound,
 * plus urlList with its trailing "img" add-tile, hold the attached media, and the pickers in
 * openDialog refuse a second media kind. A saved health log then fetches a fresh token and calls
 * emPowerSet to store who may see it, using the power array filled by the authorization screen.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthrecordAuthorityCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.BitmapCompressUtils;
import com.seldeto.medicalcare.utils.CamreaUtlis;
import com.seldeto.medicalcare.utils.FileUploadUtils;
import com.seldeto.medicalcare.utils.FileUploadUtils.upLoadCallBack;
import com.seldeto.medicalcare.utils.FileUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UUIDBuild;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.VideoUtils;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PlayVideoActivity;
import com.seldeto.medicalcare.widget.soundrecording.AudioRecordButton;
import com.seldeto.medicalcare.widget.soundrecording.AudioRecordButton.AudioFinishRecorderListener;
import com.seldeto.medicalcare.widget.soundrecording.MediaManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own grid click, long-click and view click listener, so the grid and the privacy and
 * sound rows all route into onItemClick, onItemLongClick and onClick below.
 */
public class HealthTopic_SendmsgActivity extends PermissionActivity implements OnItemClickListener, OnClickListener,OnItemLongClickListener{

	private Bitmap mBitmap;
	private ExpandGridView gridview;
	private LineEditText appear_context;
	private LinearLayout ll_sendtopic_view,powerLayout,lin_voice;
	public final static String SEND_TOPIC = "send_topic";
	private String imagename = null,pathImage,docStarttime,docEndtime,friendEndtime,friendStarttime,doctorids,friendids;
	private String soundpath;
	private RelativeLayout rl_sound, rl_empower;
	private TextView soundtime,tv_contextnumbers,healthrecordlog_tips;
	private ImageView sound;
	private GridAdapter adapter;
	private NormalTopBar normalTopBar;
	private ImageButton btn_videoPlay;
	private Uri imageUri = null;
	private TextView btn_choose, btn_takephoto,btn_srcvideo, btn_voice;
	/**
	 * Media flags: only one of them is set at a time, because each picker in openDialog returns
	 * early while another flag is set. They choose which upload branch the send button takes.
	 */
	private boolean getimage = false,getvideo =false,getsound = false;;
	public static final int DIALOG_CHOOSEVIEW = 2;
	Date date = new Date();
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Local paths of attached images, always ending with the "img" sentinel that draws the add
	 * tile. Code that sends files strips the sentinel first and appends it again afterwards.
	 */
	private List<String> urlList = new ArrayList<String>();
	public static final int TAKE_PHOTO = 1, CHOOSE_PHOTO = 3;
	private ProgressDialogUtils progress;
	private Account account;
	/**
	 * Topic visibility checkboxes in the order me, doctor, patient, everyone. At most one is 1,
	 * and it starts on "everyone". getdata turns this array into the three visibility strings.
	 */
	private int[] check = new int[] { 0, 0, 0, 1 };
	/**
	 * Set from the launching intent. A value of 2 means a health-record log; any other value sends
	 * a topic.
	 */
	private int type = 0;
	private ImageView iv_power_of_me, iv_power_of_doctor, iv_power_of_paitent, iv_power_of_everyone;
	private String voiceTime;
	File file = null;

	/**
	 * UI控件
	 */
	private RelativeLayout rb_power_of_me, rb_power_of_doctor, rb_power_of_paitent, rb_power_of_everyone;
	/**
	 * Authorization flags in the order all doctors, some doctors, all friends, some friends,
	 * private, as written into the record and into emPowerSet. The default marks the record
	 * private until the authorization screen returns its own array.
	 */
	private int[] power = new int[] { 0, 0, 0, 0, 1};
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_healthycircle_appear);
		progress = new ProgressDialogUtils(this);
		account = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
		
		normalTopBar = (NormalTopBar)findViewById(R.id.topbar_topic_send);
		// The intent must carry extras holding "type", or getExtras() returns null here. Any value
		// other than 1 gets the health-log title, but only 2 switches to the health-log save path.
		type = this.getIntent().getExtras().getInt("type");
		if (type == 1)
			normalTopBar.setTile(R.string.chat_msg_topic);
		else
			normalTopBar.setTile(R.string.send_healthrecordlog);
		normalTopBar.setOnBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HealthTopic_SendmsgActivity.this.finish();
				
			}
		});
		normalTopBar.setSendVisibility(true);
		if (type == 2)
			normalTopBar.setSendName(R.string.comm_save);
		else
			normalTopBar.setSendName(R.string.healthy_send);
		normalTopBar.setOnSendListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getdata runs before any branch, so the visibility strings match the current
				// checkboxes by the time a topic upload reads them.
				getdata();
				if (NetUtils.hasNetwork(HealthTopic_SendmsgActivity.this)) {
					// Health log path. Every branch uses operation code 8, and the third argument
					// tells postRecordLog what to upload: 0 text only, 1 images, 2 video, 3 sound.
					if (type == 2) {
						// If there is no media and no text, the toast shows and none of the
						// branches below match either, so nothing is sent.
						if (!getimage && !getvideo && !getsound && appear_context.getText().toString().equals(""))
							ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.healthrecord_context_nonull));
						
						if (!getsound && !getimage && !getvideo && !appear_context.getText().toString().equals(""))
							findToken(8, null, 0);
						else if (getimage)
							findToken(8, null, 1);
						else if (getvideo)
							findToken(8, null, 2);
						else if (getsound)
							findToken(8, null, 3);
					} else if (check[0] == 0 && check[1] == 0 && check[2] == 0 && check[3] == 0){
						ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.fra_me_power_get));
						return;
					} else {
						// Topics check only images and video, because the voice option in
						// openDialog is shown only when type is 2. Text alone goes to code 5
						// (postTopicContext); media goes to code 6 (sendTopicFile).
						if (!getimage && !getvideo && appear_context.getText().toString().equals("")){
							ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.fra_me_job_setall));
					    } else if (!getimage && !getvideo && !appear_context.getText().toString().equals("")){
					    	findToken(5, null, 0);
					    } else if (getimage) {
					    	findToken(6, null, 1);
					    } else if (getvideo) {
							findToken(6, null, 2);
						}
					}
				} else 
					ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.comm_no_netconnect));
			}
		});
		tv_contextnumbers = (TextView)findViewById(R.id.tv_contextnumbers);
		btn_videoPlay=(ImageButton)findViewById(R.id.play);
		appear_context = (LineEditText)findViewById(R.id.appear_context);
		appear_context.addTextChangedListener(mTextWatcher);
		if (type != 2)
			appear_context.setHint(getString(R.string.appear_topic_msg));
		gridview = (ExpandGridView)findViewById(R.id.topic_gridview);
		gridview.setOnItemClickListener(HealthTopic_SendmsgActivity.this);
		gridview.setOnItemLongClickListener(HealthTopic_SendmsgActivity.this); 
		// Decoded once and shared by every grid cell that shows the "img" sentinel.
		mBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.em_smiley_add_btn_nor));
		// Seeds the list with the sentinel so the grid starts with just the add tile.
		urlList.add("img");
		adapter = new GridAdapter(this, 0, urlList);
		gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		powerLayout = (LinearLayout) findViewById(R.id.health_topic_power);
		rl_sound = (RelativeLayout)findViewById(R.id.rl_sound);
		rl_sound.setOnClickListener(this);
		rl_sound.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				delSound();
				return true;
			}
		});
		soundtime = (TextView)findViewById(R.id.soundtime);
		sound = (ImageView)findViewById(R.id.sound);
		
		/** 隐私设置 */
		rb_power_of_me = (RelativeLayout) findViewById(R.id.rb_power_of_me);
		rb_power_of_me.setOnClickListener(this);
		rb_power_of_doctor = (RelativeLayout) findViewById(R.id.rb_power_of_doctor);
		rb_power_of_doctor.setOnClickListener(this);
		rb_power_of_paitent = (RelativeLayout) findViewById(R.id.rb_power_of_paitent);
		rb_power_of_paitent.setOnClickListener(this);
		rb_power_of_everyone = (RelativeLayout) findViewById(R.id.rb_power_of_everyone);
		rb_power_of_everyone.setOnClickListener(this);
		iv_power_of_me = (ImageView) findViewById(R.id.iv_power_of_me);
		iv_power_of_doctor = (ImageView) findViewById(R.id.iv_power_of_doctor);
		iv_power_of_everyone = (ImageView) findViewById(R.id.iv_power_of_everyone);
		iv_power_of_paitent = (ImageView) findViewById(R.id.iv_power_of_paitent);

		ll_sendtopic_view = (LinearLayout) findViewById(R.id.ll_sendtopic_view);
		ll_sendtopic_view.setOnClickListener(this);
		healthrecordlog_tips = (TextView) findViewById(R.id.healthrecordlog_tips);
		rl_empower = (RelativeLayout) findViewById(R.id.rl_empower);
		rl_empower.setOnClickListener(this);
		
		// Health logs use the authorization screen behind rl_empower instead of the four
		// visibility boxes. Because of this, check stays at its default for them.
		if (type == 2){
			powerLayout.setVisibility(View.GONE);
			rl_empower.setVisibility(View.VISIBLE);
		}
		// With the patient option hidden, check[2] cannot be set in this mode.
		if (HtkHelper.getInstance().isDocAgent())
			rb_power_of_paitent.setVisibility(View.GONE);
		
		/**
		 * 点击播放图标，放视频
		 */
		videoPlay();
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the newest text so afterTextChanged can read its length; the counter shows the
			// current length, capped at 300 once the limit is reached.
			temp = s;
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		// Limits the text to 300 characters. When one more character makes it 301, the character
		// just before the cursor is removed and the cursor is put back. For example, typing at
		// position 120 gives editStart 121, deletes the range 120–121, and leaves the cursor at
		// 120: the watcher run that the delete starts sets editStart to the new cursor.
		@Override
		public void afterTextChanged(Editable s) {
			editStart = appear_context.getSelectionStart();  
			editEnd = appear_context.getSelectionEnd(); 
			if (temp.length() < 300)
				tv_contextnumbers.setText("("+String.valueOf(appear_context.getText().toString().length())+"/300)");
			if (temp.length() >= 300)
				tv_contextnumbers.setText("(300/300)");
			if (temp.length() == 301) {
				ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.fra_me_textlong1)+"300"+getString(R.string.fra_me_textlong));
				s.delete(editStart-1, editEnd);
				int tempSelection = editStart;
				appear_context.setText(s);
				appear_context.setSelection(tempSelection);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard, and the event is reported as
		// consumed.
		hideSoftKeyboard();
		return true;
	}
	
	/**
	 * Runs on the thread that created the activity. It turns message codes into actions: 1, 2 and
	 * 4 show result toasts; 5, 6 and 8 start an upload with the token in the bundle; 7 fetches
	 * another token; 3 sends the authorization.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.topic_send_success));
				break;
				
			case 2:
				ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.topic_send_error));
				break;
			case 3:
				emPowerSet(msg.getData().getString("objectid"), msg.getData().getString("token"));
				break;
			case 4:
				ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.record_success));
				break;
			case 5:
				postTopicContext(msg.getData().getString("token"));
				break;
			case 6:
				sendTopicFile(msg.getData().getInt("type"), msg.getData().getString("token"));
				break;
			case 7:
				// postRecordLog puts no "type" into a code-7 message, so Bundle.getInt yields 0
				// here.
				findToken(msg.getData().getInt("optType"), msg.getData().getString("objectid"), msg.getData().getInt("type"));
				break;
			case 8:
				postRecordLog(msg.getData().getInt("type"), msg.getData().getString("token"));
				break;
			}
		};
	};
	
	/**
	 * Saves a health-record log in a single multipart upload, with type choosing the attachments
	 * (0 none, 1 images, 2 video, 3 sound). On success it stores the record locally, chains into
	 * the authorization request and returns the record to the caller.
	 */
	protected void postRecordLog(final int type, final String token){
		final List parameters = new ArrayList<BasicNameValuePair>();
	    parameters.add(new BasicNameValuePair("userid", HtkHelper.getInstance().getCurrentUsernID()));
	    parameters.add(new BasicNameValuePair("context", appear_context.getText().toString()));
	    parameters.add(new BasicNameValuePair("token", token));
	    
	    // An empty isFileUpload value marks a text-only log; any attachment sends "fileUpload".
	    if (type == 0) {
	    	parameters.add(new BasicNameValuePair("isFileUpload", ""));
	    } else 
	    	parameters.add(new BasicNameValuePair("isFileUpload", "fileUpload"));
	    
	    // The sentinel leaves the list while the files are gathered and is put back afterwards.
	    // Images are compressed here first, and the compressed results are sent instead of the
	    // original paths. Video and sound add their single path to the upload list.
	    urlList.remove("img");
	    final List imageList = new ArrayList();
	    switch (type) {
		case 1:
			for (int i = 0; i < urlList.size(); i++) {
				imageList.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(this, urlList.get(i)));
			}
			break;
		case 2:
			imageList.add(videopath);
			break;
		case 3:
			imageList.add(soundpath);
			// The voice length recorded by the voice dialog goes with the sound file.
			parameters.add(new BasicNameValuePair("voicelength", voiceTime));
			break;
		}
	    urlList.add("img");
	    
		// The upload runs on a new thread. The callback's toast and chaining go through the
		// handler, not straight to the views.
		new Thread(){
			public void run() {
				
				FileUploadUtils fileUpload = new FileUploadUtils(UrlManager.INSERT_PATIENTHEALTHLOG);
				
				fileUpload.Upload(parameters, imageList, new upLoadCallBack() {
					
					@Override
					public void onup(boolean success, final JsonObject json) {
						
						if (success) {
							progress.dismiss();
							PatientHealthlogCustom custom = new Gson().fromJson(json, PatientHealthlogCustom.class);
							// The server result is overwritten with the power flags chosen on the
							// authorization screen (or the private default), so the local database
							// copy matches what emPowerSet will send.
							custom.setIsauthorityalldoctor(power[0]);
							custom.setIspartauthoritydoctor(power[1]);
							custom.setIsauthorityallfriend(power[2]);
							custom.setIspartauthorityfriend(power[3]);
							custom.setIsprivary(power[4]);
							DBManager.getInstance().saveHealthyRecord(custom);
							handler.sendEmptyMessage(4);
							// Code 7 with optType 3 makes the handler fetch a new token and then
							// call emPowerSet with this record's id.
							Message msg = new Message();
							msg.what = 7;
							msg.getData().putInt("optType", 3);
							msg.getData().putString("objectid", custom.getId());
							handler.sendMessage(msg);
							Type listType = new TypeToken<PatientHealthlogCustom>(){}.getType();
							String result = new Gson().toJson(custom, listType);
							// Returns the saved log to the caller as JSON under the "list" extra,
							// then closes the screen.
							setResult(RESULT_OK, new Intent().putExtra("list", result));
							finish();
						} else {
							progress.dismiss();
							handler.sendEmptyMessage(2);
						}
					}
				});
			}
		}.start();
	}
	
	//上传纯文本topic
		protected void postTopicContext(final String token){
			
			
			// First request: creates the topic from the text alone. The second request, to the
			// file endpoint, reuses the returned id together with the visibility strings.
			RequestParams params = new RequestParams();
			params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
			params.put("context", appear_context.getText().toString());
			params.put("token", token);
			GetDataFromServer getdata = new GetDataFromServer();
			getdata.postData(params, UrlManager.INSERT_TOPIC, 
					new ObjectCallBack<TopicCustom>() {

				@Override
				public void onError(int arg0, String arg1) {
					// On failure the dialog closes and code 2 shows the send-error toast.
					Log.d("纯文本topic：", arg1);
					progress.dismiss();
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onSuccess(TopicCustom custom) {
					// Builds the second request from the server's copy of the topic, so id, userid
					// and context are the stored values.
					final List parameters = new ArrayList<BasicNameValuePair>();
			        parameters.add(new BasicNameValuePair("userid", custom.getUserid()));
			        parameters.add(new BasicNameValuePair("context", custom.getContext()));
			        parameters.add(new BasicNameValuePair("id", custom.getId()));
			        parameters.add(new BasicNameValuePair("isFileUpload", ""));
			        parameters.add(new BasicNameValuePair("isCommonage", isCommonage));
			        parameters.add(new BasicNameValuePair("isDomain", isDomain));
			        parameters.add(new BasicNameValuePair("isSecrecy", isSecrecy));
			        parameters.add(new BasicNameValuePair("token", token));
			        
			        // With getimage false, only the "img" sentinel is in the list. The upload gets a
			        // copy without it, so the text-only upload carries no files.
			        urlList.remove("img");
			        final List imageList = new ArrayList(urlList);
			        urlList.add("img");
					new Thread(){
						public void run() {
							
							FileUploadUtils fileUpload = new FileUploadUtils(UrlManager.INSERT_TOPICFILE);
							
							fileUpload.Upload(parameters, imageList, new upLoadCallBack() {
								
								@Override
								public void onup(boolean success, final JsonObject json) {
									
									// On success the topic is saved locally and returned to the
									// caller as JSON under "list" before the screen finishes.
									if (success) {
										handler.sendEmptyMessage(1);
										progress.dismiss();
										TopicCustom custom = new Gson().fromJson(json, TopicCustom.class);
										DBManager.getInstance().saveHealthyTopic(custom);
										final Type type = new TypeToken<TopicCustom>(){}.getType();
				        				String result = new Gson().toJson(custom, type);
				        				setResult(RESULT_OK, new Intent().putExtra("list", result));
										hideSoftKeyboard();
										
										//发送CMD透传
										if (isDomain.equals("0") && isCommonage.equals("0") && isSecrecy.equals("1")){
											
										} else if (isDomain.equals("1") && isCommonage.equals("1") && isSecrecy.equals("0")){
											SendCMDMessage.sendCMDMessageUpdateHealthyTopic(custom, account.getType(), 1);
										} else if (isDomain.equals("0") && isCommonage.equals("1") && isSecrecy.equals("0")){
											SendCMDMessage.sendCMDMessageUpdateHealthyTopic(custom, account.getType(), 2);
										} else if (isDomain.equals("1") && isCommonage.equals("0") && isSecrecy.equals("0")){
											SendCMDMessage.sendCMDMessageUpdateHealthyTopic(custom, account.getType(), 3);
										}
										
										finish();
									} else {
										progress.dismiss();
										handler.sendEmptyMessage(2);
									}
								}
							});
						}
					}.start();
				}
				

				@Override
				public void onSuccess(List<TopicCustom> list) {
					
				}

				@Override
				public void onSuccessMsg(String resultMsg) {
					
				}
			});
		}

		/**
		 * Path of the recorded video; an empty string means none. Set by request 200 and cleared
		 * when request 4 reports a deletion.
		 */
		private String videopath="";
		
		//上传带文件的topic
		protected void sendTopicFile(final int type, final String token){
			
			RequestParams params = new RequestParams();
			params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
			params.put("context", appear_context.getText().toString());
			params.put("token", token);
			GetDataFromServer getdata = new GetDataFromServer();
			getdata.postData(params, UrlManager.INSERT_TOPIC, 
					new ObjectCallBack<TopicCustom>() {

				@Override
				public void onError(int arg0, String arg1) {
					// On failure the dialog closes and code 2 shows the send-error toast.
					Log.d("上传视频-错误：", arg1);
					progress.dismiss();
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onSuccess(TopicCustom custom) {
					final List parameters = new ArrayList<BasicNameValuePair>();
			        parameters.add(new BasicNameValuePair("userid", custom.getUserid()));
			        parameters.add(new BasicNameValuePair("context", custom.getContext()));
			        parameters.add(new BasicNameValuePair("id", custom.getId()));
			        // Unlike the text-only path, this marks the upload as carrying files.
			        parameters.add(new BasicNameValuePair("isFileUpload", "fileUpload"));
			        parameters.add(new BasicNameValuePair("isCommonage", isCommonage));
			        parameters.add(new BasicNameValuePair("isDomain", isDomain));
			        parameters.add(new BasicNameValuePair("isSecrecy", isSecrecy));
			        parameters.add(new BasicNameValuePair("token", token));
			        
			        // For video, urlList holds no images (choosing video is refused while images
			        // are attached), so the upload list gets just the video path. Otherwise the
			        // images are compressed first. The "img" sentinel is put back afterwards.
			        urlList.remove("img");
			        final List imageList = new ArrayList();
			        if (type == 2)
			        	imageList.add(videopath);
			        else {
			        	for (int i = 0; i < urlList.size(); i++) {
							imageList.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(HealthTopic_SendmsgActivity.this, urlList.get(i)));
						}
			        }
			        urlList.add("img");
					new Thread(){
						public void run() {
							
							FileUploadUtils fileUpload = new FileUploadUtils(UrlManager.INSERT_TOPICFILE);
							
							fileUpload.Upload(parameters, imageList, new upLoadCallBack() {
								
								@Override
								public void onup(boolean success, final JsonObject json) {
									
									if (success) {
										
										// Success mirrors postTopicContext: toast, local save,
										// JSON result under "list", and the same visibility-based
										// update notice.
										handler.sendEmptyMessage(1);
										progress.dismiss();
										TopicCustom custom = new Gson().fromJson(json, TopicCustom.class);
										DBManager.getInstance().saveHealthyTopic(custom);
										final Type type = new TypeToken<TopicCustom>(){}.getType();
				        				String result = new Gson().toJson(custom, type);
				        				setResult(RESULT_OK, new Intent().putExtra("list", result));
				        				
				        				//发送CMD透传
										if (isDomain.equals("0") && isCommonage.equals("0") && isSecrecy.equals("1")){
											
										} else if (isDomain.equals("1") && isCommonage.equals("1") && isSecrecy.equals("0")){
											SendCMDMessage.sendCMDMessageUpdateHealthyTopic(custom, account.getType(), 1);
										} else if (isDomain.equals("0") && isCommonage.equals("1") && isSecrecy.equals("0")){
											SendCMDMessage.sendCMDMessageUpdateHealthyTopic(custom, account.getType(), 2);
										} else if (isDomain.equals("1") && isCommonage.equals("0") && isSecrecy.equals("0")){
											SendCMDMessage.sendCMDMessageUpdateHealthyTopic(custom, account.getType(), 3);
										}
										
										hideSoftKeyboard();
			        					finish();
									} else {
										progress.dismiss();
										handler.sendEmptyMessage(2);
									}
								}
							});
						}
					}.start();
				}

				

				@Override
				public void onSuccess(List<TopicCustom> list) {
					
				}

				@Override
				public void onSuccessMsg(String resultMsg) {
					
				}
			});
		}
	
	/**
	 * The play button is visible only after a video is recorded. PlayVideoActivity gets type 1,
	 * and an OK result under request 4 clears the video.
	 */
	private void videoPlay(){
		btn_videoPlay.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				// The empty-string check matches how videopath is reset, so tapping after a
				// deletion does nothing.
				if (videopath != null && !videopath.equalsIgnoreCase("")){
					Intent intent = new Intent();
					intent.putExtra("path", videopath);
					intent.putExtra("type", 1);//1:删除作为标识
					intent.setClass(HealthTopic_SendmsgActivity.this, PlayVideoActivity.class);
					startActivityForResult(intent, 4);
				}
			}
		});
	}
	
	/**
	 * Asks for confirmation, then drops the voice clip by clearing getsound and showing the grid
	 * again. soundpath keeps its value but is ignored while getsound is false.
	 */
	protected void delSound(){
		final Dialog d = new Dialog(this, R.style.MyDialogStyle);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.act_contact_userset_setmsg, null);
		d.setCanceledOnTouchOutside(true);
		TextView chat_msg_context = (TextView)layout.findViewById(R.id.chat_msg_context);
		chat_msg_context.setText(getString(R.string.delete_healthrecordlog_sound));
		Button ok = (Button)layout.findViewById(R.id.chat_msg_ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getsound = false;
				ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.comm_del_success));
				rl_sound.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				d.dismiss();
			}
		});
		Button cancel = (Button)layout.findViewById(R.id.chat_msg_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.setCanceledOnTouchOutside(true);
		d.setContentView(layout);
		d.show();
	}
	
	/**
	 * Grid adapter over urlList. It keeps the same list object it was built with, which is why
	 * onActivityResult builds a new adapter after urlList is replaced.
	 */
	public class GridAdapter extends ArrayAdapter<String> {
		private Context context;
		private List<String> list;
		private int res;

		public GridAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);

			this.context = context;
			this.list = objects;
			this.res = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is stored as the view's tag, so a recycled cell reuses its ImageView
			// lookup.
			viewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.topicfile_imageview, parent, false);
				holder = new viewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.me_details_img);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			if (list.get(position).equals("img")) {
				
				holder.iv.setImageBitmap(mBitmap);
				
			} else {
				
				ImageLoader.getInstance().displayImage("file://" + list.get(position), holder.iv);
			}
			return convertView;
		}

		class viewHolder {
			ImageView iv;
		}

	}

	/**
	 * Picker dialog for adding media. Each option first asks for runtime permissions, and its
	 * granted callback refuses to run while another media kind is attached, so one post never
	 * mixes images, video and sound.
	 */
	private void openDialog() {
		
		final Dialog d = new Dialog(this, R.style.MyDialogStyle);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.act_healthy_sendtopic_dialog, null);
		btn_choose = (TextView) layout.findViewById(R.id.btn_choose);
		btn_takephoto = (TextView) layout.findViewById(R.id.btn_takephoto);
		btn_srcvideo = (TextView) layout.findViewById(R.id.btn_srcvideo);
		// The voice option exists only for health logs.
		if (type == 2) {
			lin_voice = (LinearLayout)layout.findViewById(R.id.lin_voice);
			lin_voice.setVisibility(View.VISIBLE);
			btn_voice = (TextView)layout.findViewById(R.id.btn_voice);
			btn_voice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					requestRuntimePermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"},
							new PermissionListener() {
								
								@Override
								public void onGranted() {
									d.dismiss();
									// Voice is refused when images or a video are attached; the
									// picker dialog is dismissed first either way.
									if (getimage || getvideo)
										return;
									final Dialog d1 = new Dialog(HealthTopic_SendmsgActivity.this, R.style.MyDialogStyle);
									LayoutInflater inflater1 = LayoutInflater.from(HealthTopic_SendmsgActivity.this);
									View layout1 = inflater1.inflate(R.layout.act_healthrecord_soundrecording_button, null);
									AudioRecordButton AudioButton = (AudioRecordButton)layout1.findViewById(R.id.soundbutton);
									AudioButton.setAudioFinishRecorderListener(new AudioFinishRecorderListener() {
										
										@Override
										public void onFinished(float seconds, String filePath) {
											
											// A length of "0" counts as too short: the recording
											// dialog stays open and no flag is set. Otherwise the
											// clip replaces the grid, and its length is shown in
											// seconds and kept for upload.
											if (MediaManager.gettime(filePath).equals("0")) {
												ToastUtil.show(HealthTopic_SendmsgActivity.this, "录音时间过短，请重新录制");
											}else{
												getsound = true;
												gridview.setVisibility(View.GONE);
												rl_sound.setVisibility(View.VISIBLE);
												healthrecordlog_tips.setVisibility(View.VISIBLE);
												voiceTime = MediaManager.gettime(filePath);
												soundtime.setText(voiceTime + "\"");
												soundpath = filePath;
												d1.dismiss();
											}
											
										}
									});
									d1.setCanceledOnTouchOutside(true);
									d1.setContentView(layout1);
									d1.show();
									// Layout changes after show() place the recorder at the bottom
									// of the screen at full width.
									Window dialogWindow = d1.getWindow();  
									WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
									lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
									lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
									lp.gravity = Gravity.BOTTOM;
									dialogWindow.setAttributes(lp);  
								}
								
								@Override
								public void onDenied(List<String> deniedPermissions) {
									d.dismiss();
									ToastUtil.show(HealthTopic_SendmsgActivity.this, deniedPermissions);
								}
							});
				}
			});
		}
		d.setCanceledOnTouchOutside(true);
		d.setContentView(layout);
		d.show();
		
		btn_srcvideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				requestRuntimePermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                        new PermissionListener() {

                            @Override
                            public void onGranted() {
                                
                                // Video is refused while images or sound are attached.
                                if (getimage || getsound)
                					return;
                				// The camera availability check runs on a new thread; the recorder
                				// result returns under request code 200.
                				new Thread() {
                					public void run() {
                					
                					if (CamreaUtlis.isCameraCanUse()) {
                						
                						Intent intent = new Intent(HealthTopic_SendmsgActivity.this, HealthTopic_RecVideoActivity.class);
                						startActivityForResult(intent, 200);
                						
                					} else {
                						ToastUtil.show(HealthTopic_SendmsgActivity.this, getString(R.string.no_carmea_power));
                					}
                					d.dismiss();
                					}
                				}.start();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            	ToastUtil.show(HealthTopic_SendmsgActivity.this, deniedPermissions);
                            }
                        });
			}
		});
		
		btn_choose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				requestRuntimePermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                        new PermissionListener() {

                            @Override
                            public void onGranted() {
                                
                                //打开手机内存图片文件夹  
                                if (getvideo || getsound)
                                	return;
                                Intent intent = new Intent(HealthTopic_SendmsgActivity.this, Image_SelectorActivity.class);
                                // The current list, sentinel included, goes to the selector. Its
                                // OK result replaces urlList completely under CHOOSE_PHOTO.
                                intent.putStringArrayListExtra("list", (ArrayList<String>)urlList);
                                intent.putExtra("type", 0);
                				startActivityForResult(intent, CHOOSE_PHOTO);
                				d.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            	ToastUtil.show(HealthTopic_SendmsgActivity.this, deniedPermissions);
                            }
                        });
			}
		});
		
		btn_takephoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				requestRuntimePermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"},
                        new PermissionListener() {

                            @Override
                            public void onGranted() {
                                
                                //创建File对象，用于存储拍照后的图片  
                				if (getvideo || getsound)
                					return;
                				// The camera writes to a fresh random .jpg in the app storage
                				// folder. imagename keeps the leading "/" so onActivityResult can
                				// rebuild the same path by plain concatenation.
                				imagename = "/"+ UUIDBuild.getUUID()+".jpg";
                				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                				imageUri = Uri.fromFile(new File(FileUtils.getStorageFilePath(), imagename));
                				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                				startActivityForResult(intent, TAKE_PHOTO); // 启动相机程序
                				d.dismiss();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                            	ToastUtil.show(HealthTopic_SendmsgActivity.this, deniedPermissions);
                            }
                        });
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: TAKE_PHOTO and CHOOSE_PHOTO for images, 200 for recorded video, 4 for the
		// video player's delete, 5 for the authorization screen. Each case acts only on RESULT_OK.
		switch (requestCode) {
		case TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				getimage = true;
				pathImage = FileUtils.getStorageFilePath() + imagename;
				// Inserting at size-1 keeps the sentinel last; with ["a", "img"] the new photo
				// goes to index 1, giving ["a", new, "img"].
				urlList.add(urlList.size()-1, pathImage);
				adapter = new GridAdapter(this, 0, urlList);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The tip appears once at least one real entry sits beside the sentinel.
				if (urlList.size()> 1)
					healthrecordlog_tips.setVisibility(View.VISIBLE);
			}
			break;
		case CHOOSE_PHOTO:
			if (resultCode == RESULT_OK) {
				getimage = true;
				// The old list is emptied before urlList points at the returned list. A new
				// adapter is then needed, because the old one still holds the old list.
				urlList.clear();
				urlList = data.getStringArrayListExtra("list");
				urlList.add("img");
				adapter = new GridAdapter(this, 0, urlList);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (urlList.size()> 1)
					healthrecordlog_tips.setVisibility(View.VISIBLE);
			}
			break;
		case 200:
			if (resultCode == RESULT_OK) {
				
				videopath = data.getStringExtra("path");
				// A zero-length file means the recording failed. getvideo stays false and the grid
				// stays visible.
				File file = new File(videopath);
				if (file.length() == 0)
					ToastUtil.show(this, getString(R.string.carmea_error));
				else {
					getvideo = true;
					// The video's thumbnail becomes the play button's background, and the grid is
					// hidden while the video is attached.
					Bitmap bitmap = VideoUtils.createVideoThumbnails(videopath);
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					btn_videoPlay.setBackgroundDrawable(bd);
					btn_videoPlay.setVisibility(View.VISIBLE);
					gridview.setVisibility(View.GONE);
				}
				
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				// PlayVideoActivity's OK result means the video was deleted, so its flag, button
				// and path are reset.
				getvideo = false;
				btn_videoPlay.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				videopath = "";
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				docStarttime = data.getStringExtra("docStarttime");
				docEndtime = data.getStringExtra("docEndtime");
				friendEndtime = data.getStringExtra("friendEndtime");
				friendStarttime = data.getStringExtra("friendStarttime");
				// Replaces the whole power array and the doctor and friend id lists; emPowerSet
				// and postRecordLog read them later.
				power = data.getExtras().getIntArray("power");
				doctorids = data.getStringExtra("doctorids");
				friendids = data.getStringExtra("friendids");
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideSoftKeyboard(); //隐藏软键盘
		// Opens the picker only from the sentinel tile and only while fewer than 9 images are
		// attached: 9 images plus the sentinel make size 10, which blocks it.
		if (urlList.size() < 10 && urlList.get(position).equals("img"))
			openDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaManager.release();
		progress.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The four visibility rows act as an exclusive choice that can also be cleared: ticking
		// one clears the others, and clicking a ticked one unticks it.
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
			} else {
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
			} else {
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
			} else {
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
			} else {
				check[3] = 0;
				iv_power_of_everyone.setBackgroundResource(R.drawable.em_dx_checkbox_off);
			}
			break;
		case R.id.ll_sendtopic_view:
			hideSoftKeyboard(); //隐藏软键盘
			break;
		case R.id.rl_sound:
			// The sound icon runs the play animation until playback completes, then shows its
			// still image again.
			sound.setBackgroundResource(R.anim.play);
			AnimationDrawable animationDrawable = (AnimationDrawable) sound
			.getBackground();
			animationDrawable.start();
			if (soundpath != null)
				MediaManager.playSound(soundpath,
						new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								sound.setBackgroundResource(R.drawable.y1);
							}
						}, null, null);
			break;
		case R.id.rl_empower:
			// Request 5 opens the authorization screen; its result fills power, the date ranges
			// and the id lists.
			startActivityForResult(new Intent(this, EmPowerSetActivity.class).putExtra("type", 3), 5);
			break;
		}
	}

	
	/**
	 * Maps the ticked visibility box to the three strings sent with topics: private gives secrecy
	 * 1, doctors gives domain 1, patients gives commonage 1, everyone gives domain and commonage
	 * 1. With nothing ticked the strings keep their previous values, but the send button stops
	 * topics in that case.
	 */
	protected void getdata() {
	
		if (check[0] == 1) { //私密
			isSecrecy = "1";
			isDomain = "0";
			isCommonage = "0";
		} else if (check[1] == 1) { //仅医生
			isSecrecy = "0";
			isDomain = "1";
			isCommonage = "0";
		} else if (check[2] == 1) { //仅好友
			isSecrecy = "0";
			isDomain = "0";
			isCommonage = "1";
		} else if (check[3] == 1) { //公开
			isSecrecy = "0";
			isDomain = "1";
			isCommonage = "1";
		}
	}

	/**
	 * Defaults match the initial "everyone" tick in check.
	 */
	private String isSecrecy = "0",isDomain = "1",isCommonage = "1";
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Only real image tiles can be deleted. The sentinel returns true and opens nothing.
		if (!urlList.get(position).equals("img")){
			final Dialog d = new Dialog(this, R.style.MyDialogStyle);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.act_healthcomment_delbutton, null);
			TextView del = (TextView)layout.findViewById(R.id.hea_comment_delbutton);
			d.setCanceledOnTouchOutside(true);
			d.setContentView(layout);
			d.show();
			del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Removes the path the user pressed. When only the sentinel is left, getimage
					// clears so video or sound can be picked again.
					urlList.remove(position);
					if (urlList.size() == 1)
						getimage = false;
					adapter.notifyDataSetChanged();
					d.dismiss();
				}
			});
			return false;
		} else 
			return true;
	}
	
	/**
	 * @Description: 添加授权用户
	 * @param objectid 相应的objectid
	 * @param token
	 */
	protected void emPowerSet(final String objectid, String token) {
		
		// In this class emPowerSet is reached only after a health-log upload, where type is 2, so
		// the record's objectid is sent and recordtype is 1.
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		if (type == 1)
			params.put("isAllAuthority", "1");
		else
			params.put("objectid", objectid);
		// Date ranges are sent only for a record that is not private, and only for the doctor or
		// friend group whose all or part flag is set.
		if (power[4] == 0) {
			if (power[0] == 1 || power[1] == 1) {
				params.put("doctorstartdate", docStarttime);
				params.put("doctorenddate", docEndtime);
			}
			if (power[2] == 1 || power[3] == 1) {
				params.put("friendstartdate", friendStarttime);
				params.put("friendenddate", friendEndtime);
			}
		}
		params.put("isauthorityalldoctor", power[0]);
		params.put("ispartauthoritydoctor", power[1]);
		params.put("isauthorityallfriend", power[2]);
		params.put("ispartauthorityfriend", power[3]);
		params.put("isprivary", power[4]);
		params.put("recordtype", (type == 0) ? 0 : 1);
		params.put("token", token);
		// Id lists go only with the partial flags, since the all flags cover every doctor or
		// friend.
		if (power[1] == 1)
			params.put("doctorids", doctorids);
		if (power[3] == 1)
			params.put("friendids", friendids);
		new GetDataFromServer().postListData(params, 
							UrlManager.INSERT_OR_UPDATE_HEALTH_RECORD_AUTHORITY, 
							new ObjectCallBack<PatientHealthrecordAuthorityCustom>(){
								
								@Override
								public void onError(int arg0, String arg1) {
									Log.d("添加授权用户错误：", arg1);
									ToastUtil.show(HealthTopic_SendmsgActivity.this, arg1);
								}

								@Override
								public void onSuccess(PatientHealthrecordAuthorityCustom custom) {
								}

								@Override
								public void onSuccess(List<PatientHealthrecordAuthorityCustom> list) {
									
									// Stores the first returned authorization, then its doctor
									// list under "1" and its friend list under "0", each only when
									// that group has access.
									DBManager.getInstance().saveEmPowerDetails(list.get(0));
									if (list.get(0).getIsauthorityalldoctor() == 1 ||list.get(0).getIspartauthoritydoctor() == 1) {			
										DBManager.getInstance().saveEmPowerList(list.get(0).getDoctorList(), "1");
									}
									if (list.get(0).getIsauthorityallfriend() == 1 || list.get(0).getIspartauthorityfriend() == 1) {
										DBManager.getInstance().saveEmPowerList(list.get(0).getFriendList(), "0");
									}
								}

								@Override
								public void onSuccessMsg(String resultMsg) {
								}

						
				});
	}
	
	/**
	 * Shows the loading dialog and fetches a token. On success it posts optType as the message
	 * code with objectid, token and type in the bundle, and the handler starts the matching
	 * request. On either error it only closes the dialog.
	 */
	private void findToken(final int optType, final String objectid, final int type){
		
		progress.show(getString(R.string.comm_loading));
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onError(int errorCode, String errorMgs) {
				progress.dismiss();
			}

			@Override
			public void onError(String errorMgs) {
				progress.dismiss();
			}

			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				// The handler runs this message on its own thread, so the follow-up request starts
				// there rather than inside the token callback.
				final Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("objectid", objectid);
				msg.getData().putString("token", tokenInfo.getToken());
				msg.getData().putInt("type", type);
				handler.sendMessage(msg);
				
			}
		});
	}
}
