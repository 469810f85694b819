/*
 * Lets the user view and edit which live-video categories they follow, then saves that choice to
 * the server. Every server call first gets a token through findToken, which posts a Message to
 * mHandler; its what code picks the request: 0 saves, 1 loads followed categories, 2 loads the
 * category tabs and 3 loads all categories. followedNames and followedIds hold the followed grid's
 * state. In edit mode, taps on that grid remove entries, and FlvCategoryListFra adds entries
 * through getData(text, id). doEdit and updateIdle gate the top-bar button, so a new save cannot
 * start while one is pending.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.AllLiveAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvCategoryCustom;
import com.seldeto.medicalcare.domain.FlvUserrssCustom;
import com.seldeto.medicalcare.domain.SysParameter;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.fragment.FlvCategoryListFra;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.ScrollListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FlvRssActivity extends BaseActivity  implements AdapterView.OnItemClickListener,FlvCategoryListFra.GetDataFromFra{
	private NormalTopBar normalbar;
	private ExpandGridView dgv,dgv1;
	private List<FlvUserrssCustom> flvUserrssCustom=new ArrayList<FlvUserrssCustom>();
	private List<FlvCategoryCustom> flvCategoryCustom=new ArrayList<FlvCategoryCustom>();
	private GridAdapter adapter;//对应头条的适配器
	private ProgressDialogUtils progress;//加载框
	/**
	 * true means view mode: the button reads edit and grid taps do nothing. false means edit mode,
	 * where grid taps and fragment callbacks change followedNames.
	 */
	private boolean doEdit=true;//是否可编辑
	/**
	 * Cleared when a save starts and set again by the insertOrUpdateFlvUserRss callbacks or by
	 * onTokenError; while it is false, the top-bar button does nothing.
	 */
	private boolean updateIdle=true;//是否更新成功
	/**
	 * Comma-joined ids built from followedIds, e.g. ids 4 and 7 give "4,7," with a trailing comma.
	 */
	private String divName="";
	private FlvCategoryListFra fra;
	private FrameLayout fra_classify;
	private ScrollListView listview_live;
	/**
	 * Position of the selected tab in strList. bindData and onItemClick both read
	 * strList.get(index), so it must be below strList.size().
	 */
	private int index=0;
	/**
	 * Separate from progress: shown when a tab is chosen and dismissed by finishBingDate, which
	 * the fragment calls.
	 */
	private ProgressDialogUtils progressDialogUtils;
	private AllLiveAdapter liveAdapter;
	/**
	 * Tabs from the flvcate001 parameter list; each entry's id is passed to FlvCategoryListFra as
	 * "text".
	 */
	private List<SysParameter> strList=new ArrayList<>();
	
	private List<String> followedNames=new ArrayList<String>(); //对应的头条
	/**
	 * Kept in step with followedNames by position: the same index is added to or removed from both lists.
	 */
	private List<String> followedIds=new ArrayList<String>(); //对应的头条id集合
	/**
	 * Backs dgv1, the lower grid, which initView hides.
	 */
	private List<String> addableNames=new ArrayList<String>(); //可添加的头条

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_flv_rss);
		progressDialogUtils=new ProgressDialogUtils(this);
		initView();
		initEvent();
		// The two token requests are independent and neither handler case waits for the other, so
		// followed categories and tabs may arrive in either order.
		findToken(1);//初始化已关注栏目
		findToken(2);
		// Called after initEvent, so this send listener is registered after the empty one set
		// there.
		bar_btn();
	}
	private void bar_btn(){
		normalbar.setOnSendListener(new OnClickListener() {
			public void onClick(View v) {
				if(NetUtils.hasNetwork(FlvRssActivity.this)){//判断网络是否可用
					if(doEdit){//进入编辑状态
						// Entering edit mode rebuilds the grid with deleteMode 1, which shows a
						// delete icon on each followed name.
						if(updateIdle){
							normalbar.setSendName(R.string.ok);	
							doEdit=false;
							//上面gridview出现删除按钮
							adapter = new GridAdapter(FlvRssActivity.this,1,followedNames);
							dgv.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						}
					}else{//修改状态；更新服务器
						// Leaving edit mode saves. updateIdle stays false until the save or the
						// token lookup ends, so repeated taps are ignored meanwhile.
						if(updateIdle){
							updateIdle=false;
							progress.show(getString(R.string.comm_loading));
							normalbar.setSendName(R.string.health_edit);	
							// doEdit is restored before the request is sent, so the grid is
							// read-only while the save runs.
							doEdit=true;
							divName="";
							for (int i = 0; i < followedIds.size(); i++) {
								// An empty followedIds leaves divName as "".
								divName=divName+followedIds.get(i)+",";
							}
							findToken(0);//更新服务器
							//关闭删除按钮
							adapter = new GridAdapter(FlvRssActivity.this,0,followedNames);
							dgv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							
						}
					}
				}else{
					ToastUtil.show(FlvRssActivity.this, getString(R.string.comm_no_netconnect));
				}
			}
		});
	}
	/***
	 * 更新服务器 关注
	 * @param token
	 */
	private void insertOrUpdateFlvUserRss(String token){
		// Sends the whole followed set in one request rather than single changes; for example, ids
		// 4 and 7 go out as "4,7,".
		RequestParams params=new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		// An empty divName, which results from unfollowing everything, is sent as an empty
		// flvcategoryid.
		if(divName==null||TextUtils.isEmpty(divName)){
			params.put("flvcategoryid", "");
		}else{
			params.put("flvcategoryid", divName);//全部字符串；1,2,3,4,
		}
		params.put("token", token);
		new GetDataFromServer().postListData(params, UrlManager.INSERTORUPDATE_FLVUSERRSS, new ObjectCallBack<FlvUserrssCustom>() {
			
			@Override
			public void onSuccess(FlvUserrssCustom result) {
			}

			@Override
			public void onSuccess(List<FlvUserrssCustom> resultList) {
				// updateIdle is reset here and in onError so the edit button works again.
				progress.dismiss();
				updateIdle=true;
				ToastUtil.show(FlvRssActivity.this, getString(R.string.update_category_success));
			}
			@Override
			public void onError(int errorID, String msg) {
				ToastUtil.show(FlvRssActivity.this, msg);
				progress.dismiss();
				updateIdle=true;
			}
			@Override
			public void onSuccessMsg(String msg) {
			}
		});
	}
	/***
	 * 
	 * @param token
	 */
	private void setdiv(String token){
		// Loads the user's followed categories; getcheck then copies their names and ids into the
		// followed grid.
		RequestParams params=new RequestParams();
		params.add("userid", HtkHelper.getInstance().getCurrentUsernID());
        params.add("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_FLVUSERRSSLIST, new ObjectCallBack<FlvUserrssCustom>() {
			@Override
			public void onSuccess(FlvUserrssCustom result) {
			}
			@Override
			public void onSuccess(List<FlvUserrssCustom> resultList) {
				// Cleared first so that a null or empty result leaves no old entries; otherwise
				// the field is replaced by the result list.
				flvUserrssCustom.clear();
				if(resultList!=null&&resultList.size()>0){
					flvUserrssCustom=resultList;
				}
				// getcheck appends to followedNames and followedIds without clearing them.
				getcheck(1);
			}
			@Override
			public void onError(int errorID, String msg) {
				// On failure the followed grid is left as it was, and only the load dialog closes.
				progress.dismiss();
				ToastUtil.show(FlvRssActivity.this, msg);
			}
			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	/**
	 * Created on the main thread, so the requests dispatched here and their UI updates start from
	 * that thread. msg.what picks the request, and the token travels in the message bundle.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String token=msg.getData().getString("token");
				insertOrUpdateFlvUserRss(token);	//更新关注
				break;
			case 1:
				String token1=msg.getData().getString("token");
				setdiv(token1);	//初始化已关注栏目
				break;
			case 2:
				String token2=msg.getData().getString("token");
				getData(token2);	//初始化栏目数据
				break;
			case 3:
				String token3=msg.getData().getString("token");
				getAllFlvUserrssCustom(token3);//获取所有分类
				break;
			// Unknown codes are ignored.
			default:
				break;
			}
		};
	};
	private void initEvent(){
		normalbar.setOnBackListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		normalbar.setOnSendListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		//编辑状态下，点击上面gridview移除对应的头条
		dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Acts only in edit mode; the grid is rebuilt with deleteMode 1 so the delete
				// icons stay shown.
				if(!doEdit){
					// The same position is removed from followedIds so the two lists stay aligned.
					followedNames.remove(position);
					followedIds.remove(position);
					adapter = new GridAdapter(FlvRssActivity.this,1,followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
		//编辑状态下，点击下面gridview的栏目，加入上面gridview
		dgv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Moves the tapped name from addableNames into followedNames and rebuilds both
				// grids.
				if(!doEdit){
					followedNames.add(addableNames.get(position));
					adapter = new GridAdapter(FlvRssActivity.this,1,followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					addableNames.remove(position);
					adapter = new GridAdapter(FlvRssActivity.this,0,addableNames);
					dgv1.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	private void initView(){
		normalbar=(NormalTopBar)findViewById(R.id.normalbar);
		normalbar.setTile(R.string.subinfo);
		normalbar.setSendVisibility(true);
		normalbar.setSendName(R.string.health_edit);
		progress=new ProgressDialogUtils(this);
		// The load dialog is shown only when a network is available; the load callbacks close it.
		if(NetUtils.hasNetwork(this)){
			progress.show(getString(R.string.comm_loading));
		}else{
			ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		}
		dgv=(ExpandGridView)findViewById(R.id.vgv);
		dgv1=(ExpandGridView)findViewById(R.id.vgv1);
		// The lower grid starts hidden.
		dgv1.setVisibility(View.GONE);
		
		fra_classify=(FrameLayout)findViewById(R.id.fra_classify);
		listview_live=(ScrollListView)findViewById(R.id.listview_live);
		listview_live.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a tab opens its category list, and the dialog stays until the fragment calls
		// finishBingDate.
		progressDialogUtils.show(R.string.comm_loading);
		this.index=position;
		liveAdapter.notifyDataSetChanged();
		// Each tap places a new fragment in fra_classify, replacing the old one; it carries the
		// tab id as "text" and isDiny set to true.
		fra=new FlvCategoryListFra();
		fra.setgetDataFromFra(this);
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		transaction.replace(R.id.fra_classify, fra);
		Bundle bundle=new Bundle();
		bundle.putString("text",strList.get(index).getId());
		bundle.putBoolean("isDiny",true);
		fra.setArguments(bundle);
		transaction.commit();
	}

	//栏目列表回调
	@Override
	public void getData(String text, String id) {
		// Fragment taps count only in edit mode, and a name that is already followed is skipped,
		// so tapping the same category twice adds it once. The match is by name, not by id.
		if(!doEdit){
			if(!followedNames.contains(text)){
			followedNames.add(text);
			followedIds.add(id);
			adapter = new GridAdapter(FlvRssActivity.this,1,followedNames);
			dgv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void finishBingDate() {
		progressDialogUtils.dismiss();
	}
	
	/**
	 * 获取所有栏目数据
	 * @param token
	 */
	public void getData(String token) {
		// Loads the tab list as the children of parameter code flvcate001.
		RequestParams params=new RequestParams();
		params.add("code", "flvcate001");
		params.add("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_CHILD_PARAMETER_LIST_BY_PARENTCODE, new ObjectCallBack<SysParameter>() {

			@Override
			public void onSuccess(SysParameter result) {

			}

			@Override
			public void onSuccess(List<SysParameter> resultList) {
				// If the result is empty, the tabs are cleared and bindData does not run, so no
				// category fragment is shown.
				strList.clear();
				if(resultList!=null&&resultList.size()>0){
					strList = resultList;
					bindData();
					
				}
				if(progress != null){
					progress.dismiss();
				}
			}
			@Override
			public void onSuccessMsg(String msg) {
				ToastUtil.show(FlvRssActivity.this, msg);
			}

			@Override
			public void onError(int errorID, String msg) {
				ToastUtil.show(FlvRssActivity.this, msg);
				if(progress != null){
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Fills the tab list and shows the category fragment for the current index; on the first load
	 * index is 0, so that is the first tab. strList must be non-empty, which getData(token) checks
	 * before calling.
	 */
	private void bindData() {
		liveAdapter=new AllLiveAdapter(this,strList,index);
		listview_live.setAdapter(liveAdapter);
		fra=new FlvCategoryListFra();
		fra.setgetDataFromFra(this);
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		transaction.replace(R.id.fra_classify, fra);
		Bundle bundle=new Bundle();
		bundle.putString("text",strList.get(index).getId());
		bundle.putBoolean("isDiny",true);
		fra.setArguments(bundle);
		transaction.commit();
	}
	
	/**
	 * Loads all categories with an unset typeid into flvCategoryCustom, then refreshes the
	 * followed grid through getcheck.
	 */
	public void getAllFlvUserrssCustom(String token) {
        RequestParams params = new RequestParams();
        params.add("typeid", null);
        params.add("token", token);
        new GetDataFromServer().getList(params, UrlManager.FIND_FLVCATEGORYCUSTOMLIST, new ObjectCallBack<FlvCategoryCustom>() {
			@Override
			public void onSuccess(FlvCategoryCustom result) {
			}

			@Override
			public void onSuccess(List<FlvCategoryCustom> resultList) {
				progress.dismiss();
				if(resultList!=null&&resultList.size()>0){
					flvCategoryCustom = resultList;
					getcheck(1);
				}
				
			}
			@Override
			public void onSuccessMsg(String msg) {
			}

			@Override
			public void onError(int errorID, String msg) {
				progress.dismiss();
			}
		});
    }
	private void getcheck(final int type) {
		// Runs on the UI thread because its callers are network callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no followed entries, the grid keeps its previous adapter and only the
				// dialog closes.
				if (flvUserrssCustom.size()!=0) {
					//已关注的头条填充上面的gridview
					for(int i=0; i<flvUserrssCustom.size(); i++) {
						
						// Entry i supplies both the name and the id, appended in the same order,
						// so the two lists stay aligned by position.
						followedNames.add(flvUserrssCustom.get(i).getName());
						followedIds.add(flvUserrssCustom.get(i).getFlvcategoryid());
						
					}
					// deleteMode=0 hides the delete icons.
					adapter = new GridAdapter(FlvRssActivity.this, 0, followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} 
				progress.dismiss();
			}	
		});
	}
	
	/**
	 * Grid adapter of category names. getView inflates its own layout, so deleteMode only switches the
	 * delete icon: 0 hides it, any other value shows it.
	 */
	public class GridAdapter extends ArrayAdapter<String>{

		private Context context;
		private List<String> list;
		private int deleteMode;

		public GridAdapter(Context context, int deleteMode, List<String> list) {
			super(context, deleteMode, list);
			this.context = context;
			this.list = list;
			this.deleteMode = deleteMode;
		}

		@Override
		public String getItem(int position) {
			// Reads the list the adapter was built on, which is the same object ArrayAdapter
			// counts, so items and count agree.
			return list.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			viewHolder holddr = null;
			// A row is inflated only when there is no recycled view; recycled rows reuse the
			// viewHolder stored in their tag.
			if(view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.act_hea_category_item, arg2, false);
				holddr = new viewHolder();
				holddr.name = (TextView)view.findViewById(R.id.category_name);
				holddr.icon = (ImageView)view.findViewById(R.id.category_chooseimg);		
				view.setTag(holddr);
			} else {
				holddr = (viewHolder)view.getTag();
			}
			String name = getItem(position);
			// Text and icon are set on every call because a recycled row still shows its previous
			// item.
			holddr.name.setText(name);
			if(deleteMode == 0){	//deleteMode为0时不可编辑，不显示删除图标
				holddr.icon.setVisibility(View.GONE);
			}else{
				holddr.icon.setVisibility(View.VISIBLE);
			}
			return view;	
		}
		
		/**
		 * Caches the row's two child views so findViewById runs once per inflated row.
		 */
		class viewHolder {
			TextView name;
			ImageView icon;
		}
	}
	
	
	/**
	 * 获取token后交给mHandler处理
	 * 0:更新关注,1:初始化已关注栏目,2:获取所有栏目数据,3:获取所有分类
	 */
	private void findToken(final int type) {
		// On success, the token goes to mHandler in a Message whose what is the caller's type, so
		// the request itself starts on the main thread.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			// Both error overloads go through onTokenError.
			public void onError(String message) {
				onTokenError(message);
			}

			@Override
			public void onError(int errorCode, String message) {
				onTokenError(message);
			}

			public void onSuccess(TokenInfo results) {
				Message msg = new Message();
				msg.what = type;
				msg.getData().putString("token", results.getToken());
				mHandler.sendMessage(msg);
			}
		});
	}

	private void onTokenError(final String message) {
		// Moves to the UI thread before touching the dialog. Resetting updateIdle lets a failed
		// save be tried again, and an empty message produces no toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				updateIdle=true;
				if(!TextUtils.isEmpty(message)){
					ToastUtil.show(FlvRssActivity.this, message);
				}
			}
		});
	}
	
	
}
