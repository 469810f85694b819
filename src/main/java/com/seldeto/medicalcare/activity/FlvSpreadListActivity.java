/*
 * Shows live streams and replays in one grid. Live items are built as full header views above a
 * two-column replay grid. Every list request first fetches a token through findToken, which posts
 * a message to mHandler; the handler calls getData, and the server callback feeds initDate for
 * type "1" or initDataed for type "2". Loading live page 1 also loads replay page 1 when no
 * replays are held yet. Later replay pages load when the user drags up at the bottom of the grid.
 * Later live pages load from the load-more text in the last header. Pull-to-refresh reloads live
 * page 1.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.FlvSpreadCustomAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.HeaderGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FlvSpreadListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private HeaderGridView head_grid_view;
	private SwipeRefreshLayout refresh;
	private FlvSpreadCustomAdapter adapter;
	/**
	 * Live streams (type "1"), rebuilt as header views each time this list changes.
	 */
	private List<FlvSpreadCustom> living = new ArrayList<FlvSpreadCustom>();
	/**
	 * Replays (type "2"); pages are appended and handed to the adapter.
	 */
	private List<FlvSpreadCustom> lived = new ArrayList<FlvSpreadCustom>();
	private ProgressDialogUtils progress;
	
	private RelativeLayout rel_back;
	private TextView tx_pwd;
	private TextView tx_fee;
	private TextView tx_setPeople;
	private ImageView img_back;
	private ImageView img_search;
	private boolean isPeople=false;
	/**
	 * Page index of the replay list; loadData raises it before each next-page request.
	 */
	private int num = 1;
	/**
	 * Page index of the live list; raised only by the load-more text.
	 */
	private int page= 1;
	/**
	 * Header views added in the last initDate run; getData removes them before live data is
	 * rebuilt.
	 */
	private List<View> viewList = new ArrayList<View>();
	private RelativeLayout rl_nodata;
	private TextView tv_tips;
	/**
	 * True while a replay page request from scrolling is pending; canLoad refuses to start another
	 * one until getData gets a non-empty result and clears it.
	 */
	private boolean setLoading = false;
	private int touchSlop;
	/**
	 * Raw Y of the last touch-down and of the latest move, recorded in dispatchTouchEvent and
	 * compared in isUp.
	 */
	private int down;
	private int move;
	/**
	 * First visible grid position when a replay page was requested, passed to setSelection when
	 * the adapter is created.
	 */
	private int firPosition;
	private boolean isFirst=true;
	private List<View> mapHead = new ArrayList<View>();
	private ImageView image;
	private TextView title;
	private TextView text;
	private CircleImageView img_cricle;
	private TextView tx_time;
	private TextView tx_living;
	private RelativeLayout rel_live_loadmore;
	private TextView tx_loadmore;
	private TextView tx_living_tj;
	private LinearLayout lin_text;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_flv_list);
		
		// The system touch slop scales the drag threshold in isUp. For example, a slop of 8 px
		// means an upward drag of at least 80 px.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		
		progress = new ProgressDialogUtils(this);
		// The dialog stays up until initDate, initDataed or an error path dismisses it.
		progress.show(R.string.comm_loading);
		
		initView();

		if (NetUtils.hasNetwork(this)) {
			// Requests live page 1. The replay request is chained from there, so both lists load
			// from this one call.
			findToken(0, "1", page);
		} else {
			head_grid_view.setVisibility(View.GONE);
			ToastUtil.show(this, R.string.connect_failuer_toast);
			rl_nodata.setVisibility(View.VISIBLE);
			tv_tips.setText(R.string.comm_no_netconnect);
		}
	}

	/***********************************************************************
	 * 获取直播中数据
	 ************************************************************************/
	private void initDate() {
		// An empty live list adds no headers, but it still falls through to the replay check
		// below.
		if (living != null && living.size() > 0) {
			rl_nodata.setVisibility(View.GONE);
			if (viewList!=null && viewList.size()>0) {
				// Both lists refer to the same header views, so they are cleared together before
				// rebuilding.
				viewList.clear();
				mapHead.clear();
			}
			for (int i = 0; i < living.size(); i++) {
				final FlvSpreadCustom live = living.get(i);
				// Each live entry gets its own inflated view. The image, title and other fields
				// refer to whichever view was built last.
				View view = LayoutInflater.from(this).inflate(R.layout.gridview_itemfirst, null, true);
				mapHead.add(view);
				image = (ImageView) view.findViewById(R.id.image);
				title = (TextView) view.findViewById(R.id.title);
				text = (TextView) view.findViewById(R.id.text);
				img_cricle = (CircleImageView) view.findViewById(R.id.img_cricle);
				tx_time = (TextView) view.findViewById(R.id.tx_time);
				tx_living = (TextView) view.findViewById(R.id.tx_living);
				tx_living_tj = (TextView) view.findViewById(R.id.tx_living_tj);
				rel_live_loadmore = (RelativeLayout) view.findViewById(R.id.rel_live_loadmore);
				lin_text = (LinearLayout) view.findViewById(R.id.lin_text);
				
				//是否推荐，是 显示
				if (live.getIsrecommend() == 1 || live.getIsrecommend().toString().equals("1")) {
					tx_living_tj.setVisibility(View.VISIBLE);
					// An alpha of 100 out of 255 makes the badge background partly transparent.
					// The pwd, fee and people badges below do the same.
					tx_living_tj.getBackground().setAlpha(100);
				}else {
					tx_living_tj.setVisibility(View.GONE);
				}
				
				// Only the last live entry shows the load-more row. Its text and the lin_text area
				// both send clicks to onClick.
				if (i==living.size()-1) {
					rel_live_loadmore.setVisibility(View.VISIBLE);
					tx_loadmore = (TextView) view.findViewById(R.id.tx_loadmore);
					tx_loadmore.setOnClickListener(this);
					tx_loadmore.setOnClickListener(this);
					lin_text.setVisibility(View.VISIBLE);
					lin_text.setOnClickListener(this);
				}
				
				// 密码
				tx_pwd = (TextView) view.findViewById(R.id.tx_pwd);
				// 费用
				tx_fee = (TextView) view.findViewById(R.id.tx_fee);
				//观看人数
				tx_setPeople = (TextView) view.findViewById(R.id.tx_setPeople);
				
				String pwd = live.getPwd();
				BigDecimal fee = live.getFee();
				
				if (live != null) {
					title.setText(live.getTitle());
					try {
						ImageLoader.getInstance().displayImage(live.getCoverurl(),image);
						ImageLoader.getInstance().displayImage(live.getAvatar(), img_cricle);
					} catch (Exception e) {
					}
					// The play date string is parsed to a Date and then formatted for display as a
					// relative timestamp.
					tx_time.setText(DateUtils.getTimestampString(DateUtils.StringToDate(live.getPlaydate(),null)));
					text.setText(live.getNickname());
					
					if (pwd !=null && !TextUtils.isEmpty(pwd) && pwd != "") {
						tx_pwd.setVisibility(View.VISIBLE);
						tx_pwd.getBackground().setAlpha(100);
					}else {
						tx_pwd.setVisibility(View.GONE);
					}
					
					// The fee badge is hidden when the fee is null or its string is exactly "0". A
					// fee of 12.50 shows as "¥ 12.50".
					if (fee !=null && !TextUtils.isEmpty(fee.toString()) && !fee.toString().equals("0")) {
						tx_fee.setVisibility(View.VISIBLE);
						tx_fee.getBackground().setAlpha(100);
						tx_fee.setText("¥ "+fee.toString());
					}else {
						tx_fee.setVisibility(View.GONE);
					}
					
					// Object type "4" shows the viewer-count badge. The click handler below uses
					// the same check to set isPeople.
					if (live.getObjecttype().toString().equals("4")) {
						tx_setPeople.setVisibility(View.VISIBLE);
						tx_setPeople.getBackground().setAlpha(100);
					}else {
						tx_setPeople.setVisibility(View.GONE);
					}
					
					// A play state of 3 replaces the live label with the live_time_to text.
					if (live.getIsplay() ==3 || live.getIsplay().toString().equals("3")) {
						tx_living.setText(R.string.live_time_to);
					}
					
				}

				
				// 点击跳转到播放界面
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String id = live.getId();
						String pwd = live.getPwd();
						String fee = live.getFee() == null ? null : live.getFee().toString();
						
						// Each click sets the shared isPeople field from this entry's object type
						// before it is passed on.
						if (live.getObjecttype().toString().equals("4")) {
							isPeople = true;
						}else {
							isPeople = false;
						}

						// A null password or fee becomes an empty string, so FlvPlayActivity
						// always receives non-null string extras.
						starttoLive(id, isPeople,pwd ==null?"":pwd,fee == null?"":fee);
					}
				});
				viewList.add(view);
				// Headers have to be added before setAdapter in initDataed on the first run. Later
				// runs re-add them after getData has removed the old ones.
				head_grid_view.addHeaderView(view);
			}
		} 
		// Replay page num is fetched only while no replays are held. Otherwise loading is finished
		// and the dialog closes.
		if (lived == null || lived.size() == 0)  {
			findToken(0, "2", num);
		} else {
			progress.dismiss();
		}
	}

	/***********************************************************************
	 * 获取直播回顾数据
	 ************************************************************************/
	private void initDataed() {
		// The adapter and the grid layout settings are created only once. Later calls only push
		// new data and refresh.
		if (adapter == null) {
			adapter = new FlvSpreadCustomAdapter(FlvSpreadListActivity.this, lived);
			head_grid_view.setAdapter(adapter);
			head_grid_view.setSelection(firPosition);
			head_grid_view.setNumColumns(2);
			head_grid_view.setVerticalSpacing(10);
			head_grid_view.setHorizontalSpacing(10);
			head_grid_view.setVerticalScrollBarEnabled(false);
			head_grid_view.setBackgroundColor(Color.alpha(R.color.bg_gray));
			head_grid_view.setBackgroundResource(R.color.bg_gray);
		} 
		// True only when replays exist. The no-data view appears only if both lists are empty.
		boolean data = lived != null;
		data &= lived.size() > 0;
		if (data) {
			rl_nodata.setVisibility(View.GONE);
			adapter.addData(lived);
			adapter.notifyDataSetChanged();
		} else if ((living == null || living.size() == 0) && (lived == null || lived.size() == 0)) {
			head_grid_view.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
		// Closes the dialog on every path, including the empty one.
		progress.dismiss();
	}

	/****************************************************************************************************/
	/**
	 * 功能：获取数据，从服务器
	 * 
	 * @param type
	 *            "1" 直播中，"2" 直播回顾
	 * @param num
	 *            页码
	 * @param token
	 *            请求token
	 ****************************************************************************************************/
	public  List<FlvSpreadCustom> getData(final String type,int num ,String token) {
		// 参数的设置
		RequestParams params =new RequestParams();
		params.add("pageindex", String.valueOf(num));
		params.add("isplay", type);
		
		// A guest session sends currentuserid with a null value.
		if(HtkHelper.getInstance().isLoggedIn()){
			params.add("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		}else{
			params.add("currentuserid",null);
		}
		
		params.add("token", token);
		// 连接服务器，传输数据类型
		new GetDataFromServer().getList(params,UrlManager.FIND_FLVSPREADCUSTOMLIST,
				new ObjectCallBack<FlvSpreadCustom>() {

					@Override
					public void onSuccess(List<FlvSpreadCustom> show) {
						// 判断如果获取到的数据类型不为空给集合添加
						if (show != null && show.size() > 0) {
							// For live data, all previous headers are removed first, because
							// initDate rebuilds a header for every entry in living.
							if (type =="1") {
								if (viewList!=null && viewList.size()>0) {
									for (View v: viewList) {
										head_grid_view.removeHeaderView(v);
									}
								}
								// Page 1 replaces the live list with the server's list. Any later
								// page is appended to it.
								if (num==1) {
									living = show;
								}else {
									living.addAll(show);
								}
								
								initDate();
							} else if (type=="2"){
								lived.addAll(show);
								initDataed();
							}
							// Cleared only after a non-empty page. After an empty replay page it
							// stays true, so scrolling starts no more replay requests.
							setLoading = false;
						}else{
							// An empty replay page still calls initDataed, which shows the no-data
							// view when both lists are empty and closes the dialog.
							if (type =="2") {
								initDataed();
							}else if(type =="1"){
								ToastUtil.show(FlvSpreadListActivity.this, "没有更多直播间");
								// Replays are still loaded when nothing is live.
								if (lived.size() == 0) {
									// This passes getData's own num argument, which for type "1"
									// is the live page number.
									findToken(0, "2", num);
								}
								// When there is no live data on page 1 and the replay grid exists,
								// every header view built earlier is removed from the grid.
								if (adapter!=null && page==1) {
									if (mapHead!=null) {
										for (int i = 0; i < mapHead.size(); i++) {
											View view=mapHead.get(i);
											head_grid_view.removeHeaderView(view);
										}
									}
								}
							}
							progress.dismiss();
						}
					
					}

					@Override
					public void onSuccess(FlvSpreadCustom obj) {

					}

					@Override
					public void onSuccessMsg(String hxid) {

					}

					@Override
					public void onError(int error, String msg) {
						// The server's message is shown and the dialog closes; no list state
						// changes.
						ToastUtil.show(FlvSpreadListActivity.this, msg);
						if (progress != null) {
							progress.dismiss();
						}
					}
				});

		// Returns living as it is at call time. The request finishes later and updates the field
		// in the callback.
		return living;
	}

	/***********************************************************************
	 * 初始化
	 ************************************************************************/
	private void initView() {
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
		rel_back.setOnClickListener(this);// 返回
		head_grid_view = (HeaderGridView) findViewById(R.id.head_grid_view);
		// Every scroll callback checks canLoad, so replay paging depends on scroll events, not on
		// a separate trigger.
		head_grid_view.setOnScrollListener(new MyLiveScrollyLis());
		head_grid_view.setOnItemClickListener(this);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
		refresh.setColorSchemeColors(getResources().getColor(R.color.blue),
				getResources().getColor(R.color.black),
				getResources().getColor(R.color.holo_red_light));
		refresh.setOnRefreshListener(this);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_search:
			//判断用户有没有登陆
			if (HtkHelper.getInstance().isLoggedIn()) {
				startActivity(new Intent(FlvSpreadListActivity.this, FlvSearchMainActivity.class));
			}else {
				ToastUtil.show(this,R.string.no_loadin);
				Intent intent =new Intent(FlvSpreadListActivity.this, Me_LogInActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tx_loadmore:
			// Only the live page advances here. The new page is appended in getData and all
			// headers are rebuilt.
			page = page+1;
			findToken(0, "1", page);
			break;
		}
	}

	/***********************************************************************
	 * 已直播的item点击事件
	 ************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position is used as a direct index into lived.
		FlvSpreadCustom live = lived.get(position);
		String id1 = live.getId();
		String pwd = live.getPwd();
		BigDecimal fee = live.getFee();
		
		if (pwd !=null) {
			TextUtils.isEmpty(pwd);
		}
		if (fee !=null && !TextUtils.isEmpty(fee.toString()) && fee.toString() != "0") {
			live.getIsPay().toString().equals("0");
		}

		// A null password becomes an empty string. The fee gets the same treatment in the call
		// below.
		pwd = (pwd ==null)?"":pwd;
		
		// Object type "4" is passed as isPeople, matching the live-item click handler.
		starttoLive(id1, live.getObjecttype().toString().equals("4"),pwd,fee == null?"":fee.toString());
	}

	/***********************************************************************
	 * 获得回放点击按钮 跳转播放界面
	 ************************************************************************/
	private void starttoLive(String id, boolean isPeople,String pwd,String fee) {
		// FlvPlayActivity receives id, pwd and fee as strings and isPeople as a boolean.
		Intent intent = new Intent(FlvSpreadListActivity.this,
				FlvPlayActivity.class)
				.putExtra("id", id)
				.putExtra("pwd", pwd)
				.putExtra("fee",fee)
				.putExtra("isPeople", isPeople);
		startActivity(intent);
	}

	/***********************************************************************
	 * 刷新
	 ************************************************************************/
	@Override
	public void onRefresh() {
		// The task only closes the refresh spinner after a short wait. Fresh data comes from the
		// live page-1 request on the next line.
		new MyAsynTask().execute();
		findToken(0, "1", 1);
	}
	
	public class MyAsynTask extends AsyncTask<Void, Void, List<FlvSpreadCustom>> {

		@Override
		protected List<FlvSpreadCustom> doInBackground(Void... params) {
			try {
				// The 1500 ms sleep keeps the spinner visible. It returns null, and onPostExecute
				// ignores the list.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<FlvSpreadCustom> list) {
			super.onPostExecute(list);
			if (refresh != null) {
				refresh.setRefreshing(false);
			}
		}
	}

	public class MyLiveScrollyLis implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loads the next replay page only when all three conditions in canLoad hold at the
			// time of this scroll event.
			if (canLoad()) {
				loadData();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * 加载下一页直播回顾
	 */
	private void loadData() {
		setLoading = true;
		num = num + 1;
		// The position is saved before the request so that initDataed can restore it when it
		// creates the adapter.
		firPosition = head_grid_view.getFirstVisiblePosition();
		findToken(0, "2", num);
	}

	private boolean canLoad() {
		// A replay request starts only when the grid is at its last item, no request is pending,
		// and the finger has moved far enough upward.
		return isButton() && !setLoading && isUp();
	}

	private boolean isUp() {
		// The finger must have moved up at least ten times the touch slop: a down at y=900 and a
		// move at y=800 gives 100, which passes when the slop is 8.
		return down - move >= touchSlop*10;
	}

	private boolean isButton() {
		if (head_grid_view != null && adapter != null) {
			// The last visible position is reduced by twice the live count and compared with the
			// adapter's last index. The factor 2 matches the two columns set in initDataed.
			if ((head_grid_view.getLastVisiblePosition()-(living.size()*2)) == adapter.getCount() - 1) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 当用手按下时，记录按下时候的y坐标
			down = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 在滚动的过程中，记录y坐标
			move = (int) ev.getRawY();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/***********************************************************************/
	/**
	 * 功能：请求服务器，获取token
	 ************************************************************************/
	private void findToken(final int optType, final String type, final int num) {
		// A fresh token is fetched before every list request. On an error the dialog closes and
		// the message is shown; no list request follows.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo token) {
				// The message carries the token, list type and page number from this call. optType
				// becomes what, which mHandler checks.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", token.getToken());
				msg.getData().putString("type", type);
				msg.getData().putInt("num", num);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(int code, String msg) {
				progress.dismiss();
				ToastUtil.show(FlvSpreadListActivity.this, msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(FlvSpreadListActivity.this, msg);
			}
		});
	}
	
	/***********************************************************************/
	/**
	 * 功能：取得token后请求列表数据
	 ************************************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 starts a list request. Every findToken call in this class passes 0.
			if (msg.what == 0) {
				getData(msg.getData().getString("type"),msg.getData().getInt("num"),msg.getData().getString("token"));
			}
		}
	};
	
}
