/*
 * Shows a doctor's online-consultation schedule for the date picked in the CalendarSlide strip. On
 * resume, or when the calendar reports a change, it fetches a token asynchronously and hands it to
 * a Handler. There, message 0 marks visit status on the calendar for a date range, and message 1
 * loads the slots for the selected day. bindData first shows slots cached in the local database,
 * then refreshes from the server, which replaces that day's cache. A local broadcast
 * "action_netschedule_datachanged" runs bindData again; the receiver is registered in setUpView
 * and unregistered in onDestroy.
 */
package com.seldeto.medicalcare.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Me_VisitScheduleEditActivity;
import com.seldeto.medicalcare.activity.Me_details_doctorIdentificationActivity;
import com.seldeto.medicalcare.adapter.Me_NetHealthInquiry_VisitScheduleAdapter;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocNetscheduleCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 简介	网络问诊——就诊日程信息
 */


public class Me_NetHealthInquiry_VisitScheduleFra extends BaseFragment {

    private ListView listView;
    /**
     * Replaced, not merged, with whichever list was loaded last, from the database cache or from
     * the server.
     */
    private List<VDocNetscheDocnetschetimeCustom> netschetimeList;
    /**
     * Rebuilt on every load, and the item click listeners read from this field, so a clicked
     * position always maps into the most recently built adapter.
     */
    private Me_NetHealthInquiry_VisitScheduleAdapter visitScheduleAdapter;
    private CalendarSlide calendarSlide;
    /**
     * showView picks which one of these two placeholders stands in for the list when there are no
     * slots.
     */
    private RelativeLayout llNoData, rl_identification_view;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    private ProgressDialogUtils dialogUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fra_me_nethealthinquiry_visitschedule, container, false);
        dialogUtils = new ProgressDialogUtils(getActivity());
        listView = (ListView) mView.findViewById(R.id.list);
        llNoData = (RelativeLayout) mView.findViewById(R.id.llnodata);
        rl_identification_view = (RelativeLayout) mView.findViewById(R.id.rl_identification_view);
        rl_identification_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The identification placeholder is only made visible by showView, for users whose
                // getCurrentUserIds is not "1", so this tap leads them to the identification
                // screen.
                startActivity(new Intent(getActivity(), Me_details_doctorIdentificationActivity.class));
            }
        });
        calendarSlide = (CalendarSlide) mView.findViewById(R.id.calendarslide);
        // The add button starts hidden; bindData later shows it only for today or later dates, and
        // only when getCurrentUserIds is "1".
        calendarSlide.iconVisibility();
        calendarSlide.setCalendarAddVisibility(false);
        calendarSlide.setActivity(0);
        calendarSlide.TouchListener(new CalendarSlide.OnTouchCallBack() {
            @Override
            public void onfild(boolean mbool) {
                // Only a true flag reloads. The progress dialog shown here is closed by the
                // day-list path (optType 1), by bindData when there is no network, or by a token
                // error for optType 1.
                if (mbool) {
                    dialogUtils.show(R.string.comm_loading);
                    findToken(0);
                    bindData();
                }
            }
        });
        return mView;
    }

    @Override
    public void onResume() {
        // Without a network, bindData is not called here, so not even the cached slots are loaded
        // on resume; only a toast is shown.
        if (NetUtils.hasNetwork(getActivity())) {
            findToken(0);
            bindData();
        } else {
            ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        netschetimeList = new ArrayList<VDocNetscheDocnetschetimeCustom>();
    }

    @Override
    protected void setUpView() {
        //广播
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // Any sender must use this exact action string for the list to rebuild after a schedule is
        // edited.
        intentFilter.addAction("action_netschedule_datachanged");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                bindData();
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        calendarSlide.setOnCalendarAddListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The edit screen gets the selected date, passed through
                // DateUtils.stringToDateString, so a new slot is created on that day.
                startActivity(new Intent(getActivity(), Me_VisitScheduleEditActivity.class)
                        .putExtra("visitdate", DateUtils.stringToDateString(calendarSlide.getSelectDate(), null)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    //查询所有日程安排
    private void getVisitData(String token) {
        RequestParams params = new RequestParams();
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("startDate", calendarSlide.getDate(0));
        // The dates that calendarSlide returns for indexes 0 and 6 bound the range, so one request
        // covers all seven positions of the strip.
        params.put("endDate", calendarSlide.getDate(6));
        params.put("token", token);
        new GetDataFromServer().getList(params, UrlManager.FIND_DOCNETSCHEDULE_OF_DATES, new ObjectCallBack<DocNetscheduleCustom>() {

            @Override
            public void onSuccess(List<DocNetscheduleCustom> list) {
                // The returned schedules go straight to the calendar, which marks its days with
                // them; the slot list is not touched here.
                calendarSlide.showVisitStatus(list);
            }

            @Override
            public void onSuccess(DocNetscheduleCustom updateTime) {

            }

            @Override
            public void onSuccessMsg(String strMsg) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Errors are only logged. This path does not own the progress dialog, so it does
                // not dismiss it.
                Log.d("获取出诊数据错误信息：", errMsg);
                System.out.println(errMsg);
            }
        });
    }

    //绑定数据
    private void bindData() {

        //新增加号按钮\判断权限
        Date currentTime = new Date();
        // Both today and the selected date are parsed through "yyyy-MM-dd", which drops the time
        // of day. A selected date equal to today therefore compares equal and still allows adding.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(currentTime);
        try {
            if (formatter.parse(dateString).getTime() <= formatter.parse(calendarSlide.getSelectDate()).getTime()) {
                // getCurrentUserIds must not be null here. A parse failure is swallowed by the
                // catch below and leaves the button as it was.
                if (HtkHelper.getInstance().getCurrentUserIds().equals("1"))
                    calendarSlide.setCalendarAddVisibility(true);
                else
                    calendarSlide.setCalendarAddVisibility(false);
            } else {
                calendarSlide.setCalendarAddVisibility(false);
            }
        } catch (Exception ex) {

        }

        // The cache is keyed by the selected date and the current user ID; a null or empty result
        // falls through to showView.
        List<VDocNetscheDocnetschetimeCustom> dbList = DBManager.getInstance().getVisitPushList(calendarSlide.getSelectDate(), HtkHelper.getInstance().getCurrentUsernID());
        if (dbList != null && dbList.size() != 0) {
            netschetimeList = dbList;
            visitScheduleAdapter = new Me_NetHealthInquiry_VisitScheduleAdapter(getActivity(), R.layout.adp_visitschedule_list, 0, netschetimeList);
            listView.setAdapter(visitScheduleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    VDocNetscheDocnetschetimeCustom netScheTime = (VDocNetscheDocnetschetimeCustom) visitScheduleAdapter.getItem(position);
                    startActivity(new Intent(getActivity(), Me_VisitScheduleEditActivity.class).
                            putExtra("visitdatetimeid", netScheTime.getNetscheduletimeid()));
                }
            });
            if (dbList == null || dbList.size() == 0) {
                showView();
            } else {
                // Slots exist, so the list is shown and both placeholders are hidden.
                llNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                rl_identification_view.setVisibility(View.GONE);
            }
        } else
            showView();

        // With a network, the server refresh (optType 1) later dismisses the progress dialog.
        // Without one, the dialog is closed here and the cached view stays.
        if (NetUtils.hasNetwork(getActivity()))//有网络连接，异步加载
        {
            findToken(1);
        } else {
            dialogUtils.dismiss();
        }
    }

    //查询新的数据
    private void findVdocnetscheDocNetschetimeListDoctor(String token) {
        RequestParams params = new RequestParams();
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("visitdate", calendarSlide.getSelectDate());
        params.put("token", token);
        new GetDataFromServer().getList(params, UrlManager.FIND_VDOCNETSCHEDOCNETSCHETIME_LIST_DOCTOR,
                new ObjectCallBack<VDocNetscheDocnetschetimeCustom>() {

                    @Override
                    public void onSuccess(List<VDocNetscheDocnetschetimeCustom> lists) {
                        // The cached rows for this date are deleted before saveVisitPushList
                        // stores the new ones below, so the cache holds exactly the server's
                        // latest answer for the day.
                        DBManager.getInstance().deleteVisitPushList(calendarSlide.getSelectDate());
                        netschetimeList = lists;

                        try {
                            // If the constructor throws, the field keeps the previous adapter, and
                            // that adapter is set on the list again.
                            visitScheduleAdapter = new Me_NetHealthInquiry_VisitScheduleAdapter(getActivity(), R.layout.adp_visitschedule_list, 0, netschetimeList);
                        } catch (Exception ex) {
                            System.out.println(ex);
                        }
                        listView.setAdapter(visitScheduleAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                VDocNetscheDocnetschetimeCustom netScheTime = (VDocNetscheDocnetschetimeCustom) visitScheduleAdapter.getItem(position);
                                startActivity(new Intent(getActivity(), Me_VisitScheduleEditActivity.class)
                                        .putExtra("visitdatetimeid", netScheTime.getNetscheduletimeid()));
                            }
                        });
                        // A null or empty answer hides the list and shows a placeholder through
                        // showView.
                        if (lists == null || lists.size() == 0) {
                            showView();
                        } else {
                            llNoData.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            rl_identification_view.setVisibility(View.GONE);
                        }

                        DBManager.getInstance().saveVisitPushList(lists);
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onSuccess(VDocNetscheDocnetschetimeCustom netScheTime) {

                    }

                    @Override
                    public void onSuccessMsg(String strMsg) {
                        // A message-only reply just closes the dialog and leaves the list as it
                        // was.
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        System.out.println(errMsg);
                        dialogUtils.dismiss();
                        // On failure the cached list stays on screen and the server's message is
                        // shown as a toast.
                        ToastUtil.show(getActivity(), errMsg);
                    }
                });

    }


    /**
     * 描述：无网络数据默认显示
     */
    protected void showView() {
        listView.setVisibility(View.GONE);
        // When getCurrentUserIds is empty, neither placeholder changes, so only the list is
        // hidden. The value "1" shows the no-data view; any other value shows the identification
        // prompt.
        if (!TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUserIds())) {
            if (!HtkHelper.getInstance().getCurrentUserIds().equals("1")) {
                rl_identification_view.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            } else {
                rl_identification_view.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. The token
     * callback therefore starts the requests and UI updates from that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The what codes match the optType passed to findToken: 0 means the calendar
                    // visit status, 1 means the selected day's slot list.
                    getVisitData(msg.getData().getString("token"));
                    break;
                case 1:
                    findVdocnetscheDocNetschetimeListDoctor(msg.getData().getString("token"));
                    break;
            }
        }
    };

    /**
     * optType travels as msg.what. Only optType 1 owns the progress dialog, so only token errors
     * for that type dismiss it.
     */
    private void findToken(final int optType) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo token) {
                Message msg = new Message();
                msg.what = optType;
                // Message.getData creates an empty Bundle on first use, so putString needs no
                // setup.
                msg.getData().putString("token", token.getToken());
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errMsg) {
                if (optType == 1) {
                    dialogUtils.dismiss();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (optType == 1) {
                    dialogUtils.dismiss();
                }
            }
        });
    }
}
