/*
 * Shows one doctor's appointments for the status passed in the launching intent, loading them a
 * page at a time from the server and opening a person's details screen on tap. Every server call
 * first gets a token through findToken, whose callback posts a Message to the handler: what 3 runs
 * findAppointmentPaitent and what 4 runs findAccount. The page counter num, the list and numSize
 * are shared by the request callbacks, the click handler and onActivityResult. Page 1 replaces the
 * list and later pages append to it. Coming back from a details screen resets to page 1 and
 * reloads.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Me_AppointmentAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.RefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的预约状态界面
 *
 */
public class Me_AppointmentStatusActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {

    /**
     * 顶部title
     */
    private NormalTopBar normalTopBar;
    /**
     * 类型 0、待处理，1、已处理，2、进行中，3、已过期
     */
    int type;

    /**
     * listview列表
     */
    private RefreshListView listView;
    /**
     * 无预约时，提示信息
     */
    private RelativeLayout appointment_tips;
    /**
     * 线程处理
     */
    private Handler handler;
    /**
     * 我的预约管理适配器
     */
    private Me_AppointmentAdapter adapter;
    /**
     * 请求页
     */
    int num = 0;
    /**
     * 数据长度
     */
    private int numSize = 0;
    /**
     * 进度条
     */
    private ProgressDialogUtils progress;
    /**
     * 列表项
     */
    private List<DocAppointmentCustom> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_appointment);

        //进度条
        progress = new ProgressDialogUtils(this);
        //顶部
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_appointment);
        //获取传递的类型
        type = getIntent().getExtras().getInt("type");

        // initView must run before any findToken call, because it creates the handler that
        // receives the token result.
        initView();
        initEvent();
        // The launching intent must carry an int extra "type". Only 0 to 3 set a title and start
        // the first load; any other value leaves the screen empty and untitled.
        switch (type) {
            //待处理
            case 0:
                normalTopBar.setTile(R.string.no_hanlder_apm);
                progress.show(getString(R.string.comm_loading));
                findToken(3, null);
                break;
            //已处理
            case 1:
                normalTopBar.setTile(R.string.hava_hanlder_apm);
                progress.show(getString(R.string.comm_loading));
                findToken(3, null);
                break;
            //进行中
            case 2:
                normalTopBar.setTile(R.string.processing_string_apm);
                progress.show(getString(R.string.comm_loading));
                findToken(3, null);
                break;
            //已过期
            case 3:
                normalTopBar.setTile(R.string.outmoded_string_apm);
                progress.show(getString(R.string.comm_loading));
                findToken(3, null);
                break;
            default:
                break;
        }


    }

    /**
     * 获取预约列表
     */
    private void findAppointmentPaitent(String token) {
        // num is raised before the request, so page holds the page being asked for: the first load
        // sends 1 and each load-more sends 2, 3 and so on. onError lowers it again so a failed
        // page is asked for again next time.
        num++;
        RequestParams params = new RequestParams();
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("status", type);
        params.put("page", num);
        params.put("token", token);
        GetDataFromServer serverclass = new GetDataFromServer();
        serverclass.getList(params, UrlManager.FIND_APPOINTMENT_BY_DOCTORID_AND_STATUS, new ObjectCallBack<DocAppointmentCustom>() {
            @Override
            public void onSuccess(List<DocAppointmentCustom> ments) {
                progress.dismiss();
                // A null result changes no data, but message 2 below still ends the load-more
                // indicator.
                if (ments != null) {
                    // Only an empty first page swaps the list for the tips view; an empty later
                    // page leaves the rows already shown.
                    if (num == 1) {
                        if ((ments.size()) == 0) {
                            appointment_tips.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        ments.size();
                    }
                    // Page 1 replaces the list and builds a new adapter, which is how a reload
                    // drops old rows. Later pages append to the same list the adapter holds.
                    // numSize tracks the total row count for the bounds check in onItemClick: two
                    // pages of 10 give numSize 20.
                    if (num == 1) {
                        Me_AppointmentStatusActivity.this.numSize = ments.size();
                        list = ments;
                        adapter = new Me_AppointmentAdapter(Me_AppointmentStatusActivity.this, list);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        list.addAll(ments);
                        Me_AppointmentStatusActivity.this.numSize = list.size();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Message 2 ends the load-more indicator and redraws on the handler's thread.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(DocAppointmentCustom t) {
            }

            @Override
            public void onError(int errorNo, String detailMessage) {
                Log.d("获取列表错误：", detailMessage);
                // "NotFound" on the first page is treated as having no appointments. Any other
                // error, or "NotFound" on a later page, is shown as a toast.
                if (detailMessage.equals("NotFound") && num == 1) {
                    appointment_tips.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(Me_AppointmentStatusActivity.this, detailMessage);
                }
                progress.dismiss();
                // Rollback of the page advanced in findAppointmentPaitent; ends the load-more
                // indicator.
                num--;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccessMsg(String msg) {

            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        listView = (RefreshListView) findViewById(R.id.me_appointment_listview);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);
        // A Handler built with no Looper argument binds to the thread running initView, which is
        // the main thread during onCreate, so results from the callbacks are handled there. what 1
        // ends a refresh, 2 ends a load, 3 carries a token for the list request, and 4 carries a
        // token and a person id for a lookup.
        handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                // 刷新完成
                if (msg.what == 1) {
                    listView.setOnRefreshComplete();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // 加载完成
                if (msg.what == 2) {
                    listView.setOnLoadMoreComplete();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                //string中token
                if (msg.what == 3) {
                    findAppointmentPaitent(msg.getData().getString("token"));

                }
                //根据联系人id查询联系人
                if (msg.what == 4) {
                    findAccount(msg.getData().getString("id"), msg.getData().getString("token"));
                }

            }
        };
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one ahead of list indexes: position p reads list.get(p - 1), so position 0
        // is skipped. Any position past numSize is ignored, for example 11 when 10 rows are
        // loaded.
        if (position > numSize) {
            return;
        }
        if (position != 0) {

            Account patient = null;
            // 预约人为自己时查本地账户，否则查联系人
            if (HtkHelper.getInstance().getCurrentUsernID().equals(list.get(position - 1).getPatientid())) {
                patient = new AccountDao(this).getAccountById(list.get(position - 1).getPatientid());
            } else {
                patient = new UserDao(this).getContactById(list.get(position - 1).getPatientid());
            }
            if (patient != null) {
                // An account type of 1 opens the doctor details screen; any other type opens the
                // patient one. Extra "type" is "0" for a record found locally. "isvisit" is "1"
                // only when the status is 0 or 2.
                startActivityForResult(new Intent(this, patient.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class).putExtra("userId", patient.getId()).putExtra("type", "0").putExtra("date", patient).putExtra("isvisit", type == 0 || type == 2 ? "1" : ""), 1);

            } else {
                // With no local record, the person is fetched from the server: findToken posts
                // message 4 with this id, and the handler then calls findAccount.
                findToken(4, list.get(position - 1).getPatientid());
            }
        }
    }

    /**
     * 查询单个联系人
     *
     * @param id 联系人id
     */
    private void findAccount(String id, String token) {
        RequestParams params = new RequestParams();
        params.put("frienduserid", id);
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        // On success the details screen is opened with request code 1, just as for a local record,
        // so returning from it also reloads the list. On error only a toast is shown.
        new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
            @Override
            public void onSuccess(Account account) {
                // Same launch as in onItemClick, but with extra "type" set to "1" to mark a record
                // fetched from the server.
                startActivityForResult(new Intent(Me_AppointmentStatusActivity.this, account.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class).putExtra("userId", account.getId()).putExtra("type", "1").putExtra("date", account).putExtra("isvisit", type == 0 || type == 2 ? "1" : ""), 1);
            }

            @Override
            public void onError(int errorNo, String detailMessage) {
                ToastUtil.show(Me_AppointmentStatusActivity.this, detailMessage);
            }

            @Override
            public void onSuccess(List<Account> obj) {

            }

            @Override
            public void onSuccessMsg(String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 1 reloads, whatever the resultCode. num goes back to 0 so
        // that the next request asks for page 1, whose success then replaces the list.
        if (requestCode == 1) {
            num = 0;
            list.clear();
            findToken(3, null);
        }
    }

    @Override
    public void onLoadMore() {
        // Each load-more asks for a token, and then message 3 requests the next page.
        findToken(3, null);
    }

    @Override
    public void onRefresh() {
        // A refresh does not contact the server. After a 3-second sleep on a background thread, it
        // sends message 1, which only ends the refresh indicator and redraws the rows already
        // loaded.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @param optType 区分不同操作
     * @param id      联系人id查询联系人
     */
    private void findToken(final int optType, final String id) {
        // The token arrives asynchronously, so the follow-up work is posted to the handler with
        // what set to optType. Only 3 (load list) and 4 (fetch contact) have a handler branch. On
        // error no request follows; a list load still ends its loading indicators.
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

            @Override
            public void onSuccess(TokenInfo value) {
                Message msg = new Message();
                msg.what = optType;
                msg.getData().putString("token", value.getToken());
                msg.getData().putString("id", id);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {
                endListLoading(optType);
            }

            @Override
            public void onError(int errorNo, String detailMessage) {
                endListLoading(optType);
            }
        });
    }

    /**
     * Acts only for optType 3. The dismiss is posted to the handler so it runs on the handler's
     * thread, and message 2 ends the load-more indicator. num is left as it is because no page
     * request was made.
     */
    private void endListLoading(int optType) {
        if (optType == 3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                }
            });
            handler.sendEmptyMessage(2);
        }
    }

}
