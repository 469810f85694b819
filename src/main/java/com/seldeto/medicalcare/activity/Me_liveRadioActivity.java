/*
 * Lets the user choose a video quality and a capture mode, then asks a remote server to create a
 * live room and opens the anchor screen with the returned push URL. Each choice is shown by
 * swapping the drawables of its buttons and is stored in a field. The send button builds a
 * form-encoded request and runs it as a NimHttpTask on a lazily created pool. The task blocks on
 * HttpClientWrapper on a pool thread and then posts the NimHttpCallback to uiHandler. onCreate
 * must set up uiHandler before any task is submitted.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.RoomInfoEntityDao;
import com.seldeto.medicalcare.service.HttpClientWrapper;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Me_liveRadioActivity extends BaseActivity implements View.OnClickListener {
	/**选择顶部布局**/
	private NormalTopBar topbar_me_collect;
	private RadioGroup hDGroup,sDGroup,fluencyGroup;
	private RadioButton radioHD,radioSD,radioFluency;
	private RadioGroup normalModeGroup,beautyModeGroup;
	private RadioButton normalModeBtn,beautyModeBtn;
	private Button constact_sendmsg;
	/**
	 * Set to "HD", "SD" or "D" by onClick; the default "SD" matches the drawables that initView
	 * marks as used.
	 */
	private String quality = "SD";//分辨率
	/**
	 * Holds "NormalMode" or "BeautyMode"; the default matches the initial drawables of the mode
	 * buttons.
	 */
	private String live_radio_select_modle = "NormalMode";//模式
	private boolean open_audio = true;//开启音频
	private boolean open_video = true;//开启视频
	private boolean useFilter = true;//是否使用滤镜
	private boolean faceBeauty = false;//是否使用美颜

	/**
	 * Bound to the main looper, so every NimHttpCallback runs on the UI thread, where it can show
	 * a toast or start an activity.
	 */
	private Handler uiHandler;

	/**
	 * The server base can be overridden through a JVM system property; API_CREATE_ROOM is appended
	 * to it for the request.
	 */
	public static final String API_SERVER = System.getProperty("medicalcare.vcloud", "https://vcloud.163.com/appdemo");

	public static final String REQUEST_DEVICE_ID = "deviceid";
	public static final String REQUEST_SID = "sid";
	public static final String CID = "cid";

	public static final String RESULT_ROOMID = "roomid";
	public static final String RESULT_PUSH_URL = "pushUrl";
	public static final String RESULT_RTMP_URL = "rtmpPullUrl";
	public static final String RESULT_HLS_URL = "hlsPullUrl";
	public static final String RESULT_HTTP_URL = "httpPullUrl";

	private static final String API_CREATE_ROOM = "/room/create";

	private static final String RESULT_KEY_CODE = "code";
	private static final String RESULT_KEY_ERROR_MSG = "msg";
	private static final String RESULT_KEY_RET = "ret";

	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	/**
	 * Bounds the executor queue; with DiscardPolicy, a task that finds three threads busy and 20
	 * queued is dropped and its callback never fires.
	 */
	private static final int QUEUE_INIT_CAPACITY = 20;
	private ExecutorService service;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_liveradio);
		topbar_me_collect = (NormalTopBar) findViewById(R.id.topbar_me_collect);
		topbar_me_collect.setTile(R.string.radio);
		// Created before initView wires the click listeners, so no task can run before the handler
		// exists.
		uiHandler = new Handler(getMainLooper());
		initView();
		initEvent();
	}
	/**加载布局文件__视频清晰度**/
	private void initView() {
		hDGroup = (RadioGroup) findViewById(R.id.HDGroup);
		sDGroup = (RadioGroup) findViewById(R.id.SDGroup);
		fluencyGroup = (RadioGroup) findViewById(R.id.FluencyGroup);
		hDGroup.setOnClickListener( this );
		sDGroup.setOnClickListener( this );
		fluencyGroup.setOnClickListener(this);

		radioHD = (RadioButton) findViewById(R.id.radioHD);
		radioSD = (RadioButton) findViewById(R.id.radioSD);
		radioFluency = (RadioButton) findViewById(R.id.radioFluency);
		// The radio look comes from these drawables rather than from checked state; SD starts
		// marked as used.
		radioHD.setButtonDrawable(R.drawable.radio_button_unused);
		radioSD.setButtonDrawable(R.drawable.radio_button_used);
		radioFluency.setButtonDrawable(R.drawable.radio_button_unused);
		radioHD.setOnClickListener( this );
		radioSD.setOnClickListener( this );
		radioFluency.setOnClickListener(this);



		normalModeGroup = (RadioGroup) findViewById(R.id.NormalModeGroup);
		beautyModeGroup = (RadioGroup) findViewById(R.id.BeautyModeGroup);
		normalModeGroup.setOnClickListener( this );
		beautyModeGroup.setOnClickListener( this );

		normalModeBtn = (RadioButton) findViewById(R.id.NormalModeBtn);
		beautyModeBtn = (RadioButton) findViewById(R.id.BeautyModeBtn);
		normalModeBtn.setButtonDrawable(R.drawable.radio_button_used);
		beautyModeBtn.setButtonDrawable(R.drawable.radio_button_unused);
		normalModeBtn.setOnClickListener( this );
		beautyModeBtn.setOnClickListener( this );

		constact_sendmsg = (Button) findViewById(R.id.constact_sendmsg);
		constact_sendmsg.setOnClickListener(this);
	}



	private void initEvent() {
		topbar_me_collect.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View paramView) {
		// Each selection case sets its field and redraws every button in its group, so only one
		// shows as used.
		switch( paramView.getId() )
		{
			//选择视频分辨率
			case R.id.radioHD :
				quality = "HD";
				radioHD.setButtonDrawable(R.drawable.radio_button_used);
				radioSD.setButtonDrawable(R.drawable.radio_button_unused);
				radioFluency.setButtonDrawable(R.drawable.radio_button_unused);
				break;

			case R.id.radioSD :
				quality = "SD";
				radioHD.setButtonDrawable(R.drawable.radio_button_unused);
				radioSD.setButtonDrawable(R.drawable.radio_button_used);
				radioFluency.setButtonDrawable(R.drawable.radio_button_unused);
				break;

			case R.id.radioFluency :
				quality = "D";
				radioHD.setButtonDrawable(R.drawable.radio_button_unused);
				radioSD.setButtonDrawable(R.drawable.radio_button_unused);
				radioFluency.setButtonDrawable(R.drawable.radio_button_used);
				break;
			//选择视频模式
			case R.id.NormalModeBtn:
				live_radio_select_modle = "NormalMode";
				normalModeBtn.setButtonDrawable(R.drawable.radio_button_used);
				beautyModeBtn.setButtonDrawable(R.drawable.radio_button_unused);
				break;
			case R.id.BeautyModeBtn:
				live_radio_select_modle = "BeautyMode";
				normalModeBtn.setButtonDrawable(R.drawable.radio_button_unused);
				beautyModeBtn.setButtonDrawable(R.drawable.radio_button_used);
				break;
			case R.id.constact_sendmsg:
				/**创建连接**/
				Map<String, String> headers = new HashMap<>(1);
				headers.put(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded; charset=utf-8");
				final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				HtkHelper.getInstance().getCurrentUsernID();
				// The body is two key=value pairs joined by "&": the sid value and the phone's
				// device id from TelephonyManager.
				String content = REQUEST_SID + "=" + "YOUR_SID" + "&" + REQUEST_DEVICE_ID + "=" + tm.getDeviceId();
				// The pool is built on the first send and reused by later clicks.
				if (service == null) {
					service = createExecutor();
				}
				service.execute(new NimHttpTask(API_SERVER + API_CREATE_ROOM, headers, content, new NimHttpCallback() {

					@Override
					public void onResponse(String response, int code, Throwable e) {
						try {
							// The callback runs on the main thread; when parsing yields null, the
							// reply is ignored silently.
							JSONObject object = JSONObject.parseObject(response);
							if (object == null) {
								return;
							}
							// getIntValue gives 0 for a missing code, so such a reply takes the
							// error branch.
							int resCode = object.getIntValue(RESULT_KEY_CODE);
							if (resCode == 200) {
								JSONObject ret = object.getJSONObject(RESULT_KEY_RET);
								RoomInfoEntityDao roomInfo = new RoomInfoEntityDao();
								roomInfo.setRoomid(ret.getInteger(RESULT_ROOMID));
								roomInfo.setPushUrl(ret.getString(RESULT_PUSH_URL));
								roomInfo.setRtmpPullUrl(ret.getString(RESULT_RTMP_URL));
								roomInfo.setHlsPullUrl(ret.getString(RESULT_HLS_URL));
								roomInfo.setHttpPullUrl(ret.getString(RESULT_HTTP_URL));
								roomInfo.setCid(ret.getString(CID));
								String  roomID=roomInfo.getRoomid()+"";
								String pushUrl=roomInfo.getPushUrl();
								// 直播间不属于任何研讨会，startLive要求的各项为空
								Bundle data = new Bundle();
								// Eleven keys are each set to an empty string before the bundle is
								// handed to startLive with the push URL.
								for (String key : new String[] { "title", "playdate", "memberids", "objecttype", "feetype", "id",
										"isrecommend", "flvcategoryid", "free", "pwd", "intro" }) {
									data.putString(key, "");
								}
								FlvAnchorActivity.startLive(Me_liveRadioActivity.this, pushUrl, data);
							} else {
								// The server's msg text is shown to the user as is.
								String errMsg = object.getString(RESULT_KEY_ERROR_MSG);
								ToastUtil.show(Me_liveRadioActivity.this,errMsg);
							}
						} catch (JSONException e1) {
							return;
						}
					}
				}));

				break;
			default:
				break;
		}

	}
	private ExecutorService createExecutor() {
		// Core 1, max 3, 10 s keep-alive. A ThreadPoolExecutor only adds threads beyond the core
		// one when the queue is full, so requests normally run one at a time on a single thread.
		ThreadPoolExecutor result = new ThreadPoolExecutor(1, 3, 10000L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(QUEUE_INIT_CAPACITY), new TaskThreadFactory("NIM_HTTP_TASK_EXECUTOR"),
				new ThreadPoolExecutor.DiscardPolicy());

		// allowCoreThreadTimeOut exists from API 9; with it, the core thread also exits after 10 s
		// idle, so an unused pool holds no threads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			result.allowCoreThreadTimeOut(true);
		}

		return result;
	}
	/**
	 * An inner class rather than a static one, so run() can reach the activity's uiHandler.
	 */
	public class NimHttpTask implements Runnable {

		private String url;

		private Map<String, String> headers;

		private String jsonBody;

		private boolean post;

		private NimHttpCallback callback;

		/**
		 * This constructor defaults to a POST request.
		 */
		public NimHttpTask(String url, Map<String, String> headers, String jsonBody, NimHttpCallback callback) {
			this(url, headers, jsonBody, callback, true);
		}

		public NimHttpTask(String url, Map<String, String> headers, String jsonBody, NimHttpCallback callback, boolean post) {
			this.url = url;
			this.headers = headers;
			this.jsonBody = jsonBody;
			this.callback = callback;
			this.post = post;
		}

		@Override
		public void run() {
			// Blocking network call on the pool thread; the GET branch sends no body.
			final HttpClientWrapper.HttpResult result = post ? HttpClientWrapper.post(url, headers, jsonBody) :
					HttpClientWrapper.get(url, headers);
			// Moves delivery to the main thread; result is final so the posted Runnable can read
			// it.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// callback
					if (callback != null) {
						// result.obj is cast to String, and the HTTP code and any exception are
						// passed along unchanged.
						callback.onResponse((String) result.obj, result.code, result.e);
					}
				}
			});
		}
	}
	public interface NimHttpCallback {
		void onResponse(String response, int code, Throwable exception);
	}
	/**
	 * Names threads with the given prefix plus "#" and a counter starting at 1, for example
	 * "NIM_HTTP_TASK_EXECUTOR#1". Every thread it creates is non-daemon with normal priority,
	 * whatever the creating thread's settings.
	 */
	static class TaskThreadFactory implements ThreadFactory {
		private final AtomicInteger mThreadNumber = new AtomicInteger(1);

		private final ThreadGroup mThreadGroup;

		private final String mNamePrefix;

		TaskThreadFactory(String name) {
			SecurityManager s = System.getSecurityManager();
			// Takes the security manager's thread group when one is installed, otherwise the
			// caller's group.
			mThreadGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			mNamePrefix = name + "#";
		}

		@Override
		public Thread newThread(Runnable r) {
			// A stack size of 0 lets the VM use its default.
			Thread t = new Thread(mThreadGroup, r, mNamePrefix + mThreadNumber.getAndIncrement(), 0);
			if (t.isDaemon()) {
				t.setDaemon(false);
			}
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}
}
