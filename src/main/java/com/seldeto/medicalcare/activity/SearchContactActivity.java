/*
 * A search screen that runs in one of two modes chosen by the starting intent: searching the text
 * of one peer-to-peer chat through the messaging SDK's Lucene service, or searching contacts or
 * brokers on the server with paging. In server mode each search first fetches a token with
 * findToken; its callback posts message 3 to the handler, which calls clickItem with that token
 * and the requested page. clickItem picks the endpoint and parameters by type and fills contaList
 * or docAgentlist. On page 1 it builds a new adapter, and on later pages it appends and notifies.
 * The shared page field moves forward before a load-more and moves back when the token fetch or
 * the request fails, and handler messages 1 and 2 close the pull-to-refresh and load-more
 * indicators.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_BrokerSearchAdapter;
import com.seldeto.medicalcare.adapter.QueryAccountAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocAgentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：查找用户
 */
public class SearchContactActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

    /**
     * Search kind from the intent: 1, 3 and 4 search contacts with server searchType 0, 1 and 2, 2
     * searches brokers and returns the choice to the caller, and other values send no server
     * request.
     */
    private int type;
    private RelativeLayout appointment_tips;//空界面
    private RelativeLayout rlSearchItem;// 搜索内容界面
    private ImageView imgBack;// 返回
    private EditText edtSearch;// 搜索框
    private Button btnClear;// 清除搜索框
    private View vClickItem;// 点击item的事件对象
    private TextView tvSearchContent;// 显示搜索的内容；
    private RefreshListView listView;// 搜索的列表
    private ProgressDialogUtils dialogUtils;// 搜索的进度条
    List<Account> contaList;// 搜索后的联系人列表
    protected QueryAccountAdapter accountAdapter;
    private Me_BrokerSearchAdapter adapter;
    private List<DocAgentCustom> docAgentlist;
    /**
     * One-based page of server results last requested, shared by refresh, load-more and the error
     * rollbacks.
     */
    private int page = 1;
    private boolean isSearch = false;// isSearch true 是查询消息   ，false 是查询联系人
    private String userId;
    /**
     * Records from the latest message search, cleared and refilled on each successful search.
     */
    private List<MsgIndexRecord> msgIndexRecords = new ArrayList<>();
    private MsgAdapter msgAdapter;
    /**
     * Reads the mode from the intent before initView, because initView uses isSearch and type to
     * choose the hint and starts the first search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_contact);
        // The starting intent must carry extras, because getExtras() is dereferenced directly.
        type = getIntent().getExtras().getInt("type");
        isSearch=getIntent().getBooleanExtra("search",false);
        userId=getIntent().getStringExtra("id");
        switch (type) {
            case 1:
                break;
            default:
                break;
        }
        // initEvent must follow initView, since it attaches listeners to the views that initView
        // looks up.
        initView();
        initEvent();
    }

    /**
     * Each edit re-runs clearSearch, so the tappable search row and the clear button track whether
     * the box holds non-blank text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        clearSearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * Tapping the search row starts a new search. Message mode queries the session, and server
     * mode restarts at page 1 before fetching a token.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == btnClear) {
            edtSearch.setText("");
        } else if (v == vClickItem) {
            if(isSearch){
                searchSession();
            }else {
                page=1;
                findToken(3,page);
            }
        }
    }

    /**
     * search session from MessageList
     */
    private void searchSession(){
        // A separate dialog helper, local to this call, that each callback dismisses; the field
        // dialogUtils is not touched here.
        final ProgressDialogUtils dialogUtils=new ProgressDialogUtils(SearchContactActivity.this);
        String key=edtSearch.getText().toString().trim();
        // Searches the peer-to-peer session with userId for the trimmed key, and the result
        // arrives in one of the three callbacks below.
        NIMClient.getService(LuceneService.class).searchSession(key, SessionTypeEnum.P2P,userId).setCallback(new RequestCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> records) {
                dialogUtils.dismiss();
                hideSoftKeyboard();
                // A null or empty result list shows the empty-state layout instead of the list.
                if(records!=null&&records.size()>0){
                    listView.setVisibility(View.VISIBLE);
                    appointment_tips.setVisibility(View.GONE);
                    msgIndexRecords.clear();
                    msgIndexRecords.addAll(records);
                    rlSearchItem.setVisibility(View.GONE);
                    // Each row's display value is the record's text, and MsgAdapter keeps the
                    // records at the same index for the sender avatar.
                    List<String> accountlist=new ArrayList<>();
                    for (MsgIndexRecord record:records){
                        accountlist.add(record.getText());
                    }
                    msgAdapter=new MsgAdapter(accountlist,msgIndexRecords);
                    listView.setAdapter(msgAdapter);
                    // Both indicators are closed because searchSession serves refresh, load-more
                    // and the search row alike.
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(2);
                }else {
                    listView.setVisibility(View.GONE);
                    appointment_tips.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailed(int i) {
                dialogUtils.dismiss();
                hideSoftKeyboard();
                listView.setVisibility(View.GONE);
                appointment_tips.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onException(Throwable throwable) {
                dialogUtils.dismiss();
                hideSoftKeyboard();
                listView.setVisibility(View.GONE);
                appointment_tips.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(2);
            }
        });
        // Hides the search row as soon as the search is issued, before any callback arrives.
        rlSearchItem.setVisibility(View.GONE);
    }
    // 检测包含内容
    private void clearSearch() {
        String name = edtSearch.getText().toString().trim();
        // Blank or whitespace-only text hides the search row and the clear button; otherwise the
        // row shows the typed text so it can be tapped to search.
        if (TextUtils.isEmpty(name)) {
            vClickItem.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
        } else {
            tvSearchContent.setText(name);
            vClickItem.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);
            rlSearchItem.setVisibility(View.VISIBLE);
        }
    }

    // 初始化控件
    private void initView() {
        // rlSearchItem and vClickItem are both looked up from R.id.search_item, so they refer to
        // the same view.
        appointment_tips=(RelativeLayout) findViewById(R.id.appointment_tips);
        rlSearchItem = (RelativeLayout) findViewById(R.id.search_item);
        imgBack = (ImageView) findViewById(R.id.bar_img_back);
        edtSearch = (EditText) findViewById(R.id.bar_et_search);
        dialogUtils = new ProgressDialogUtils(SearchContactActivity.this);
        // 判断搜索的类型做特定的显示
        if(isSearch){
            edtSearch.setHint(getString(R.string.contact_seach_text));

        }else if (type == 1) {
            edtSearch.setHint(getString(R.string.contact_add_hint_other));
        }else if(type == 2){
            edtSearch.setHint(getString(R.string.contact_add_hint_other));
        }
        else {
            edtSearch.setHint(getString(R.string.contact_add_hint));
        }
        btnClear = (Button) findViewById(R.id.bar_btn_clear_search);
        vClickItem = findViewById(R.id.search_item);
        tvSearchContent = (TextView) findViewById(R.id.tv_search_content);
        vClickItem.setVisibility(View.GONE);
        btnClear.setVisibility(View.GONE);
        listView = (RefreshListView)findViewById(R.id.list);
        listView.setOnRefreshListener(SearchContactActivity.this);
        listView.setOnLoadMoreListener(SearchContactActivity.this);
        contaList = new ArrayList<Account>();
        docAgentlist = new ArrayList<DocAgentCustom>();
        // Runs an initial server search for page 1 with whatever the box holds at creation.
        findToken(3,1);
    }

    // 初始化事件
    private void initEvent() {
        imgBack.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        vClickItem.setOnClickListener(this);
        edtSearch.addTextChangedListener(this);
        // Row taps open a message in chat when in message mode; in server mode they open a
        // contact's details or return the chosen broker.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(isSearch){
                    // In message mode the item is the message text from MsgAdapter.getItem, which
                    // ChatActivity receives as the "message" extra.
                    String message= (String) listView.getItemAtPosition(position);
                    startActivity(new Intent(SearchContactActivity.this, ChatActivity.class).putExtra("userId", userId).putExtra("isSearch",isSearch).putExtra("message",message));
                }else {
                    // Position 0 is skipped and the lists are indexed with position - 1, so the
                    // list's first row is not a data row.
                    if (position == 0) {
                        return;
                    } else if (position <= contaList.size() || position <= docAgentlist.size()) {

                        Account account = null;
                        // Only contact types look the row up among the local contacts, so for type
                        // 2 account stays null.
                        if(type != 2){
                            account = AccountUtils.getMyContactsInfo(contaList
                                    .get(position - 1).getId());
                        }
                        // contactType becomes "1" when the user is not a local contact and "0"
                        // when they are; it is sent to the details screen along with an "add"
                        // flag.
                        String contactType = "0";
                        // 判断你添加好友的本地（即是要添加的用户不是好友返回为null），
                        // 默认是加为好友
                        if (account == null) {
                            contactType = "1";
                        } else {
                            contactType = "0";
                        }
                        switch (type) {
                            case 1:
                            case 3:
                            case 4:
                                // Row type 1 opens the doctor details screen and any other row
                                // type opens the patient details screen, with request code 1 so
                                // onActivityResult can refresh the list.
                                startActivityForResult(new Intent(SearchContactActivity.this, contaList
                                        .get(position - 1).getType() == 1 ?
                                        ContactDoctorDetailsActivity.class
                                        : ContactPatientDetailsActivity.class)
                                        .putExtra("userId",
                                                contaList.get(position - 1).getId())
                                        .putExtra("type", contactType)
                                        .putExtra("date", contaList.get(position - 1))
                                        .putExtra("savedata", 0)
                                        .putExtra("add", account == null ? "1" : ""), 1);
                                break;
                            case 2:// 选择经纪人并返回
                                // A local nickname for the broker takes precedence; an empty one
                                // falls back to the server nickname, and the name and id go back
                                // to the caller with RESULT_OK.
                                String contactNickName = AccountUtils.getContactNickName(false,null,docAgentlist.get(position- 1).getId());
                                String name = TextUtils.isEmpty(contactNickName) ? docAgentlist.get(position - 1).getNickname() : contactNickName;
                                setResult(RESULT_OK, new Intent()
                                        .putExtra("name",name )
                                        .putExtra("brokerid",
                                                docAgentlist.get(position - 1)
                                                        .getId()));
                                finish();
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });

    }



    /**
     * After a details screen started with request code 1 returns, the contact list is redrawn
     * whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            accountAdapter.notifyDataSetChanged();
        }
    }

    // 根据不同的类型进行不同的查询操作
    private void clickItem(final int getpage,String token) {
        // 获取输入的信息
        String key = edtSearch.getText().toString().trim();
        // Every request asks for 20 rows per page and carries the current user id and the fetched
        // token.
        RequestParams params = new RequestParams();
        params.put("page", getpage);
        params.put("rows", 20);
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        switch (type) {
            case 1:
            case 3:
            case 4:
                params.put("parameter", key);
                // For example, type 3 sends searchType 1 with the key as "parameter" to the
                // contact search endpoint.
                if (type == 1) {
                    params.put("searchType", 0);
                } else if (type == 3) {
                    params.put("searchType", 1);
                } else if (type == 4) {
                    params.put("searchType", 2);
                }
                // In each callback, page 1 closes the refresh indicator (message 1) and later
                // pages close the load-more indicator (message 2).
                new GetDataFromServer().getList(params, UrlManager.SEARCH_CONTACT,new ObjectCallBack<Account>() {
                    @Override
                    public void onSuccessMsg(String msg) {
                        // A message reply in place of a list leaves the current list as it is and
                        // only ends the indicators.
                        dialogUtils.dismiss();
                        hideSoftKeyboard();
                        if(getpage==1){
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onSuccess(Account entity) {
                    }

                    @Override
                    public void onSuccess(List<Account> objects) {
                        dialogUtils.dismiss();
                        hideSoftKeyboard();
                        if(objects!=null&&objects.size()>0){
                            // Page 1 replaces the old results; later pages append to them.
                            if(getpage==1){
                                contaList.clear();
                            }
                            rlSearchItem.setVisibility(View.GONE);
                            contaList.addAll(objects);
                            // Page 1 installs a new adapter on contaList, and later pages only
                            // notify the existing one, which is set because page 1 must succeed
                            // before load-more can reach page 2.
                            if(getpage==1) {
                                accountAdapter = new QueryAccountAdapter(SearchContactActivity.this, type, contaList);
                                listView.setAdapter(accountAdapter);
                                handler.sendEmptyMessage(1);
                            }else {
                                accountAdapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(2);
                            }
                            listView.setVisibility(View.VISIBLE);
                            appointment_tips.setVisibility(View.GONE);
                        }else {
                            // An empty page 1 shows the empty state, while an empty later page
                            // keeps the rows already loaded.
                            if(getpage==1){
                                handler.sendEmptyMessage(1);
                                listView.setVisibility(View.GONE);
                                appointment_tips.setVisibility(View.VISIBLE);
                            }else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }

                    @Override
                    public void onError(int error, String errMsg) {
                        int position=errMsg.indexOf("Index");
                        dialogUtils.dismiss();
                        hideSoftKeyboard();
                        if(getpage==1){
                            listView.setVisibility(View.GONE);
                            appointment_tips.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(1);
                        }else {
                            // Rolls the page back after a failed load-more: for example, page 2
                            // was advanced to 3, the request fails, page returns to 2, and the
                            // next load-more asks for 3 again.
                            page=getpage-1;
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
                break;
            case 2:// 查找经纪人
                // The broker search sends the key as "multicondition" with requesttype "1" to its
                // own endpoint, and its callbacks mirror the contact branch using docAgentlist and
                // adapter.
                params.put("multicondition", key);
                params.put("requesttype", "1");
                params.put("page", getpage);
                params.put("rows", 20);
                new GetDataFromServer().getList(params, UrlManager.FIND_DOCAGENT_MULTICONDITIONLIST,new ObjectCallBack<DocAgentCustom>() {
                    @Override
                    public void onSuccess(List<DocAgentCustom> objects) {
                        dialogUtils.dismiss();
                        hideSoftKeyboard();
                        if(objects!=null&&objects.size()!=0){
                            if(getpage==1){
                                docAgentlist.clear();
                            }
                            docAgentlist.addAll(objects);
                            rlSearchItem.setVisibility(View.GONE);
                            if(getpage==1) {
                                adapter = new Me_BrokerSearchAdapter(
                                        SearchContactActivity.this, docAgentlist);
                                listView.setAdapter(adapter);
                                handler.sendEmptyMessage(1);
                            }else {
                                adapter.notifyDataSetChanged();
                                handler.sendEmptyMessage(2);
                            }
                            listView.setVisibility(View.VISIBLE);
                            appointment_tips.setVisibility(View.GONE);
                        }else {
                            if(getpage==1){
                                listView.setVisibility(View.GONE);
                                appointment_tips.setVisibility(View.VISIBLE);
                                handler.sendEmptyMessage(1);
                            }else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(DocAgentCustom entity) {

                    }

                    @Override
                    public void onError(int error, String errMsg) {
                        dialogUtils.dismiss();
                        hideSoftKeyboard();
                        if (getpage==1){
                            listView.setVisibility(View.GONE);
                            appointment_tips.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(1);
                        }else {
                            page=getpage-1;
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onSuccessMsg(String msg) {
                        dialogUtils.dismiss();
                        hideSoftKeyboard();
                        if(getpage==1){
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
                break;

            // An unknown type sends no request and only closes the loading dialog shown by
            // findToken.
            default:
                dialogUtils.dismiss();
                break;
        }
    }
    /**
     * Refresh repeats a message search, or resets the shared page to 1 through the assignment
     * inside the call and fetches a fresh token.
     */
    @Override
    public void onRefresh() {
        if(isSearch){
            searchSession();
        }else {
            findToken(3,page=1);
        }

    }

    @Override
    public void onLoadMore() {
        if(isSearch){
            searchSession();
        }else {
            // The page is advanced before the request and is rolled back if the request fails.
            page++;
            findToken(3,page);
        }

    }

    /**
     * Callbacks post here to update the list. Message 1 ends a refresh and message 2 ends a
     * load-more; each then notifies the broker adapter if one exists, otherwise the message
     * adapter. Message 3 runs clickItem with the token and page carried in its data.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    listView.setOnRefreshComplete();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }else if(msgAdapter!=null){
                        msgAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    listView.setOnLoadMoreComplete();
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }else if(msgAdapter!=null){
                        msgAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    clickItem(msg.getData().getInt("getpage"), msg.getData().getString("token"));

                    break;
            }
        }
    };

    /**
     * Shows the loading dialog, then fetches a token. On success it posts message optType (3 in
     * every call here) so clickItem runs on the handler's thread, whichever thread the callback
     * comes on.
     */
    private void findToken(final int optType, final int getpage){
        dialogUtils.show(getString(R.string.comm_loading));
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo entity) {
                // The page is carried in the message, so the request uses the page value fixed
                // when findToken was called.
                Message message = new Message();
                message.what = optType;
                message.getData().putString("token", entity.getToken());
                message.getData().putInt("getpage", getpage);
                handler.sendMessage(message);
            }

            @Override
            public void onError(int error, String errMsg) {
                // Without a token no request is sent, so the dialog is closed and the paging state
                // is unwound here.
                dialogUtils.dismiss();
                endTokenError(getpage);
            }

            @Override
            public void onError(String errMsg) {
                dialogUtils.dismiss();
                endTokenError(getpage);
            }
        });
    }

    /**
     * Mirrors the request error handling: page 1 only closes the refresh indicator, and a later
     * page rolls page back by one and closes the load-more indicator.
     */
    private void endTokenError(int getpage){
        if(getpage==1){
            handler.sendEmptyMessage(1);
        }else {
            page=getpage-1;
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * List adapter for message-search results, showing each record's text next to the sender's
     * avatar.
     */
    class MsgAdapter extends BaseAdapter{
        private List<String> accountlist=new ArrayList<>();
        private List<MsgIndexRecord> recordslist=new ArrayList<>();
        /**
         * Copies both lists into its own lists, so a later change to msgIndexRecords does not
         * reach this adapter; each search builds a new one.
         */
        private MsgAdapter(List<String> list,List<MsgIndexRecord> recordList) {
            super();
            accountlist.addAll(list);
            recordslist.addAll(recordList);
        }

        @Override
        public int getCount() {
            return accountlist.size();
        }

        @Override
        public Object getItem(int position) {
            return accountlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            String account=accountlist.get(position);
            // The avatar comes from the account that sent the matched message, taken from the
            // record at the same index as the text.
            String cuuentName=recordslist.get(position).getMessage().getFromAccount();
            // Reuses a recycled row and its ViewHolder when one is passed in; otherwise it
            // inflates a new row and stores the holder in the row's tag.
            if(convertView==null){
                holder=new ViewHolder();
                view= LayoutInflater.from(SearchContactActivity.this).inflate(R.layout.act_business_card_item,null);
                holder.imageView=(ImageView)view.findViewById(R.id.img_icon);
                holder.textView=(TextView)view.findViewById(R.id.tx_friend_name);
                view.setTag(holder);
            }else {
                view=convertView;
                holder=(ViewHolder)view.getTag();
            }
            AccountUtils.setAccountAvatar(SearchContactActivity.this, cuuentName, holder.imageView);
            holder.textView.setText(account);
            return view;
        }

    }

    /**
     * Holds a row's icon and name views so recycled rows skip findViewById.
     */
    class ViewHolder{
        public ImageView imageView;
        public TextView textView;
    }
}
