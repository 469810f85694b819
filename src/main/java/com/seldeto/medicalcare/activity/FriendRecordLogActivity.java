/*
 * Shows a paged list of health log entries for the user whose id arrives in the intent. When that
 * id is the signed-in user's own, it reads the user's own log; otherwise it reads another
 * patient's log through a permission-checked request. Each server request first obtains a token
 * through findToken, which posts a Message whose what code picks the next step in the handler, so
 * list updates run on the main thread. Pages are merged into list by entry id, with recordidlist
 * kept in step with the rows, and each loaded page of another patient's log is followed by a visit
 * record sent to the server. Row taps play a sound, open a video or show the full text, and tag
 * tracks which sound row is playing.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.HealthRecordLogAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthlogFile;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PlayVideoActivity;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.seldeto.medicalcare.widget.soundrecording.MediaManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendRecordLogActivity extends BaseActivity
        implements RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadMoreListener, ListviewCallBack {
    private String userid;//监护人或者被监护人的id
    private RefreshListView listView;
    private NormalTopBar normalTopBar;
    private HealthRecordLogAdapter adapter;
    /**
     * Rows shown by the adapter. Page 1 replaces it, and later pages merge into it by id.
     */
    private List<PatientHealthlogCustom> list = new ArrayList<PatientHealthlogCustom>();
    /**
     * Last page fetched from the permission-checked request, handed from the network callback to
     * the handler's what 4 branch, which does the merge.
     */
    private List<PatientHealthlogCustom> recordList = new ArrayList<PatientHealthlogCustom>();
    /**
     * One-based page number sent to the server. onLoadMore raises it before fetching, and
     * onLoadFailed lowers it again but not below 1.
     */
    private int page = 1;
    /**
     * Gets a 0 appended whenever a row is appended to list, and is passed to the adapter together
     * with list.
     */
    private List<Integer> recordidlist = new ArrayList<>();
    /**
     * Dispatches on msg.what: 1 ends load-more, 2 ends refresh, 3 records a visit, 4 merges a
     * permission-checked page, and 5 and 6 fetch a page. Codes 3, 5 and 6 read the token that
     * findToken put in the message's data bundle.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            if (msg.what==1) {
                listView.setOnLoadMoreComplete();
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
            if (msg.what==2) {
                listView.setOnRefreshComplete();
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
            if(msg.what==3){
                Bundle bundle2= msg.getData();
                String token=bundle2.getString("token");
                insertVisitRecord(token);
            }
            if(msg.what==4){
                if(page==1){
                    // The fetched page becomes list itself, so the adapter built next shares the
                    // same list object.
                    list=recordList;
                    for (int i = 0; i < list.size(); i++) {
                        recordidlist.add(0);
                    }
                    adapter=new HealthRecordLogAdapter(FriendRecordLogActivity.this, list, FriendRecordLogActivity.this, 3, recordidlist);
                    listView.setAdapter(adapter);
                }else {
                    for (int i = 0; i < recordList.size(); i++) {
                        boolean isexistence=false;
                        for (int j = 0; j < list.size(); j++) {
                            // Example: list holds ids A,B and the page holds B,C. B replaces the
                            // entry at index 1, and C is appended with a new 0 in recordidlist,
                            // giving A,B,C.
                            if(recordList.get(i).getId().equals(list.get(j).getId())){
                                //如果id相等，就删除本地数据，添加网络数据到集合当中
                                list.remove(j);
                                list.add(j , recordList.get(i));
                                isexistence=true;
                                break;
                            }
                        }
                        if(!isexistence){
                            list.add(recordList.get(i));
                            recordidlist.add(0);
                        }
                    }
                    // Only the later-page branch ends the load-more spinner here, while page 1
                    // installs a fresh adapter instead.
                    handler.sendEmptyMessage(1);
                }
                // Each loaded page of another patient's log also triggers a visit record, through
                // a token request with code 3.
                findToken(3);
            }
            if(msg.what==5){
                Bundle bundle2= msg.getData();
                String token=bundle2.getString("token");
                getMyHealthLog(token);
            }
            if(msg.what==6){
                Bundle bundle2= msg.getData();
                String token=bundle2.getString("token");
                getHealthLog(token);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_healthrecord_log);
        userid = this.getIntent().getStringExtra("userid");
        // initView must run first because initEvent attaches the back listener to the top bar that
        // initView looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        /**停止播放**/
        MediaManager.pause();
        super.onDestroy();
    }

    private void initView() {
        normalTopBar = (NormalTopBar) this.findViewById(R.id.bar_healthrecord_log);
        normalTopBar.setTile(R.string.send_healthrecordlog);
        listView = (RefreshListView) this.findViewById(R.id.xListView);
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        // When a row is recycled, its sound is stopped and tag is cleared, so no index stays
        // marked as playing after its view is reused.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                /**停止播放**/
                MediaManager.pause();
                tag = 999;
            }
        });

        if (NetUtils.hasNetwork(this)) {
            // Your own log goes through code 5 (getMyHealthLog), and anyone else's goes through
            // code 6 (getHealthLog), where an empty first page is shown as no visiting permission.
            if(HtkHelper.getInstance().getCurrentUsernID().equals(userid)){//判断是否是看自己的
                findToken(5);
            }else{//判断是否是紧急联系人等、
                findToken(6);
            }
        } else {
            ToastUtil.show(this, this.getString(R.string.comm_no_netconnect));
            // Without a network, the list layout is replaced by the no-data layout, so the top bar
            // is looked up again and initEvent rebinds the back button on the new view.
            setContentView(R.layout.comm_nodata);
            normalTopBar = (NormalTopBar) this.findViewById(R.id.topbar_nodata);
            normalTopBar.setTile(R.string.send_healthrecordlog);
            normalTopBar.setVisibility(View.VISIBLE);
            initEvent();
            TextView tv_tips = (TextView) this.findViewById(R.id.tv_tips);
            tv_tips.setText(this.getString(R.string.no_visitpower));
        }
    }

    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendRecordLogActivity.this.finish();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the token request, and a failed token or page request
        // lowers it again via onLoadFailed.
        page++;
        if(HtkHelper.getInstance().getCurrentUsernID().equals(userid)){//判断是否是看自己的
            findToken(5);
        }else{//判断是否是紧急联系人等、
            findToken(6);
        }
    }

    private void getMyHealthLog(String token){
        RequestParams params = new RequestParams();
        // The signed-in user's own id is sent as patientid, with 10 rows per page.
        params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("page", page);
        params.put("row", 10);
        params.put("token",token);
        new GetDataFromServer().getList(params, UrlManager.FIND_HEALTHLOG_LIST_BY_PATIENTID, new ObjectCallBack<PatientHealthlogCustom>() {

            @Override
            public void onSuccess(List<PatientHealthlogCustom> result) {
                // An empty page leaves list unchanged, but message 1 below still ends the
                // load-more spinner.
                if (result.size() != 0) {
                    if (page == 1) {
                        list = result;
                        // recordidlist is cleared so that it again holds exactly one 0 per row of
                        // the new list.
                        recordidlist.clear();
                        for (int i = 0; i < list.size(); i++) {
                            recordidlist.add(0);
                        }
                        adapter = new HealthRecordLogAdapter(FriendRecordLogActivity.this, list, FriendRecordLogActivity.this, 3, recordidlist);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < result.size(); i++) {
                            boolean isexistence = false;
                            for (int j = 0; j < list.size(); j++) {
                                if (result.get(i).getId().equals(list.get(j).getId())) {
                                    //如果id相等，就删除本地数据，添加网络数据到集合当中
                                    list.remove(j);
                                    list.add(j, result.get(i));
                                    isexistence = true;
                                    break;
                                }
                            }
                            if (!isexistence) {
                                list.add(result.get(i));
                                recordidlist.add(0);
                            }
                        }
                    }
                    //覆盖一次性保存数据
                    DBManager.getInstance().saveHealthyRecordList(result);
                }
                // Sent after every successful response, whether the page was empty or not.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int status, String msg) {
                Log.d("日志错误：", msg);
                ToastUtil.show(FriendRecordLogActivity.this,msg);
                // onLoadFailed lowers page, so the next load-more asks for the same page again.
                onLoadFailed();
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onSuccess(PatientHealthlogCustom result) {

            }
        });
    }

    private void getHealthLog(String token){
        RequestParams params1 = new RequestParams();
        // Both the signed-in user's id and the viewed patient's id are sent, and recordtype is
        // fixed at 1.
        params1.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
        params1.put("patientid", userid);
        params1.put("page", page);
        params1.put("recordtype",1);
        params1.put("row", 10);
        params1.put("token",token);
        new GetDataFromServer().getList(params1, UrlManager.FIND_PATIENTHEALTHRECORD_AUTHORITYINFO, new ObjectCallBack<PatientHealthlogCustom>() {

            @Override
            public void onSuccess(List<PatientHealthlogCustom> result) {
                // A page counts as data only if it is non-empty and its first entry has a
                // non-empty id. Otherwise, on page 1, the screen switches to the no-permission
                // layout.
                if (result.size() != 0&&result.get(0)!=null&&!TextUtils.isEmpty(result.get(0).getId())) {
                    recordList=result;
                    handler.sendEmptyMessage(4);
                } else {
                    if(page==1){
                        // 默认显示，没有权限
                        setContentView(R.layout.comm_nodata);
                        normalTopBar = (NormalTopBar) FriendRecordLogActivity.this.findViewById(R.id.topbar_nodata);
                        normalTopBar.setTile(R.string.send_healthrecordlog);
                        normalTopBar.setVisibility(View.VISIBLE);
                        initEvent();
                        TextView tv_tips = (TextView) FriendRecordLogActivity.this.findViewById(R.id.tv_tips);
                        tv_tips.setText(FriendRecordLogActivity.this.getString(R.string.no_visitpower));
                    }
                    // Ends the load-more spinner whether or not the no-data layout was shown.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int status, String msg) {
                Log.d("日志错误：", msg);
                ToastUtil.show(FriendRecordLogActivity.this,msg);
                onLoadFailed();
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onSuccess(PatientHealthlogCustom result) {

            }
        });
    }

    /**
     * 按照创建时间进行排序
     **/
    private void sortList() {
        // Sorts list in place with the newest createdate first, because rhs is compared against
        // lhs.
        Collections.sort(list, new Comparator<PatientHealthlogCustom>() {
            @Override
            public int compare(PatientHealthlogCustom lhs,
                               PatientHealthlogCustom rhs) {
                return rhs.getCreatedate().compareTo(lhs.getCreatedate());
            }
        });
    }

    @Override
    public void onRefresh() {
        // No data is fetched here. After 3 seconds, message 2 ends the refresh spinner and redraws
        // the current list.
        new Thread() {
            public void run() {
                try {
                    sleep(3000);//当前线程进行休眠,模拟网络请求数据
                    handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /***添加记录入口**/
    private void insertVisitRecord(String token) {
        RequestParams params = new RequestParams();
        // The visit pairs the signed-in user as the visitor with the viewed patient.
        params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("patientid", userid);
        params.put("token",token);
        new GetDataFromServer().getSingle(params, UrlManager.INSERT_PATIENTHEAL_RECORD_VISITRECORD, new ObjectCallBack<PatientHealrecordVisitrecordCustom>() {

            @Override
            public void onSuccess(PatientHealrecordVisitrecordCustom result) {
                // A null result skips both the local save and the message to related contacts.
                if(result!=null){
                    /***保存到本地**/
                    DBManager.getInstance().SaveRecordVisit(result, 1);
                    /***发送给相关联系人（紧急联系人、护士、医生等）**/
                    SendCMDMessage.sendCMDMessageRecordVisit(result,userid);
                }
            }

            @Override
            public void onError(int status, String msg) {
                // A failure is only logged, with no retry and no message to the user.
                Log.d("获取错误：", msg);
            }

            @Override
            public void onSuccess(List<PatientHealrecordVisitrecordCustom> result) {

            }

            @Override
            public void onSuccessMsg(String msg) {

            }

        });
    }

    /**
     * 播放声音
     **/
    private void playSound(final View view) {
        // The animation starts before the URL check. With an empty URL, nothing plays but the row
        // keeps its animated background.
        view.setBackgroundResource(R.anim.play);
        AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
        drawable.start();
        // The view's tag holds the row index into list, and only the first attachment of that row
        // is played.
        if (!TextUtils.isEmpty(list.get((Integer) view.getTag()).getList().get(0).getUrl())) {
            // Any current playback is stopped before the new sound starts.
            MediaManager.pause();
            MediaManager.playSound(list.get((Integer) view.getTag()).getList().get(0).getUrl(), new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion, the static icon is restored and tag is reset, so the next tap
                    // on this row plays it again.
                    view.setBackgroundResource(R.drawable.y1);
                    tag = 999;
                }
            },new MediaManager.OnSoundCallBack() {

                @Override
                public void onfild(View errView) { //播放视频或者声音失败时调用
                    // The failure callback may pass a null view, and in that case neither the icon
                    // nor tag is reset.
                    if(errView!=null){
                        errView.setBackgroundResource(R.drawable.y1);
                        tag = 999;
                    }
                }
            },view);
        }
    }

    /**
     * 999 means no sound is marked as playing. Otherwise this holds the list index of the sound
     * row last started, and it is reset to 999 when playback ends, fails or is stopped.
     */
    int tag = 999;

    @Override
    public void click(View view) {
        /**停止播放视频或者声音**/
        MediaManager.pause();
        // Every tap first stops playback, so starting one item ends the sound that was playing.
        switch (view.getId()) {
            case R.id.iv_healthrecord_log_sound://播放声音
                // A tag equal to the string error marks a sound that cannot be played. Any other
                // tag is read as the row index.
                if (view.getTag().toString().equals("error")) {
                    ToastUtil.show(this, this.getString(R.string.recordsound_error));
                } else {
                    // A tap on the row whose index equals tag stops it instead of starting playback again.
                    if ((Integer) view.getTag() != tag) {
                        tag = (Integer) view.getTag();
                        playSound(view);
                    } else {
                        // Example: with tag 2, tapping row 2 again restores its icon and sets tag
                        // to 999, while tapping row 5 sets tag to 5 and plays row 5.
                        view.setBackgroundResource(R.drawable.y1);
                        tag = 999;
                    }
                }
                break;
            case R.id.rl_healthrecord_log_videoview:
                MediaManager.pause();
                Intent intent = new Intent();
                // The URL of the tapped row's first attachment is passed as path, with type 2.
                intent.putExtra("path", list.get((Integer) view.getTag()).getList().get(0).getUrl());
                intent.putExtra("type", 2);
                intent.setClass(this, PlayVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_healthrecord_log_context:
                // The full context text of the tapped row is shown in a dialog that closes on an
                // outside touch.
                Dialog dialog1 = new Dialog(this, R.style.MyDialogStyle);
                View view2 = LayoutInflater.from(this).inflate(R.layout.act_recorditem_details, null);
                TextView tv_context = (TextView) view2.findViewById(R.id.tv_context);
                tv_context.setText(list.get((Integer) view.getTag()).getContext());
                dialog1.setCanceledOnTouchOutside(true);
                dialog1.setContentView(view2);
                dialog1.show();
                break;
        }
    }
    /**
     * opttype becomes msg.what, so it selects the handler branch that uses the token: 3, 5 or 6.
     */
    private void findToken(final int opttype){
        // The request goes out only after a token arrives. For a page fetch, both error callbacks
        // end the load-more spinner and restore the page number.
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo info) {
                Message msg=new Message();
                msg.what=opttype;
                // The token travels in the message's data bundle, where the handler reads it under
                // the key token.
                msg.getData().putString("token",info.getToken());
                handler.sendMessage(msg);
            }
            @Override
            public void onError(String error) {
                // A token failure for the visit record, code 3, leaves page and the spinner
                // untouched, because the page itself has already loaded.
                if (opttype != 3) {
                    onLoadFailed();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (opttype != 3) {
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * Undoes the increment from onLoadMore and ends the load-more spinner through message 1. For
     * example, page 3 becomes 2 and page 1 stays 1.
     */
    private void onLoadFailed() {
        if (page > 1) {
            page--;
        }
        handler.sendEmptyMessage(1);
    }
}
