/*
 * Shows a paged, pull-to-refresh list of one user's articles, fetched from the server ten at a
 * time and kept sorted by update date, newest first. Every server call first fetches a token
 * through findToken. Its success posts a Handler message whose what code picks the action: 4 loads
 * the next page via getCorpus and 5 deletes via deleteCorpus. Codes 0, 2 and 3 hide the wait
 * overlay, end load-more and end refresh. The resUserarticleCustoms list is shared by the page
 * loader, the adapter, click handling and deletion. When opened with isSendFss, choosing an
 * article returns its id as the activity result instead of opening its details.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_MyCorpusAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 资料库文章列表
 */
public class Me_MyCorpusActivity extends BaseActivity implements ListviewCallBack, RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private NormalTopBar normalTopBar;//顶部
    private RelativeLayout dialog_timer;//进度条
    private RefreshListView mlist;//列表
    private RelativeLayout appointment_tips;//无数据提示
    /**
     * Incremented in getCorpus before each request and decremented in its onError, so a failed
     * page is asked for again on the next load; page 1 is the case that creates the adapter.
     */
    private int page=0;//记录加载页数
    /**
     * Holds every article loaded so far, merged page by page by id and re-sorted after each merge;
     * list row positions map to it with an offset of one, adapter tags without offset.
     */
    private List<ResUserarticleCustom> resUserarticleCustoms=new ArrayList<>();
    private Me_MyCorpusAdapter adapter;
    private String useID;//用户id
    /**
     * Sent as the "type" request parameter and passed on to the adapter and the details screen;
     * only value 0 shows the publish button.
     */
    private int getfrom=0;//判断是否是自有文章
    private ProgressDialogUtils progress;//进度条
    /**
     * When true, selecting an article hands its id back through setResult and closes this screen.
     */
    private boolean isSendFss; //申请Fss请求添加资料文章列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_health_info);
        progress=new ProgressDialogUtils(this);
        normalTopBar=(NormalTopBar)findViewById(R.id.topbar_healthynews);
        // getExtras() must not be null here, and the "id" extra must be present because equals is
        // called on it just below.
        getfrom=getIntent().getExtras().getInt("getfrom");
        useID=getIntent().getStringExtra("id");
        isSendFss=getIntent().getBooleanExtra("isSendFss",false);
        if(useID.equals(HtkHelper.getInstance().getCurrentUsernID())){
            normalTopBar.setTile(R.string.chat_msg_jobbook);
        }else{
            normalTopBar.setTile(R.string.chat_msg_jobbook_fromdoctor);
        }
        // initView must run before the offline branch below, which uses appointment_tips and mlist
        // found there.
        initEvent();
        initView();
        if (NetUtils.hasNetwork(this)) {
            // Code 4 leads to getCorpus once the token arrives; the position argument is unused
            // for loading.
            findToken(4,0);
        } else {
            appointment_tips.setVisibility(View.VISIBLE);
            mlist.setVisibility(View.GONE);
            // Code 0 plays the progress animation and hides the wait overlay.
            handler.sendEmptyMessage(0);
            ToastUtil.show(Me_MyCorpusActivity.this,getString(R.string.comm_no_netconnect));
        }
    }

    @Override
    protected void onResume() {
        // Resetting here makes the next getCorpus request page 1 again, which on success builds a
        // fresh adapter; articles already held stay in the list and are matched by id, so
        // returning to this screen does not duplicate them.
        page=0;
        super.onResume();
    }

    //获取文章数据
    private void getCorpus(String token) {
        // Increment comes first, so the first request after page 0 asks for page 1.
        page++;
        RequestParams params = new RequestParams();
        params.put("type",getfrom);
        params.put("page",page);
        // Ten articles per page; a later page returning nothing leaves the list untouched.
        params.put("rows", 10);
        params.put("userid",useID);
        params.put("token", token);
        new GetDataFromServer().getList(params, UrlManager.FIND_RESUSERARTICLECUSTOM_LIST_BY_USERID,new ObjectCallBack<ResUserarticleCustom>() {
            @Override
            public void onSuccess(ResUserarticleCustom dateObject) {
                Log.d("MeFra", "测试获取文章列表成功");
            }

            @Override
            public void onError(int status, String msg) {
                // A "Not Found" error is treated as "no articles" and shows the empty tip instead
                // of a toast; the page counter is rolled back in both cases.
                if (msg.indexOf("Not Found")>=0){
                    appointment_tips.setVisibility(View.VISIBLE);
                    mlist.setVisibility(View.GONE);
                }else{
                    appointment_tips.setVisibility(View.GONE);
                    ToastUtil.show(Me_MyCorpusActivity.this,msg);
                }
                handler.sendEmptyMessage(0);
                page--;
            }

            @Override
            public void onSuccess(List<ResUserarticleCustom> mList) {
                boolean found;
                // Work is done only if the page has items or is the first page; an empty later
                // page just falls through to code 2 to stop the load-more footer.
                if (mList.size() != 0 || page == 1) {
                    // An empty first page means the user has no articles, so the empty tip
                    // replaces the list.
                    if (mList.size() == 0 && page == 1) {
                        appointment_tips.setVisibility(View.VISIBLE);
                        mlist.setVisibility(View.GONE);
                        handler.sendEmptyMessage(0);
                    } else {
                        // Merge step: each returned article replaces any held entry with the same
                        // id (the old one is removed and the new one appended), otherwise it is
                        // appended. Example: held A(id 1), B(id 2); page returns id 2 and id 3;
                        // result A, B', C, then sorted by update date.
                        for (int i = 0; i < mList.size(); i++) {
                            found=false;
                            for (int j = 0; j < resUserarticleCustoms.size(); j++) {
                                if(mList.get(i).getId().equals(resUserarticleCustoms.get(j).getId())){
                                    resUserarticleCustoms.remove(j);
                                    resUserarticleCustoms.add(mList.get(i));
                                    found=true;
                                    break;
                                }
                            }
                            if(!found){
                                resUserarticleCustoms.add(mList.get(i));
                            }
                        }
                        sortList();
                        // The adapter is only created for page 1; later pages reach the screen
                        // through notifyDataSetChanged sent with code 2.
                        if (page == 1) {
                            adapter = new Me_MyCorpusAdapter(Me_MyCorpusActivity.this, resUserarticleCustoms, Me_MyCorpusActivity.this,getfrom);
                            mlist.setAdapter(adapter);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }
                // Sent on every success, including empty pages, so the load-more indicator always
                // stops.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccessMsg(String message) {

            }
        });
    }

    //按更新时间倒序排列
    private void sortList(){
        Collections.sort(resUserarticleCustoms, new Comparator<ResUserarticleCustom>() {
            @Override
            public int compare(ResUserarticleCustom o1, ResUserarticleCustom o2) {
                // Comparing o2 to o1 reverses the natural order, giving descending update dates.
                return o2.getUpdatedate().compareTo(o1.getUpdatedate());
            }
        });
    }

    private void initView() {
        dialog_timer=(RelativeLayout)findViewById(R.id.rl_wait);
        appointment_tips=(RelativeLayout)findViewById(R.id.appointment_tips);//无数据
        mlist=(RefreshListView)findViewById(R.id.xlist);
        // The list reports refresh, load-more, tap and long-press back to this activity.
        mlist.setOnRefreshListener(this);
        mlist.setOnLoadMoreListener(this);//listview两个监听事件
        mlist.setOnItemClickListener(this);
        mlist.setOnItemLongClickListener(this);
    }

    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The publish button, which opens the editor screen, appears only for getfrom 0.
        if(getfrom==0){
            normalTopBar.setSendVisibility(true);
            normalTopBar.setSendName(R.string.healthy_send);//发表论文
            normalTopBar.setOnSendListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Me_MyCorpusActivity.this,Me_MyCorpusEditorActivity.class));
                }
            });
        }
    }
    //加载更多监听器
    @Override
    public void onLoadMore() {
        // Each load-more fetches a token again; the page number advances inside getCorpus.
        findToken(4,0);
    }

    //自定义刷新监听器
    @Override
    public void onRefresh() {
        // Refresh does not reload data: after a 3-second sleep on a background thread it posts
        // code 3, which only ends the refresh animation and redraws the adapter.
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    handler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is not an article, so rows are shifted by one; for example row 3 maps to index 2.
        // The upper bound skips rows past the last article.
        if(position!=0 && position<=resUserarticleCustoms.size()) {
            if (isSendFss) { //申请Fss请求添加资料文章列表
                setResult(RESULT_OK,new Intent().putExtra("id",resUserarticleCustoms.get(position-1).getId()));
                finish();
            } else {  //自己资料库查看
                openWebView(position - 1);
            }
        }
    }

    @Override
    public void click(View v) {
        if (isSendFss) { //申请Fss请求添加资料文章列表
            // The adapter's view tag holds the list index directly, with no offset; it must be an
            // Integer for the cast to work.
            setResult(RESULT_OK,new Intent().putExtra("id",resUserarticleCustoms.get((int)v.getTag()).getId()));
            finish();
        } else {  //自己资料库查看
            openWebView((int)v.getTag());
        }
    }


    private void openWebView(int position) {
        Intent intent=new Intent();
        intent.putExtra("id",resUserarticleCustoms.get(position).getId());
        // Pushurl is a semicolon-separated list and only the first entry is passed as the image;
        // an empty or null value sends "noimg".
        if(!TextUtils.isEmpty(resUserarticleCustoms.get(position).getPushurl())) {
            intent.putExtra("img", resUserarticleCustoms.get(position).getPushurl().split(";")[0]);//小文章图片获取第一张
        } else{
            intent.putExtra("img", "noimg");
        }
        intent.putExtra("getfrom",getfrom);//是否是自有文章
        intent.putExtra("status",resUserarticleCustoms.get(position).getStatus());
        intent.setClass(Me_MyCorpusActivity.this, Me_MyCorpusDetailsActivity.class);//跳转到文章展开
        startActivity(intent);
    }


    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views. Codes are tested one by one, so each message triggers only its own branch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                dialog_timer.startAnimation(AnimationUtils.loadAnimation(Me_MyCorpusActivity.this, R.anim.progressanim));
                dialog_timer.setVisibility(View.GONE);
                if(adapter!=null) {
                    adapter.notifyDataSetChanged();//刷新
                }
            }
            int i=msg.what;
            if (msg.what == 2) {
                mlist.setOnLoadMoreComplete();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();//刷新
                }
            }
            if (msg.what == 3) {
                mlist.setOnRefreshComplete();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();//刷新
                }
            }
            // The bundle values come from findToken, which always writes both "token" and
            // "position".
            if (msg.what == 4) {
                getCorpus(msg.getData().getString("token"));
            }
            if (msg.what == 5) {
                deleteCorpus(msg.getData().getInt("position"),msg.getData().getString("token"));
            }
        }
    };

    //长按事件
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Uses the same row-to-index rule as onItemClick; row 0 and rows past the list open no
        // dialog.
        if(position!=0 && position<=resUserarticleCustoms.size()){
            final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);//提示框
            View dialogView = LayoutInflater.from(this).inflate(R.layout.act_contact_userset_setmsg, null);
            dialog.setCanceledOnTouchOutside(true);// 设置点击屏幕Dialog消失
            TextView tv = (TextView) dialogView.findViewById(R.id.chat_msg_context);
            tv.setText(getString(R.string.me_mycorpus_delete_tips));
            Button btnOk = ((Button) dialogView.findViewById(R.id.chat_msg_ok));// 确定按钮
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progress.show(getString(R.string.comm_loading));
                    // The row is converted to a list index here and travels through findToken as
                    // the "position" value of message 5.
                    findToken(5,position-1);
                    dialog.dismiss();
                }
            });
            Button btnCancel = ((Button) dialogView.findViewById(R.id.chat_msg_cancel));// 取消按钮
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(dialogView);
            dialog.show();// 显示Dialog
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    //删除文章
    protected void deleteCorpus(final int position,String token) {
        RequestParams params = new RequestParams();
        // The article is chosen by the index captured when the dialog was confirmed, and the same
        // index is removed on success.
        params.put("articleid",resUserarticleCustoms.get(position).getId());
        params.put("token", token);
        new GetDataFromServer().postData(params, UrlManager.DELETE_RESUSERARTICLE_BY_ID, new ObjectCallBack<ResUserarticleCustom>() {
            @Override
            public void onSuccess(ResUserarticleCustom dateObject) {
                progress.dismiss();
                ToastUtil.show(Me_MyCorpusActivity.this,getString(R.string.comm_del_success));
                // The local entry is removed only after the server confirms, so a failed delete
                // keeps the list unchanged.
                resUserarticleCustoms.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int status, String msg) {
                ToastUtil.show(Me_MyCorpusActivity.this,msg);
                progress.dismiss();
            }

            @Override
            public void onSuccess(List<ResUserarticleCustom> mList) {

            }

            @Override
            public void onSuccessMsg(String message) {

            }
        });
    }

    //获取token后交由handler执行操作
    private void findToken(final int optType,final int position) {
        // optType becomes the message's what code, selecting the follow-up action in the handler.
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo entity) {
                Message msg=new Message();
                msg.what=optType;
                msg.getData().putString("token", entity.getToken());
                msg.getData().putInt("position",position);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String errorMsg) {
                // On token failure the progress dialog, wait overlay and load-more footer are all
                // cleared; the page counter is untouched because getCorpus never ran.
                progress.dismiss();
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(2);
                ToastUtil.show(Me_MyCorpusActivity.this,errorMsg);
            }

            @Override
            public void onError(int status, String errorMsg) {
                progress.dismiss();
                handler.sendEmptyMessage(0);
                handler.sendEmptyMessage(2);
                ToastUtil.show(Me_MyCorpusActivity.this,errorMsg);
            }
        });
    }
}
