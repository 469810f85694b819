/*
 * Lets the user move article category names between a followed grid (dgv) and an addable grid
 * (dgv1), then saves the choice to the server and the local database. Network work is a chain of
 * token fetches. findToken posts the token to mHandler, and the message code picks the request.
 * Loading runs 1 → findResArticleUserRssList → 3 with optType 2 → getArticleCategory →
 * getcheck(1); saving runs 0 → insertResarticleUserRss. doEdit, updateIdle and divName are shared
 * between the top-bar button and these callbacks.
 */
package com.seldeto.medicalcare.widget.DraggableGridView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.ArticleCategoryDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResArticleCategory;
import com.seldeto.medicalcare.domain.ResArticleuserrssCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Lets the user pick subscribed article categories. followedNames holds the subscribed names shown in dgv,
 * addableNames the remaining names shown in dgv1. When online the data is loaded through a token chain;
 * offline it comes from the local database.
 */
public class DraggableGridViewSampleActivity extends Activity {

	ArrayList<String> followedNames = new ArrayList<String>();
	ArrayList<String> addableNames = new ArrayList<String>();
	ExpandGridView dgv;
	ExpandGridView dgv1;
	static Random random = new Random();
	private NormalTopBar normalTopBar;
	private GridAdapter adapter;
	private ProgressDialogUtils progress;
	private Account account;
	/**
	 * True while not editing: the top-bar button shows the edit label, and grid taps are ignored.
	 */
	private boolean doEdit = true;
	/**
	 * False while a save is running; the edit button does nothing until a save callback or
	 * tokenFailed sets it back to true.
	 */
	private boolean updateIdle=true;
	/**
	 * Comma-separated ids of the checked categories, sent as articlecategoryid; e.g. checked ids 3
	 * and 7 give "3,7,". Every save callback and tokenFailed reset it to "".
	 */
	private String divName="";
	private List<ResArticleCategory> Categorylist = new ArrayList<ResArticleCategory>();
	private List<ResArticleuserrssCustom> CategoryCheckList = new ArrayList<ResArticleuserrssCustom>();

	/**
	 * Routes token results by msg.what: 0 saves subscriptions, 1 loads them, 2 loads categories, 3
	 * starts a new token fetch for the optType in the bundle. A no-argument Handler binds to the
	 * looper of the thread that creates it, here the main thread, so the requests start there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data;
			switch (msg.what) {
			case 0:
				data = msg.getData();
				String token = data.getString("token");
				insertResarticleUserRss(token);
				break;
			case 1:
				data = msg.getData();
				String token1 = data.getString("token");
				findResArticleUserRssList(token1);

				break;
			case 2:
				data = msg.getData();
				String token2 = data.getString("token");
				getArticleCategory(token2);
				break;
			case 3:
				data = msg.getData();
				// Lets a network callback chain another token fetch; findResArticleUserRssList
				// uses it to move on to the category load.
				findToken(data.getInt("optType"));
			default:
				break;
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hea_category);
		account = DBManager.getInstance().getAccountById(
				HtkHelper.getInstance().getCurrentUsernID());

		initView();
		setdiv();
		setListeners();
		bar_btn();

	}

	private void bar_btn() {
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.health_edit);
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, the button only shows a toast and the mode does not change.
				if(NetUtils.hasNetwork(DraggableGridViewSampleActivity.this)){
				if (doEdit == true) {
					if (updateIdle==true) {
					normalTopBar.setSendName(R.string.ok);
					doEdit = false;
					// Resource 1 makes the adapter show the choose icon on followed names while
					// editing.
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							1, followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					}
				} else {
					if (updateIdle==true) {
					// Cleared before the async work so a second tap cannot start an overlapping
					// save.
					updateIdle=false;
					progress.show(getString(R.string.comm_loading));
					normalTopBar.setSendName(R.string.health_edit);
					doEdit = true;
					// A category is checked only if some name in followedNames equals its name.
					for (int j = 0; j < Categorylist.size(); j++) {
						Categorylist.get(j).setCkeck(false);
						for (int i = 0; i < followedNames.size(); i++) {
							if (followedNames.get(i)
									.equals(Categorylist.get(j).getName())) {
								Categorylist.get(j).setCkeck(true);
								divName += Categorylist.get(j).getId() + ",";
								break;
							}
						}
					}
					// Asynchronous: the local saves below run before the server answers, and the
					// database is synced again in insertResarticleUserRss's callbacks.
					findToken(0);
					new ArticleCategoryDao()
							.saveResArticle(Categorylist);
					for (int j = 0; j < Categorylist.size(); j++) {
						if (Categorylist.get(j).isCkeck()) {
							new ArticleCategoryDao()
							.saveResArticleCheck(Categorylist.get(j)
									.getId());
						}
					}

					// Back to resource 0, so the followed grid returns to view mode without icons.
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							0, followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					}
				}
				}else{
					ToastUtil.show(DraggableGridViewSampleActivity.this, getString(R.string.comm_no_netconnect));
				}
			}
		});
	}

	private void insertResarticleUserRss(String token) {
		RequestParams param = new RequestParams();
		param.put("articlecategoryid", divName);
		param.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		param.put("token", token);
		new GetDataFromServer().postListData(param,
				UrlManager.INSERT_RESARTICLE_USERRSS,
				new ObjectCallBack<ResArticleuserrssCustom>() {

					// On a list reply, the local database is made to match Categorylist: checked
					// ids are stored, and unchecked ids lose their check row and their stored
					// articles.
					@Override
					public void onSuccess(List<ResArticleuserrssCustom> list) {
						divName="";
						for (int j = 0; j < Categorylist.size(); j++) {
							if (Categorylist.get(j).isCkeck()) {
								DBManager.getInstance()
										.SaveArticleCategoryIsCheck(
												Categorylist.get(j).getId());
							} else {
								DBManager.getInstance()
										.DeleteArticleCategoryIsCheck(
												Categorylist.get(j).getId());
								DBManager.getInstance()
								.deleteCategoryArticle(
										Categorylist.get(j).getId());
							}
						}
						progress.dismiss();
						updateIdle=true;
						ToastUtil.show(DraggableGridViewSampleActivity.this,
								getString(R.string.update_category_success));
					}

					@Override
					public void onSuccessMsg(String responseString) {
						divName="";
					}

					@Override
					public void onSuccess(ResArticleuserrssCustom info) {
						divName="";
					}

					@Override
					public void onError(int resultCode, String errorMessage) {
						divName="";
						// Only an error text containing "Index" clears every category's check and
						// articles locally; other errors leave the database unchanged.
						if(errorMessage.contains("Index")){
							for (int j = 0; j < Categorylist.size(); j++) {
							DBManager.getInstance().DeleteArticleCategoryIsCheck(
									Categorylist.get(j).getId());
							DBManager.getInstance()
							.deleteCategoryArticle(
									Categorylist.get(j).getId());
						}
					}
						progress.dismiss();
						updateIdle=true;
					}

				});
	}

	private void initView() {
		// The dialog must exist before setdiv runs, because the offline path dismisses it in
		// getcheck.
		progress = new ProgressDialogUtils(this);
		// The dialog is shown only when online; getcheck, an error callback or a data-less reply
		// dismisses it.
		if (!NetUtils.hasNetwork(this)) {
			ToastUtil.show(this, getString(R.string.comm_no_netconnect));
		} else {
			progress.show(getString(R.string.comm_loading));
		}
		dgv = (ExpandGridView) findViewById(R.id.vgv);
	dgv1 = (ExpandGridView) findViewById(R.id.vgv1);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_health_div);
		normalTopBar.setTile(R.string.subinfo);
	}

	private void setdiv() {
		// Online, loading starts the token chain with code 1. Offline, the local table supplies
		// both the categories and their check flags.
		if (NetUtils.hasNetwork(this)) {
			findToken(1);
		} else {
			Categorylist = new ArticleCategoryDao()
					.getResArticleList();
			for (int i = 0; i < Categorylist.size(); i++) {
				if (Categorylist.get(i).isCkeck() == true) {
					// The offline entries carry only names, which is all getcheck(0) reads from
					// them.
					ResArticleuserrssCustom cr = new ResArticleuserrssCustom();
					cr.setName(Categorylist.get(i).getName());
					CategoryCheckList.add(cr);
				}
			}
			// Type 0 skips the name-matching step, because the local categories already carry
			// their check flags.
			getcheck(0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Same result as the top-bar back button, so the caller sees RESULT_OK either way.
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setListeners() {

		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(followedNames.get(position) + "--点击1");
				// Taps move names only in edit mode; otherwise they just log.
				if (doEdit == false) {
					// Add to the other list before removing, since position indexes followedNames and is no
					// longer valid after the removal.
					addableNames.add(followedNames.get(position));
					// Each move builds new adapters for both grids instead of updating the
					// existing ones, and the adapter field ends up holding the last one built.
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							0, addableNames);
					dgv1.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					followedNames.remove(position);
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							1, followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
		dgv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(addableNames.get(position) + "--点击2");
				if (doEdit == false) {
					// The reverse move, from addable to followed; here too the name is added
					// before removal so position still points at it.
					followedNames.add(addableNames.get(position));
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							1, followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					addableNames.remove(position);
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							0, addableNames);
					dgv1.setAdapter(adapter);
					adapter.notifyDataSetChanged();
			}
		}
		});
	}


	private void getcheck(int type) {
		// Type 1 marks a category as checked for each server subscription with the same name; only
		// the first match is marked. The subscription's articlecategoryid is saved as a local
		// check.
		if (type == 1) {

			for (int i = 0; i < CategoryCheckList.size(); i++) {
				for (int j = 0; j < Categorylist.size(); j++) {
					if (CategoryCheckList.get(i).getName()
							.equals(Categorylist.get(j).getName())) {
						Categorylist.get(j).setCkeck(true);
						new ArticleCategoryDao()
								.saveResArticleCheck(CategoryCheckList.get(i)
										.getArticlecategoryid());
						break;
					}
				}
			}

		}

		// Grids are filled on the UI thread so this works when called from a network callback.
		// followedNames and addableNames are appended to here, not cleared.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty subscription list leaves dgv untouched, but the category grid is still
				// filled.
				if(CategoryCheckList.size() != 0) {
					for (int j = 0; j < CategoryCheckList.size(); j++) {
						followedNames.add(CategoryCheckList.get(j).getName());
			
					}
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							0, followedNames);
					dgv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			if(Categorylist.size() != 0) {
					for (int j = 0; j < Categorylist.size(); j++) {
						// Addable names are the categories not checked, so a name never appears in
						// both grids after a load.
						if (Categorylist.get(j).isCkeck() != true) {
					addableNames.add(Categorylist.get(j).getName());
						}
					}
					adapter = new GridAdapter(DraggableGridViewSampleActivity.this,
							0, addableNames);
					dgv1.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else
                  ToastUtil.show(DraggableGridViewSampleActivity.this,"获取订阅列表失败");
				// Dismissed on both branches, which ends the loading dialog shown in initView.
				progress.dismiss();
					}
				});
	}


    private void findResArticleUserRssList(String token) {
		RequestParams param = new RequestParams();
		param.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		param.put("token", token);
		new GetDataFromServer().getList(param,
				UrlManager.FIND_RESARTICLE_USERRSS_LIST,
				new ObjectCallBack<ResArticleuserrssCustom>() {

					@Override
					public void onSuccess(List<ResArticleuserrssCustom> list) {
						// The server subscriptions replace the list; categories come from the
						// local table at this point.
						CategoryCheckList = list;
						Categorylist = new ArticleCategoryDao()
								.getResArticleList();
						// Both branches that send the message fetch categories from the server
						// with a new token (code 3 → optType 2). Only when local categories exist
						// and the network has dropped does getcheck(1) use the local ones.
						Message msg = new Message();
						msg.what = 3;
			            msg.getData().putInt("optType", 2);
			            if(Categorylist.size() == 0){
			            	mHandler.sendMessage(msg);
			            }else{
							if (NetUtils.hasNetwork(DraggableGridViewSampleActivity.this)) {
								mHandler.sendMessage(msg);
							} else {
								getcheck(1);
							}
			            }
					}

					@Override
					public void onSuccessMsg(String responseString) {
						Log.d("获取订阅列表成功信息：", responseString);
						// A text-only reply ends the load: the dialog is dismissed and no grid is
						// filled.
						progress.dismiss();
					}

					@Override
					public void onSuccess(ResArticleuserrssCustom info) {
						
					}

					@Override
					public void onError(int resultCode, String errorMessage) {
						Log.d("获取订阅列表错误信息：", errorMessage);
						ToastUtil.show(DraggableGridViewSampleActivity.this,
								errorMessage);
						progress.dismiss();
					}
				});

	}

	public void getArticleCategory(String token) {
		// account is read in onCreate; its type selects which categories the server returns.
		int type = account.getType();
		RequestParams param = new RequestParams();
		param.put("userType", type);
		param.put("token", token);
		new GetDataFromServer().getList(param,
				UrlManager.FIND_RESARTICLE_CATEGORY_LIST,
				new ObjectCallBack<ResArticleCategory>() {

					@Override
					public void onSuccess(List<ResArticleCategory> list) {
						// The server list replaces Categorylist and is stored locally before
						// getcheck(1) marks the followed ones.
						Categorylist = list;
						new ArticleCategoryDao()
						.saveResArticle(list);
						getcheck(1);
					}

					@Override
					public void onSuccess(ResArticleCategory info) {
					}

					@Override
					public void onSuccessMsg(String responseString) {
						Log.d("获取科室列表成功：", responseString);
						progress.dismiss();
					}

					@Override
					public void onError(int resultCode, String errorMessage) {
						Log.d("获取科室列表错误：", errorMessage);
						progress.dismiss();
						ToastUtil.show(DraggableGridViewSampleActivity.this,
								errorMessage);
					}
				});
	}
	

	private void findToken(final int optType) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo token) {
				// optType becomes msg.what, so mHandler sends the token to the request that asked
				// for it.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", token.getToken());
				mHandler.sendMessage(msg);
			}



			@Override
			public void onError(int resultCode, String errorMessage) {
				tokenFailed(errorMessage);
			}

			@Override
			public void onError(String string) {
				tokenFailed(string);
			}
		});
	}

	/**
	 * Runs on the UI thread and resets the save state (divName, dialog, updateIdle), so the edit
	 * button works again after a failed token fetch; a null message shows no toast.
	 */
	private void tokenFailed(final String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				divName="";
				progress.dismiss();
				updateIdle=true;
				if (errorMessage != null) {
					ToastUtil.show(DraggableGridViewSampleActivity.this, errorMessage);
				}
			}
		});
	}
	
	/**
	 * 自定义adpater
	 */
	public class GridAdapter extends ArrayAdapter<String> {
		private Context context;
		private List<String> list;
		private int res;


		public GridAdapter(Context context, int resource,
				List<String> objects) {
			super(context, resource, objects);
			this.context = context;
			list = objects;
			this.res=resource;
		}
		
		@Override
		public String getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
			// when a row is first inflated.
			viewHolder holder = null;
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(
						R.layout.act_hea_category_item, parent, false);
				holder = new viewHolder();
				holder.name = (TextView) v
						.findViewById(R.id.category_name);
				holder.icon = (ImageView) v
						.findViewById(R.id.category_chooseimg);
				v.setTag(holder);
			} else {
				holder = (viewHolder) v.getTag();
			}
			final String item = getItem(position);
			holder.name.setText(item);
			// The icon visibility is set on every bind, because a recycled row may come from an
			// adapter with the other setting.
			if(res==0){
				holder.icon.setVisibility(View.GONE);
			}else{
				holder.icon.setVisibility(View.VISIBLE);
			}
			return v;
		}

		class viewHolder {
			ImageView icon;
			TextView name;
		}

	}

}
