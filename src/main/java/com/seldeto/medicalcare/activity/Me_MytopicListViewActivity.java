/*
 * Shows one user's topics in a pull-to-refresh list, with a compose row and long-press delete when
 * that user is the signed-in user. For the signed-in user, pages are read first from the DBManager
 * cache and come from the server once the cache runs out. For anyone else, every page comes from
 * the server. Server calls first fetch a token: handler message 8 asks for it and then re-posts
 * the wanted code (1 next page, 5 refresh page 1, 7 delete) with the token attached. All paths
 * share the page counter and topicList, and list rows are shifted by one or two header rows before
 * they index topicList.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_mytopicAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicpraiseCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the list's click, long-click, refresh and load-more listener, so the
 * callbacks below are where list events enter.
 */
public class Me_MytopicListViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
	private RefreshListView listView;
	/**
	 * Backing list for the adapter. The page-1 server reply for the own user replaces this
	 * reference, so the adapter has to be rebuilt after that, which updateListview does on page 1.
	 */
	private List<TopicCustom> topicList = new ArrayList<TopicCustom>();
	private Me_mytopicAdapter adapter;
	private NormalTopBar normalTopBar;
	/**
	 * Last server page fetched for the own user, kept so handler message 6 can write it to the
	 * cache.
	 */
	private List<TopicCustom> datalist = new ArrayList<TopicCustom>();
	/**
	 * Empty or offline placeholder, shown in place of the list.
	 */
	private RelativeLayout tips;
	/**
	 * Last page loaded, shared by the cache and server paths. Each load increments it before
	 * reading, and empty or failed loads step it back.
	 */
	int page = 0;
	/**
	 * Whose topics are shown. Comparing it with the current user id picks own mode (cache, header
	 * row, delete) or contact mode.
	 */
	private String userID;
	private ProgressDialogUtils progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_mytopic_listview);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_mytopic);
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progress = new ProgressDialogUtils(Me_MytopicListViewActivity.this);
		userID = getIntent().getStringExtra("userId");
		// When nobody is logged in, only the title is set and the list is neither wired nor
		// loaded.
		if (!HtkHelper.getInstance().isLoggedIn()) {
			normalTopBar.setTile(R.string.me_mytalk);
		} else {
			if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
				normalTopBar.setTile(R.string.me_mytalk);
			} else {
				normalTopBar.setTile(R.string.topic_list);
			}
			tips = (RelativeLayout) findViewById(R.id.appointment_tips);
			listView = (RefreshListView) findViewById(R.id.me_mytopic_listview);
			listView.setOnRefreshListener(this);
			listView.setOnLoadMoreListener(this);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			// The own user reads cache page 1 first.
			if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
				progress.show(getString(R.string.comm_loading));
				getTopicInDB();
		} else {
            // Other users need the network: a token is fetched, then server page 1 (page goes from
            // 0 to 1).
            if (NetUtils.hasNetwork(this)) {
                sendHandMsg(8, 1);
            } else {
                tips.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
               ToastUtil.show(this,getString(R.string.comm_no_netconnect));
            }
        }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getTopicInDB() {
		// Incremented before reading, so the first call reads cache page 1.
		page++;
		List<TopicCustom> healthyTopicListByID = DBManager.getInstance().getHealthyTopicListByID(HtkHelper.getInstance().getCurrentUsernID(),page);
		for (int i = 0; i < healthyTopicListByID.size(); i++) {
			// Attaches the cached praise and comment lists to each topic, so cached items look
			// like server items to the adapter.
			List<TopicpraiseCustom> datalist = DBManager.getInstance().getHealthyTopicPraiseList(healthyTopicListByID.get(i).getId());
			List<VCommentCommentreplyCustom> commectList = DBManager.getInstance().getHealthyTopicCommectList(healthyTopicListByID.get(i).getId());
			healthyTopicListByID.get(i).setTopicpraiseCustomList(datalist);
			healthyTopicListByID.get(i).setCommentCommentreplyCustom(commectList);
		}
		if (healthyTopicListByID.size() == 0) {
			// An empty second cache page with fewer than 10 cached topics means the cache may be
			// stale. Code 5 re-fetches server page 1 and merges it, and then steps page back.
			if (page == 2 && topicList.size() < 10) {
				sendHandMsg(8,5);
			}
			else if (page == 1) {
				// Returns page to 0, because the server fetch increments first and so requests
				// page 1.
				page--;
				if (NetUtils.hasNetwork(this)) {
					sendHandMsg(8, 1);
				}
				else {
					tips.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

			}else {
				// For example, if cache page 4 is empty, page returns to 3 and the server fetch
				// then asks for page 4. Offline, only the load-more indicator is ended.
				page--;
				if (NetUtils.hasNetwork(this)) {
					sendHandMsg(8, 1);
				}
				else {
					handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(4);
				}
			}
		}else {
			for (int i = 0; i < healthyTopicListByID.size(); i++) {
				topicList.add(healthyTopicListByID.get(i));
			}
			if (page == 1) {
				if (!NetUtils.hasNetwork(this)){
					// Offline: an adapter built with third argument 1 is set and the compose
					// header added, then an adapter with argument 0 over the same topicList
					// replaces it.
					if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())){
						adapter = new Me_mytopicAdapter(this, topicList, 1);
						listView.setAdapter(adapter);
						View inflate = LayoutInflater.from(this).inflate(R.layout.act_me_mytopic_item, null);
						TextView topic_time = (TextView)inflate.findViewById(R.id.topic_time);
						topic_time.setText(getString(R.string.comm_today));
						LinearLayout camre = (LinearLayout)inflate.findViewById(R.id.camre);
						camre.setVisibility(View.VISIBLE);
						TextView content = (TextView)inflate.findViewById(R.id.topic_context);
						content.setVisibility(View.GONE);
						listView.addHeaderView(inflate);
						adapter = new Me_mytopicAdapter(this, topicList, 0);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}else {
					adapter = new Me_mytopicAdapter(this, topicList, 0);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				// Online: the compose header is added after the adapter is set.
				if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
					if (NetUtils.hasNetwork(this)) {
						View inflate = LayoutInflater.from(this).inflate(R.layout.act_me_mytopic_item, null);
						TextView topic_time = (TextView)inflate.findViewById(R.id.topic_time);
						topic_time.setText(getString(R.string.comm_today));
						LinearLayout camre = (LinearLayout)inflate.findViewById(R.id.camre);
						camre.setVisibility(View.VISIBLE);
						TextView content = (TextView)inflate.findViewById(R.id.topic_context);
						content.setVisibility(View.GONE);
						listView.addHeaderView(inflate);
						adapter.notifyDataSetChanged();
					}
				}
			}else {
				// Later cache pages are appended and the whole list is then reordered newest
				// first.
				sortList();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(2);
				}
			}
		}
		// Reached on every path, including an empty cache, so the loading dialog never stays up
		// here.
		progress.dismiss();
	}

	/**
	 * Sorts topicList in place by updatedate, descending, because rhs is compared with lhs.
	 */
	private void sortList(){
		Collections.sort(topicList, new Comparator<TopicCustom>() {
			@Override
			public int compare(TopicCustom lhs, TopicCustom rhs) {
				return rhs.getUpdatedate().compareTo(lhs.getUpdatedate());
			}
		});
	}

	/**
	 * On page 1 it creates the adapter over the current topicList, plus the compose header for the
	 * own user. Later pages only notify. Every call ends the load-more indicator.
	 */
	private void updateListview(){
		if (page == 1) {
			if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())){
				adapter = new Me_mytopicAdapter(this, topicList, 1);
				listView.setAdapter(adapter);
				View inflate = LayoutInflater.from(this).inflate(R.layout.act_me_mytopic_item, null);
				TextView topic_time = (TextView)inflate.findViewById(R.id.topic_time);
				topic_time.setText(getString(R.string.comm_today));
				LinearLayout camre = (LinearLayout)inflate.findViewById(R.id.camre);
				camre.setVisibility(View.VISIBLE);
				TextView content = (TextView)inflate.findViewById(R.id.topic_context);
				content.setVisibility(View.GONE);
				listView.addHeaderView(inflate);
			}else {
				adapter = new Me_mytopicAdapter(this, topicList, 0);
				listView.setAdapter(adapter);
			}
		}
            adapter.notifyDataSetChanged();
			progress.dismiss();
			handler.sendEmptyMessage(2);
	}

   /**
    * Requests the next server page of 10 rows. Operatetype "1" asks for the own user's topics; "2"
    * also sends contactid for another user.
    */
   private void findTopicListByMyAndFreindIdPage(final String token) {
       page++;
	   if (page == 1){
		   progress.show(getString(R.string.comm_loading));
	   }
	   RequestParams params = new RequestParams();
	   String currentUsernID = HtkHelper.getInstance().getCurrentUsernID();
	   String type = 1 + "";
	   if (currentUsernID.equals(userID)){
		   type = "1";
	   }else {
		   type = "2";
	   }
	   params.put("currentuserid",currentUsernID);
	   if (type.equals("2")) {
		   params.put("contactid",userID);
	   }
	   params.put("page",page);
	   params.put("rows",10);
	   params.put("operatetype",type);
	   params.put("token",token);
	   new GetDataFromServer().getList(params, UrlManager.FIND_TOPICLIST_BY_MY_AND_FREINDID, new ObjectCallBack<TopicCustom>() {
		@Override
		public void onSuccessMsg(String msg) {

		}

		@Override
		public void onSuccess(TopicCustom response) {

		}

		@Override
		public void onSuccess(List<TopicCustom> response) {
		    // An empty later page means no more data, so only the indicators are stopped and page
		    // is not stepped back.
		    if (response.size() == 0 && page != 1) {
                handler.sendEmptyMessage(2);
                progress.dismiss();
            }else if (response.size() != 0){
				if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())){
					if (page == 1) {
						// Page 1 replaces the list reference. updateListview rebuilds the adapter
						// on page 1 so it picks up the new list.
						topicList = response;
					}else {
						for (int i = 0; i < response.size(); i++) {
							topicList.add(response.get(i));
						}
					}
					updateListview();
					datalist = response;
					// Caching goes through message 6, so the DB writes run in a later handler turn
					// after the list is shown.
					handler.sendEmptyMessage(6);

				}else {
					// Contact topics are always appended, never replaced.
					for (int i = 0; i < response.size(); i++) {
						topicList.add(response.get(i));
					}
					updateListview();
				}
			}else if (response.size() == 0 && page == 1) {
			    if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
					View inflate = LayoutInflater.from(Me_MytopicListViewActivity.this).inflate(R.layout.act_me_mytopic_item, null);
					TextView topic_time = (TextView)inflate.findViewById(R.id.topic_time);
					topic_time.setText(getString(R.string.comm_today));
					LinearLayout camre = (LinearLayout)inflate.findViewById(R.id.camre);
					camre.setVisibility(View.VISIBLE);
					TextView content = (TextView)inflate.findViewById(R.id.topic_context);
					content.setVisibility(View.GONE);
					listView.addHeaderView(inflate);
					adapter = new Me_mytopicAdapter(Me_MytopicListViewActivity.this, topicList, 0);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else {
			    	tips.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
				}
				progress.dismiss();
			}

		}

		@Override
		public void onError(int code, String msg) {
			Log.d("获取自己的Topic列表错误信息：", msg);
			progress.dismiss();
            // A message containing "Index" on page 1 shows the placeholder and on later pages is
            // not shown. Any other message is toasted. page-- undoes the increment, so the next
            // load retries the same page.
            if (page == 1 && msg.indexOf("Index") >= 0) {
                tips.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else if (page == 1 || msg.indexOf("Index") < 0) {
                ToastUtil.show(Me_MytopicListViewActivity.this,msg);
            }
			page--;
			handler.sendEmptyMessage(2);

		}
	});
   }

	/**
	 * Always requests server page 1, rows 10, to refresh the cache. A non-empty reply steps page
	 * back to 1, so the next load reads cache page 2 again and then asks the server for page 2.
	 */
	private void findTopicListByMyAndFreindId(final String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		String currentUsernID = HtkHelper.getInstance().getCurrentUsernID();
		String type = 1 + "";
		if (currentUsernID.equals(userID)){
			type = "1";
		}else {
			type = "2";
		}
		params.put("currentuserid",currentUsernID);
		if (type.equals("2")) {
			params.put("contactid",userID);
		}
		params.put("page",1);
		params.put("rows",10);
		params.put("operatetype",type);
		params.put("token",token);
		new GetDataFromServer().getList(params, UrlManager.FIND_TOPICLIST_BY_MY_AND_FREINDID, new ObjectCallBack<TopicCustom>() {
			@Override
			public void onSuccessMsg(String msg) {

			}

			@Override
			public void onSuccess(TopicCustom response) {

			}

			@Override
			public void onSuccess(List<TopicCustom> response) {
				// An empty reply leaves page unchanged and only stops the indicators.
				if (response.size() == 0) {
					handler.sendEmptyMessage(2);
					progress.dismiss();
				}else {
					for (int i = 0; i < response.size(); i++) {
						boolean h = false;
						// Linear search by id. A match is removed and the fresh copy appended at
						// the end, and unmatched items are appended. For example, ids [A,B] merged
						// with reply [B,C] become [A,B,C], with B replaced. No sort follows.
						for (int j = 0; j < topicList.size(); j++) {
							if (response.get(i).getId().equals(topicList.get(j).getId())) {
								topicList.remove(j);
								topicList.add(response.get(i));
								h = true;
								break;
							}else {
								h = false;
							}
						}
						if (!h) {
							topicList.add(response.get(i));
						}
					}
					adapter.notifyDataSetChanged();
					page--;
					// Writes the topics, then each praise and comment, to the cache so later cache
					// reads match the server.
					DBManager.getInstance().saveHealthyTopicList(response);
                    for (int i = 0; i < response.size(); i++) {
                        if (response.get(i).getTopicpraiseCustomList() != null && response.get(i).getTopicpraiseCustomList().size() != 0){
                            for (int j = 0; j < response.get(i).getTopicpraiseCustomList().size(); j++) {
                                DBManager.getInstance().saveHealthyTopicPraise(response.get(i).getTopicpraiseCustomList().get(j));
                            }
                        }
                        if (response.get(i).getCommentCommentreplyCustom() != null && response.get(i).getCommentCommentreplyCustom().size() != 0) {
                            for (int u = 0; u < response.get(i).getCommentCommentreplyCustom().size(); u++) {
                                DBManager.getInstance().saveHealthyTopicCommect(response.get(i).getCommentCommentreplyCustom().get(u));
                            }
                        }
                    }
                    handler.sendEmptyMessage(2);
                    progress.dismiss();
				}
			}

			@Override
			public void onError(int code, String msg) {
				Log.d("获取自己的Topic列表错误信息：", msg);
				progress.dismiss();
                // Same error handling as the paged fetch, including stepping page back.
                if (page == 1 && msg.indexOf("Index") >= 0) {
                    tips.setVisibility(View.VISIBLE);
                     listView.setVisibility(View.GONE);
                }
                else if (page == 1 || msg.indexOf("Index") < 0) {
                    ToastUtil.show(Me_MytopicListViewActivity.this,msg);
                }
                page--;
                handler.sendEmptyMessage(2);
			}
		});

	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is ignored.
		if (position == 0) {
			return;
		}
		// For the own user row 1 is the compose header, which opens the send screen under request
		// code 1.
		if (position == 1 && userID.equals(HtkHelper.getInstance().getCurrentUsernID())){
			Intent intent = new Intent();
			intent.setClass(this,HealthTopic_SendmsgActivity.class);
			startActivityForResult(intent.putExtra("type",1),1);


		}else 	if (position <= topicList.size() + 1 && userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			showTopic(position);
		}

		else if(position <= topicList.size() && !userID.equals(HtkHelper.getInstance().getCurrentUsernID())){
				showTopic(position);
		}
	}

   /**
    * headerRows is the offset from list row to topicList index: 2 for the current user (row 0 plus
    * compose header), 1 otherwise. For example, row 3 for the current user maps to index 1.
    */
   private void showTopic(int position){
   	int headerRows = 1;
	   if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
		    headerRows = 2;
	   }
		// Topics without files open the item screen and topics with files open the pager. Both
		// receive the topic as Gson JSON plus its index and userid, under request code 2.
		if (topicList.get(position - headerRows).getTopicFileList() == null || topicList.get(position - headerRows).getTopicFileList().size() == 0){
			Type type = new TypeToken<TopicCustom>() {
			}.getType();
			TopicCustom  topic = topicList.get(position - headerRows);
			String itemcontent = new Gson().toJson(topic,type);
			Intent intent1 = new Intent(Me_MytopicListViewActivity.this, Me_MyTopicItemActivity.class);
			startActivityForResult(intent1.putExtra("list", itemcontent).putExtra("position",position - headerRows).putExtra("userid",userID),2);
		}else {
			Type type = new TypeToken<TopicCustom>() {
			}.getType();
			TopicCustom  topic = topicList.get(position - headerRows);
			String itemcontent = new Gson().toJson(topic,type);
			Intent intent1 = new Intent(Me_MytopicListViewActivity.this, TopicPagerActivity.class);
			startActivityForResult(intent1.putExtra("list", itemcontent).putExtra("position",position - headerRows).putExtra("userid",userID),2);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case  1:
				// A newly sent topic comes back as JSON under "list" and goes to the top. The
				// adapter is rebuilt with argument 1, and the header is not added again.
				if (resultCode == RESULT_OK) {
					Type type = new TypeToken<TopicCustom>() {
					}.getType();
					TopicCustom topic = new Gson().fromJson(data.getStringExtra("list"),type);
					topicList.add(0, topic);
					adapter = new Me_mytopicAdapter(this, topicList, 1);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (resultCode == RESULT_OK){
					Type type = new TypeToken<TopicCustom>() {
					}.getType();
					TopicCustom topic = new Gson().fromJson(data.getStringExtra("topic"),type);
					// Replaces the edited topic in place. For example, with position 3, inserting
					// at 3 shifts the old topic to 4, which is then removed.
					topicList.add(data.getExtras().getInt("position"),topic);
					topicList.remove(data.getExtras().getInt("position") + 1);
				}
				break;

		}


	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   final int position, long id) {
		// Only the own user's topic rows, 2 to size+1, offer deletion. The header rows and other
		// users' lists consume the press without any action.
		if (position == 0){
			return true;
		}
		if (!userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			return true;
		}
		if (position == 1){
			return true;
		}
		if (position > topicList.size() + 1) {
			return true;
		}
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		View inflate = LayoutInflater.from(this).inflate(R.layout.act_healthcomment_delbutton, null);
		TextView delButton = (TextView) inflate.findViewById(R.id.hea_comment_delbutton);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(inflate);
		dialog.show();
		delButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// position-2 matches showTopic's own-user offset. A token is fetched and message 7
				// then performs the delete.
				findToken(7, topicList.get(position - 2));
				dialog.dismiss();
			}
		});
		return true;
	}

	/**
	 * On server success it sends a delete command message, removes the topic and its praise and
	 * comments from the cache, then removes this same instance from topicList. Errors are only
	 * logged and leave the list unchanged.
	 */
	private void deleteMyTopic(final TopicCustom topic, String token) {
		RequestParams params = new RequestParams();
		params.put("userid",topic.getUserid());
		params.put("id",topic.getId());
		params.put("token",token);
		new GetDataFromServer().postData(params, UrlManager.DELETE_MYTOPIC, new ObjectCallBack<TopicCustom>() {
			@Override
			public void onSuccessMsg(String msg) {

			}

			@Override
			public void onSuccess(TopicCustom response) {
				SendCMDMessage.sendCMDMessageDeleteTopic(topic);
				DBManager.getInstance().deleteHealthyTopic(topic.getId());
				DBManager.getInstance().deleteHealthyAllTopicPraise(topic.getId());
				DBManager.getInstance().deleteHealthyTopicCommectByTopicid(topic.getId());
				topicList.remove(topic);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(List<TopicCustom> response) {

			}

			@Override
			public void onError(int code, String msg) {
				Log.d("删除話題错误：",msg);

			}
		});
	}




	/**
	 * Token errors show the message and end a pending load-more indicator.
	 */
	private void findToken(final int optType, final Object data) {
		// On success it posts a message whose what is optType, with the token in its data bundle
		// and data as obj.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo object) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", object.getToken());
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String msg) {
				ToastUtil.show(Me_MytopicListViewActivity.this, msg);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(int errorCode, String msg) {
				ToastUtil.show(Me_MytopicListViewActivity.this, msg);
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * obj stays null, so message 8 passes null to findToken. Only codes 1 and 5 go through here,
	 * and they do not read obj.
	 */
	private void sendHandMsg(int msgType, int optType) {
		Message msg = new Message();
		msg.what = msgType;
		msg.getData().putInt("optType",optType);
		handler.sendMessage(msg);
	}


	/**
	 * Constructed with the activity on the main thread, so every message, including those from
	 * callbacks and the refresh thread, runs on the UI thread. Each code is tested on its own.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				findTopicListByMyAndFreindIdPage(msg.getData().getString("token"));
			}
			// Ends the load-more indicator and refreshes rows.
			if (msg.what == 2){
				listView.setOnLoadMoreComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
			// Ends the pull-to-refresh indicator.
			if (msg.what == 3) {
				listView.setOnRefreshComplete();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			int type = msg.what;
			if (msg.what == 5){
			   findTopicListByMyAndFreindId(msg.getData().getString("token"));
			}
			// Persists datalist, then each topic's praises and comments, into the cache.
			if (msg.what == 6){
                DBManager.getInstance().saveHealthyTopicList(datalist);
                for (int i = 0; i < datalist.size(); i++) {
                    if (datalist.get(i).getTopicpraiseCustomList() != null && datalist.get(i).getTopicpraiseCustomList().size() != 0){
                        for (int j = 0; j < datalist.get(i).getTopicpraiseCustomList().size(); j++) {
                            DBManager.getInstance().saveHealthyTopicPraise(datalist.get(i).getTopicpraiseCustomList().get(j));

                        }
                    }
                    if (datalist.get(i).getCommentCommentreplyCustom() != null && datalist.get(i).getCommentCommentreplyCustom().size() != 0){
                        for (int j = 0; j < datalist.get(i).getCommentCommentreplyCustom().size(); j++) {
                            DBManager.getInstance().saveHealthyTopicCommect(datalist.get(i).getCommentCommentreplyCustom().get(j));
                        }
                    }
				}
			}
			if (msg.what == 7){
				deleteMyTopic((TopicCustom) msg.obj, msg.getData().getString("token"));
			}
			// Fetches a token, then re-posts optType with it.
			if (msg.what == 8){
				findToken(msg.getData().getInt("optType"), msg.obj);
			}
		}
	};

	@Override
	public void onLoadMore() {
		// The own user pages through the cache, which falls back to the server. Others page
		// through the server.
		if (userID.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			getTopicInDB();
		}
		else {
			sendHandMsg(8, 1);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh reloads no data: a background thread sleeps 3 seconds and then posts message 3
		// to end the indicator.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
