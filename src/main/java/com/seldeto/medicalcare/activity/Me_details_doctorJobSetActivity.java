/*
 * Shows one doctor practice place with its hospital, division, address text, a hide switch and a
 * seven-day grid of morning, afternoon and night slots, and saves changes to the server. The
 * intent extra type picks the mode: 1 creates a place, 2 edits one, and any other value only
 * displays it and loads its schedule. Every server call first fetches a token through findToken,
 * whose callback posts a message to mHandler; the what code picks the next step, so a save runs as
 * a chain of token fetches and posts. The list of schedule entries and the three checkbox drawable
 * lists, indexed by day 0 to 6 of the calendar, are the shared state that loading, tapping and
 * saving all read and write.
 */
package com.seldeto.medicalcare.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocClinicscheduleCustom;
import com.seldeto.medicalcare.domain.DocPracticeplaceCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Me_details_doctorJobSetActivity extends BaseActivity implements OnClickListener {
    private NormalTopBar normalTopBar;
    private ExpandGridView amGrid, pmGrid, nightGrid;
    private GridAdapter adapter;
    private CalendarSlide calendarSlide;
    /**
     * Drawable ids for the morning grid, one per visible day in the same order as datelist; a slot
     * counts as ticked when its entry is dx_checkbox_on.
     */
    private List<Integer> imagelist;
    /**
     * Drawable ids for the afternoon grid, indexed like imagelist.
     */
    private List<Integer> imagelist1;
    /**
     * Drawable ids for the night grid, indexed like imagelist.
     */
    private List<Integer> imagelist2;
    /**
     * The seven date strings from calendarSlide.getDate(0..6) for the week on screen, rebuilt by
     * initView and reGetData; getSectionForTime matches server dates against these strings.
     */
    private List<String> datelist;
    private String doctorid;
    /**
     * Practice place id from the itemID extra; sent as practicePlaceid when loading and as the
     * place id when editing. Stays null in create mode.
     */
    private String ID;
    private String hospitalName;
    private String hospitalID;
    private String divID;
    int postion;
    private EditText editText;
    private String place = "";
    private TextView div, hospital;
    private RelativeLayout btn_div, btn_hospital;
    private LinearLayout job_outquiry_item;
    /**
     * Schedule entries whose am, pm and night flags (0 or 1) are what a save sends. Entries are
     * only appended, never removed, so after swiping it holds entries for every week loaded, and a
     * date can appear in more than one entry.
     */
    private List<DocClinicscheduleCustom> list = new ArrayList<DocClinicscheduleCustom>();
    private ProgressDialogUtils progress;
    /**
     * Comma-joined fields of list, each item followed by a comma, rebuilt just before postQuiry
     * runs; the k-th item of each of the four strings belongs to the same entry.
     */
    private String visitdates = "";
    private String ams = "";
    private String pms = "";
    private String nights = "";
    private String address = "";
    /**
     * Hide flag sent as ishide: "1" hides the place, "0" shows it. Edit mode replaces it with the
     * ishide extra.
     */
    private String isHide = "0";
    private ImageView img_docplace_setvisible;
    private TextView tx_text;
    /**
     * Mode from the intent: 1 create, 2 edit, anything else view only. View mode gets no save
     * controls and ignores grid taps.
     */
    private int type;
    private TextView txt_jobaddress;
    private RelativeLayout rl_jobaddress;
    /**
     * Mirrors whether isHide is "1"; the switch listener reads it to decide which way to flip.
     */
    private boolean hideSet = false;
    private TextView txt_docplace_setvisiblename;
    private RelativeLayout rel_docplace_setvisible_line;
    private RelativeLayout rel_docplace_setvisible;
    private LinearLayout ll_docplace_setvisible_tip;

    /**
     * Runs the step chosen by a token callback on the thread that created the activity, the main
     * thread, so each step can touch views. Codes: 0 load the schedule, 1 update the place, 2 add
     * the place, 3 post the schedule, 4 fetch a fresh token and then run the step named by
     * optType.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    getSectionForTime(msg.getData().getString("token"));
                    break;
                case 1:
                    upDateDoctorPlace(msg.getData().getString("token"));
                    break;
                case 2:
                    addDoctorPlace(msg.getData().getString("token"));
                    break;
                case 3:
                    postQuiry(msg.getData().getString("practiceplaceid"),msg.getData().getString("token"));
                    break;
                case 4:
                    // Reached after a schedule post in edit mode: the message carries optType 1
                    // and no practiceplaceid, so this fetches another token and then runs
                    // upDateDoctorPlace.
                    findToken( msg.getData().getInt("optType"), msg.getData().getString("practiceplaceid"));
                    break;
            }
        }
    };

    /**
     * Reads the mode and fills the screen from intent extras. The four views found before
     * initEvent must exist first because initEvent changes their visibility at once; tx_text and
     * txt_docplace_setvisiblename are only read inside its listener, so initView can find them
     * afterwards. initView must run before the mode branches, which use editText, hospital, div
     * and calendarSlide.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_details_doctor_job);
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_job);
        normalTopBar.setTile(R.string.chat_msg_address);
        // The starting intent must carry extras, since getExtras() returns null when it has none.
        type = getIntent().getExtras().getInt("type");
        img_docplace_setvisible = (ImageView)findViewById(R.id.img_docplace_setvisible);
        rel_docplace_setvisible_line = (RelativeLayout)findViewById(R.id.rel_docplace_setvisible_line);
        rel_docplace_setvisible = (RelativeLayout)findViewById(R.id.rel_docplace_setvisible);
        ll_docplace_setvisible_tip = (LinearLayout)findViewById(R.id.ll_docplace_setvisible_tip);
        initEvent();
        initView();
        // 点击进来，进入添加地点
        if (type == 1) {
            // The editor takes no typing: TYPE_NULL brings up no keyboard, and wrapping lets a
            // long address show in full. Its text changes only through the extras here or the
            // hospital picker result.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            // Create mode starts with one blank entry per visible day so grid taps have an entry
            // to update; no schedule is fetched until the calendar is swiped.
            for (int i = 0; i < 7; i++) {
                DocClinicscheduleCustom docCollinicscheduleCustom = new DocClinicscheduleCustom();
                docCollinicscheduleCustom.setAm(0);
                docCollinicscheduleCustom.setPm(0);
                docCollinicscheduleCustom.setNight(0);
                docCollinicscheduleCustom.setVisitdate(calendarSlide.getDate(i));
                list.add(docCollinicscheduleCustom);
            }
            // 编辑已有出诊地点
        } else if (type == 2) {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            hospitalID = getIntent().getStringExtra("hospitalid");
            divID = getIntent().getStringExtra("divid");
            postion = getIntent().getExtras().getInt("pos");
            hospital.setText(getIntent().getStringExtra("hospital"));
            div.setText(getIntent().getStringExtra("div"));
            ID = getIntent().getStringExtra("itemID");
            address = getIntent().getStringExtra("address");
            editText.setText(getString(R.string.me_address) + ":" + address);
            job_outquiry_item.setVisibility(View.VISIBLE);
            isHide = getIntent().getStringExtra("ishide");
            // A missing or empty ishide leaves hideSet false and the switch as laid out, while
            // isHide keeps that null or empty value, which upDateDoctorPlace sends unless the
            // switch is tapped.
            if(isHide != null && !isHide.isEmpty()){
            	hideSet = isHide.equals("1");
                if(isHide.equals("0")){
                	img_docplace_setvisible.setImageResource(R.drawable.switch_on);
                	tx_text.setText(R.string.show_docplace);
                	txt_docplace_setvisiblename.setText(R.string.me_docplace_show);
                }
                else{
                	img_docplace_setvisible.setImageResource(R.drawable.switch_off);
                	tx_text.setText(R.string.hide_docplace);
                	txt_docplace_setvisiblename.setText(R.string.me_docplace_hide);
                }
            }
            // Edit mode loads the current week's schedule: the token fetch with code 0 leads to
            // getSectionForTime.
            findToken(0, null);
            // 查看
        } else {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setSingleLine(false);
            editText.setHorizontallyScrolling(false);
            hospital.setText(getIntent().getStringExtra("hospital"));
            div.setText(getIntent().getStringExtra("div"));
            ID = getIntent().getStringExtra("itemID");
            hospitalID = getIntent().getStringExtra("hospitalid");
            divID = getIntent().getStringExtra("divid");
            // Only this mode takes doctorid from the intent here; it is the doctor being viewed
            // and is also used by the appointment link.
            doctorid = getIntent().getStringExtra("doctorid");
            editText.setText(getString(R.string.me_address) + ":" + getIntent().getStringExtra("address"));
            job_outquiry_item.setVisibility(View.VISIBLE);
            findToken(0, null);
        }
    }

    /**
     * Finds the remaining views, wires the picker rows and the calendar callback, and fills the
     * three grids with seven unchecked boxes. The adapter field is reassigned for each grid, so
     * afterwards it refers to the night grid's adapter; the grid tap handlers reassign it again.
     */
    private void initView() {
    	rl_jobaddress = (RelativeLayout) findViewById(R.id.rl_job_address);
    	txt_jobaddress= (TextView) findViewById(R.id.me_details_job_address);
    	job_outquiry_item = (LinearLayout) findViewById(R.id.job_outquiry_item);
        editText = (EditText) findViewById(R.id.me_details_addressEditor);
        tx_text = (TextView) findViewById(R.id.tx_text);
        btn_div = (RelativeLayout) findViewById(R.id.me_job_div);
        txt_docplace_setvisiblename = (TextView)findViewById(R.id.txt_docplace_setvisiblename);
        btn_div.setOnClickListener(this);
        div = (TextView) findViewById(R.id.me_details_job_divshow);
        btn_hospital = (RelativeLayout) findViewById(R.id.me_job_hospital);

        btn_hospital.setOnClickListener(this);
        hospital = (TextView) findViewById(R.id.me_details_job_hospitalshow);
        hospital.setFocusable(true);
        hospital.setFocusableInTouchMode(true);
        hospital.requestFocus();
        progress = new ProgressDialogUtils(this);
        calendarSlide = (CalendarSlide) findViewById(R.id.calendarslide);
        // A true flag from the calendar's touch callback triggers a full reload of the grids for
        // the dates it now shows.
        calendarSlide.TouchListener(new CalendarSlide.OnTouchCallBack() {
            @Override public void onfild(boolean onfild) {
                if (onfild) {
                    reGetData();
                }
            }
        });
        imagelist = new ArrayList<Integer>();
        imagelist1 = new ArrayList<Integer>();
        imagelist2 = new ArrayList<Integer>();
        datelist = new ArrayList<>();
        // Index i in all three drawable lists and in datelist refers to calendarSlide.getDate(i).
        for (int i = 0; i < 7; i++) {
            imagelist.add(R.drawable.dx_checkbox_off);
            imagelist1.add(R.drawable.dx_checkbox_off);
            imagelist2.add(R.drawable.dx_checkbox_off);
            datelist.add(calendarSlide.getDate(i));
        }
        amGrid = (ExpandGridView) findViewById(R.id.vgv1);
        pmGrid = (ExpandGridView) findViewById(R.id.vgv2);
        nightGrid = (ExpandGridView) findViewById(R.id.vgv3);
        // GridAdapter keeps the list it is given, so each grid draws straight from its own
        // drawable list.
        adapter = new GridAdapter(this, 0, imagelist);
        amGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter = new GridAdapter(this, 0, imagelist1);
        pmGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter = new GridAdapter(this, 0, imagelist2);
        nightGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 设置日历栏的点击事件
        viewClick();
    }

    /**
     * Resets every box to unchecked and recomputes datelist for the dates now shown before
     * fetching, so ticks from the previous week do not carry over. list itself is kept;
     * getSectionForTime appends to it. The loading dialog opened here is closed by
     * getSectionForTime or by a failed token fetch.
     */
    protected void reGetData() {
        progress.show(getString(R.string.comm_loading));
        imagelist.clear();
        imagelist1.clear();
        imagelist2.clear();
        datelist.clear();
        for (int i = 0; i < 7; i++) {
            imagelist.add(R.drawable.dx_checkbox_off);
            imagelist1.add(R.drawable.dx_checkbox_off);
            imagelist2.add(R.drawable.dx_checkbox_off);
            datelist.add(calendarSlide.getDate(i));
        }
        findToken(0, null);
    }

    /**
     * Loads the schedule rows for the practice place between the first and last visible date,
     * merges them into list and ticks the matching boxes. Types 1 and 2 ask for the signed-in
     * user's schedule, other types for the doctorid extra.
     */
    private void getSectionForTime(String token) {
        RequestParams params = new RequestParams();
        if (type == 1 || type == 2) {
            doctorid = HtkHelper.getInstance().getCurrentUsernID();
        }
        else {
            doctorid = getIntent().getStringExtra("doctorid");
        }
        params.put("doctorid", doctorid);
        params.put("startDate", calendarSlide.getDate(0));
        params.put("endDate", calendarSlide.getDate(6));
        params.put("practicePlaceid", ID);
        params.put("token", token);
        new GetDataFromServer().getList(params, UrlManager.FIND_DOCCLINICSCHEDULECUSTOMLIST_BYDOCTORID, new ObjectCallBack<DocClinicscheduleCustom>() {
            @Override public void onSuccess(List<DocClinicscheduleCustom> result) {
                // Dates are compared after parsing to midnight rather than as strings; a value
                // with a time after the day still parses, because parse reads only the leading
                // date.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // 服务器返回数据到界面
                if (list.size() == 0) {
                    // First load, with list empty: rows are taken as they are, then blanks are
                    // added for visible days without a row. Example: rows for days 1 and 4 give 2
                    // entries plus blanks for days 0, 2, 3, 5 and 6, seven in all.
                    if (result.size() != 0) {
                        list.addAll(result);
                        // Missing days are filled only when fewer than seven rows came back; seven
                        // or more rows are kept as returned.
                        if (list.size() < 7) {
                            // 服务器中数据不够7个，补齐缺少的日期
                            for (int i = 0; i < 7; i++) {
                                String date = calendarSlide.getDate(i);
                                boolean state = false;
                                for (int j = 0; j < list.size(); j++) {
                                    Date date1;
                                    try {
                                        // A parse failure is swallowed and counts as no match for
                                        // that pair.
                                        date1 = formatter.parse(list.get(j).getVisitdate());
                                        Date date2 = formatter.parse(date);
                                        if (date1.getTime() == date2.getTime()) state = true;
                                    } catch (Exception e) {

                                    }
                                }
                                if (state != true) {
                                    DocClinicscheduleCustom docCollinicscheduleCustom = new DocClinicscheduleCustom();
                                    docCollinicscheduleCustom.setAm(0);
                                    docCollinicscheduleCustom.setPm(0);
                                    docCollinicscheduleCustom.setNight(0);
                                    docCollinicscheduleCustom.setVisitdate(calendarSlide.getDate(i));
                                    list.add(docCollinicscheduleCustom);
                                }
                            }
                        }
                    } else {
                        // 返回的list是空，生成7个空数据
                        for (int i = 0; i < 7; i++) {
                            DocClinicscheduleCustom docCollinicscheduleCustom = new DocClinicscheduleCustom();
                            docCollinicscheduleCustom.setAm(0);
                            docCollinicscheduleCustom.setPm(0);
                            docCollinicscheduleCustom.setNight(0);
                            docCollinicscheduleCustom.setVisitdate(calendarSlide.getDate(i));
                            list.add(docCollinicscheduleCustom);
                        }
                    }
                } else {
                    // 表示list里面有数据
                    if (result.size() != 0) {
                        // A single returned row is appended, then blank entries for the other
                        // visible days.
                        if (result.size() == 1) {
                            // 只返回一条数据时，追加这条数据和其余日期的空数据
                            list.addAll(result);
                            // Skips only the row's own day and does not look at what list already
                            // holds; the row date goes through DateUtils.stringToDateString so it
                            // can be compared as a plain string with the calendar's date.
                            for (int i = 0; i < 7; i++) {
                                if (calendarSlide.getDate(i).equals(DateUtils.stringToDateString(result.get(0).getVisitdate(), null))) continue;
                                DocClinicscheduleCustom docCollinicscheduleCustom = new DocClinicscheduleCustom();
                                docCollinicscheduleCustom.setAm(0);
                                docCollinicscheduleCustom.setPm(0);
                                docCollinicscheduleCustom.setNight(0);
                                docCollinicscheduleCustom.setVisitdate(calendarSlide.getDate(i));
                                list.add(docCollinicscheduleCustom);
                            }
                        } else {
                            // Several rows: each row is appended only if no entry in list already
                            // has its date, and no blanks are added for days without rows. One
                            // parse failure ends the whole merge, since the try wraps both loops.
                            try {
                                // 返回的数据，对应进去
                                for (int i = 0; i < result.size(); i++) {
                                    boolean state = false;
                                    for (int j = 0; j < list.size(); j++) {
                                        Date date1 = formatter.parse(list.get(j).getVisitdate());
                                        Date date2 = formatter.parse(result.get(i).getVisitdate());
                                        if (date1.getTime() == date2.getTime()) {
                                            state = true;
                                            break;
                                        }
                                    }
                                    if (state == false) list.add(result.get(i));
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // 服务器返回的是空数据,生成7个空的list数据
                        for (int i = 0; i < 7; i++) {
                            // Empty result with list already filled: seven blanks for the visible
                            // week are appended, whatever list already holds for those days.
                            DocClinicscheduleCustom docCollinicscheduleCustom1 = new DocClinicscheduleCustom();
                            docCollinicscheduleCustom1.setAm(0);
                            docCollinicscheduleCustom1.setPm(0);
                            docCollinicscheduleCustom1.setNight(0);
                            docCollinicscheduleCustom1.setVisitdate(calendarSlide.getDate(i));
                            list.add(docCollinicscheduleCustom1);
                        }
                    }
                }
                // First tick pass, driven by the rows themselves: a flag of 1 ticks the box whose
                // datelist string equals the row date in calendar format; null flags are skipped.
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).getAm() != null) {
                        if (result.get(i).getAm() == 1) {
                            for (int j = 0; j < datelist.size(); j++) {
                                if (datelist.get(j).equals(DateUtils.stringToDateString(result.get(i).getVisitdate(), null))) {
                                    // Adding at j and then removing j + 1 replaces the value at j
                                    // in place: the old value shifts to j + 1 and is dropped, so
                                    // the list keeps seven items.
                                    imagelist.add(j, R.drawable.dx_checkbox_on);
                                    imagelist.remove(j + 1);
                                }
                            }
                        }
                    }
                    if (result.get(i).getPm() != null) {

                        if (result.get(i).getPm() == 1) {
                            for (int j = 0; j < datelist.size(); j++) {
                                if (datelist.get(j).equals(DateUtils.stringToDateString(result.get(i).getVisitdate(), null))) {
                                    imagelist1.add(j, R.drawable.dx_checkbox_on);
                                    imagelist1.remove(j + 1);
                                }

                            }

                        }
                    }
                    if (result.get(i).getNight() != null) {

                        if (result.get(i).getNight() == 1) {
                            for (int j = 0; j < datelist.size(); j++) {
                                if (datelist.get(j).equals(DateUtils.stringToDateString(result.get(i).getVisitdate(), null))) {
                                    imagelist2.add(j, R.drawable.dx_checkbox_on);
                                    imagelist2.remove(j + 1);
                                }

                            }
                        }
                    }
                }
                // Second tick pass, driven by list: every entry whose date parses equal to a
                // visible day ticks that day's boxes, which also brings back ticks made on an
                // earlier visit to this week. Any exception stops the rest of the pass without a
                // message.
                try {
                    for (int i = 0; i < list.size(); i++) {

                        for (int j = 0; j < 7; j++) {

                            Date date1 = formatter.parse(list.get(i).getVisitdate());
                            Date date2 = formatter.parse(calendarSlide.getDate(j));
                            if (date1.getTime() == date2.getTime()) {
                                if (list.get(i).getAm() == 1) {
                                    imagelist.add(j, R.drawable.dx_checkbox_on);
                                    imagelist.remove(j + 1);
                                }
                                if (list.get(i).getPm() == 1) {
                                    imagelist1.add(j, R.drawable.dx_checkbox_on);
                                    imagelist1.remove(j + 1);
                                }
                                if (list.get(i).getNight() == 1) {
                                    imagelist2.add(j, R.drawable.dx_checkbox_on);
                                    imagelist2.remove(j + 1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // New adapters make the grids redraw from the updated lists; the dialog closed
                // here is the one opened by reGetData or by the save flow.
                adapter = new GridAdapter(Me_details_doctorJobSetActivity.this, 0, imagelist);
                amGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter = new GridAdapter(Me_details_doctorJobSetActivity.this, 0, imagelist1);
                pmGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter = new GridAdapter(Me_details_doctorJobSetActivity.this, 0, imagelist2);
                nightGrid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                progress.dismiss();
            }

            @Override public void onSuccess(DocClinicscheduleCustom result) {
            }

            @Override public void onSuccessMsg(String message) {
            }

            @Override
            public void onError(int ret, String errMsg) {
                // A failed load closes the dialog and shows the server message; list and the boxes
                // are left as they were.
                Log.d("获取医院门诊错误：", errMsg);
                progress.dismiss();
                ToastUtil.show(Me_details_doctorJobSetActivity.this, errMsg);
            }
        });

    }

    /**
     * Wires the back button, the hide switch and the top bar's send button. Modes other than view
     * get a save button and the hide controls; a patient whose intent carries canappoint 1 gets a
     * button that opens online booking.
     */
    private void initEvent() {
    	int canappoint = getIntent().getIntExtra("canappoint",0);
        normalTopBar.setOnBackListener(new OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        img_docplace_setvisible.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Flips between shown (isHide "0") and hidden (isHide "1"); the choice reaches the
                // server only when the place is saved.
                if (hideSet) {
                	img_docplace_setvisible.setImageResource(R.drawable.switch_on);
                	isHide = "0";
                	tx_text.setText(R.string.show_docplace);
                	hideSet = false;
                	txt_docplace_setvisiblename.setText(R.string.me_docplace_show);
                }
                else {
                	img_docplace_setvisible.setImageResource(R.drawable.switch_off);
                	isHide = "1";
                	tx_text.setText(R.string.hide_docplace);
                	hideSet = true;
                	txt_docplace_setvisiblename.setText(R.string.me_docplace_hide);
                }
            }
        });
        // 非查看模式显示保存按钮和隐藏开关
        if(type != 3){
        	normalTopBar.setSendVisibility(true);
        	normalTopBar.setSendName(R.string.comm_save);
        	rel_docplace_setvisible_line.setVisibility(View.VISIBLE);
        	rel_docplace_setvisible.setVisibility(View.VISIBLE);
        	ll_docplace_setvisible_tip.setVisibility(View.VISIBLE);
        	normalTopBar.setOnSendListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // 第一次保存,需要传医院和科室
                    if (type == 1) {
                        // Create mode needs both a hospital and a division: a label still showing
                        // the not-set text blocks the save. The save then runs token code 2 into
                        // addDoctorPlace, which posts the schedule once the new place id is known.
                        if (hospital.getText().equals(getString(R.string.fra_me_job_noset)) || div.getText().equals(getString(R.string.fra_me_job_noset))) {
                            ToastUtil.show(Me_details_doctorJobSetActivity.this, getString(R.string.fra_me_job_setall));
                        } else {
                            progress.show(getString(R.string.comm_loading));
                            findToken(2, null);
                        }
                    } else {
                        // Edit mode posts the schedule first (code 3 with no place id, so
                        // postQuiry uses ID) and updates the place only after that post succeeds.
                        normalTopBar.setSendName(R.string.comm_save);
                        progress.show(getString(R.string.comm_loading));
                        // Cleared first so values from an earlier save attempt are not appended
                        // again.
                        visitdates = ams = pms = nights = "";
                        for (int i = 0; i < list.size(); i++) {

                            // Example: two entries with am 1 and 0 give ams "1,0,"; visitdates,
                            // pms and nights line up with it item by item.
                            visitdates = visitdates + list.get(i).getVisitdate() + ",";
                            ams = ams + list.get(i).getAm() + ",";
                            pms = pms + list.get(i).getPm() + ",";
                            nights = nights + list.get(i).getNight() + ",";
                        }
                        findToken(3, null);
                    }
                }
            });
        }
        // This block runs after the save setup, so for a patient with canappoint 1 its label and
        // listener calls on the top bar come last.
        if(HtkHelper.getInstance().isPatient()){
        	if(canappoint == 1){
        		normalTopBar.setSendVisibility(true);
        		normalTopBar.setSendName(R.string.patient_online_appointment);
        		
        		normalTopBar.setOnSendListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Me_details_doctorJobSetActivity.this, WebContextActivity.class);
						// The booking page gets the doctor, the signed-in user, the hospital and
						// the division as query parameters; in create and edit modes doctorid is
						// null until getSectionForTime has run.
						String paramsString = String.format("?doctorid=%s&userid=%s&clinicid=%s&divisionid=%s", doctorid, HtkHelper.getInstance().getCurrentUsernID(), hospitalID, divID);
						intent.putExtra("url", UrlManager.FIND_ONLINEREGISTRATION+paramsString);
						startActivity(intent);
					}
				});
        	}
        }
    }

    /**
     * Last step of an edit save: sends the hospital, division, editor text and hide flag for place
     * ID; success closes the dialog and finishes with RESULT_OK. placename is the full editor
     * text, which onCreate and the hospital picker prefix with the address label and a colon.
     */
    protected void upDateDoctorPlace(String token) {
        RequestParams params = new RequestParams();
        params.put("id", ID);
        params.put("hospitalid", hospitalID);
        params.put("divisionid", divID);
        params.put("placename", editText.getText().toString());
        params.put("token", token);
        // ishide 字段：1为隐藏，0为显示
        params.put("ishide",isHide);
        new GetDataFromServer().postData(params, UrlManager.UPDATE_DOCPRACTICEPLACE, new ObjectCallBack<DocPracticeplaceCustom>() {
            @Override public void onSuccess(List<DocPracticeplaceCustom> result) {
            }

            @Override public void onSuccessMsg(String message) {
                Log.d("上传成功信息：", message);
            }

            // The single-object reply is the one that closes the dialog and ends the screen.
            @Override public void onSuccess(DocPracticeplaceCustom result) {
                progress.dismiss();
                setResult(RESULT_OK);
                finish();

            }

            @Override public void onError(int ret, String errMsg) {
                Log.d("修改医生信息错误信息：", errMsg);
                ToastUtil.show(Me_details_doctorJobSetActivity.this, errMsg);
                progress.dismiss();
            }
        });
    }

    /**
     * First step of a create save: registers the place for the signed-in doctor with isselfwork 0
     * and the hide flag. On success it builds the schedule strings and passes the new place's id
     * through a code 3 token fetch, so postQuiry can attach the schedule to it.
     */
    protected void addDoctorPlace(String token) {
        RequestParams params = new RequestParams();
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("hospitalid", hospitalID);
        params.put("divisionid", divID);
        params.put("placename", editText.getText().toString());
        params.put("token", token);
        params.put("isselfwork", 0);
        // ishide 字段：1为隐藏，0为不隐藏
        params.put("ishide",isHide);
        new GetDataFromServer().postData(params, UrlManager.INSERT_DOCPRACTICEPLACE, new ObjectCallBack<DocPracticeplaceCustom>() {
            @Override public void onSuccess(List<DocPracticeplaceCustom> result) {
            }

            @Override public void onSuccessMsg(String message) {
                Log.d("上传成功信息：", message);
            }

            @Override public void onSuccess(DocPracticeplaceCustom result) {
                // The dialog closes here, before the schedule post begins.
                progress.dismiss();
                visitdates = ams = pms = nights = "";
                for (int i = 0; i < list.size(); i++) {
                    visitdates = visitdates + list.get(i).getVisitdate() + ",";
					ams = ams + list.get(i).getAm() + ",";
					pms = pms + list.get(i).getPm() + ",";
					nights = nights + list.get(i).getNight() + ",";
				}
                // result.getId() travels as practiceplaceid in the token message, which the
                // handler hands to postQuiry as place.
                findToken(3, result.getId());
            }

            @Override public void onError(int ret, String errMsg) {
                Log.d("上传医生信息错误信息：", errMsg);
                ToastUtil.show(Me_details_doctorJobSetActivity.this, errMsg);
                progress.dismiss();
            }
        });
    }

    /**
     * Opens a picker whose reply comes back in onActivityResult; both pickers work only in create
     * and edit modes. The division list is asked for by hospitalid, so a hospital must be picked
     * first (request 1); the hospital picker is request 2.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_job_div:
                if (type == 2 || type == 1) {
                    if (hospitalID != null && !hospitalID.isEmpty()) {
                        startActivityForResult(new Intent(this, All_ListViewActivity.class).putExtra("type", 2).putExtra("hospitalid", hospitalID), 1);
                    } else {
                        ToastUtil.show(this, R.string.select_hospital);
                    }
                }
                break;
            case R.id.me_job_hospital:
                if (type == 2 || type == 1) {
                    // 选择医院地址
                    startActivityForResult(new Intent(this, All_ListViewActivity.class).putExtra("type", 4).putExtra("address", 2), 2);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Request 1 sets the division; request 2 sets the hospital and, when the picker returns one,
     * the address. hospitalID is taken from the reply even when the name is empty, while the label
     * and editor only change for non-empty values. A result other than RESULT_OK changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    div.setText(data.getStringExtra("divname"));
                    divID = data.getStringExtra("divid");
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    hospitalName = data.getStringExtra("hospitalname");
                    hospitalID = data.getStringExtra("hospitalid");
                    if (hospitalName != null && !hospitalName.equals("")) {
                        hospital.setText(hospitalName);
                    }
                    if (data.getStringExtra("place") != null && !data.getStringExtra("place").equals("")) {
                        place = data.getStringExtra("place");
                        editText.setText(getString(R.string.me_address) + ":" + place);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * today is today's date at the moment this runs, formatted without a time. Parsing it back gives
     * midnight, so a day compares as not past for the whole of that day.
     */
    private void viewClick() {
        Date date = new Date();
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        final String today = formatter.format(date);
        // Each grid handler toggles one slot only when the mode is not view and the tapped day is
        // today or later: the day at position parses to midnight and must not fall before today's
        // midnight. Example: with today at index 2, taps on positions 0 and 1 are ignored and 2 to
        // 6 toggle.
        amGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 查看模式下不可选择，且只能选择今天及以后的日期
                if (type != 3) {
                    try {
                        Date date1 = formatter.parse(today);
                        Date date2 = formatter.parse(calendarSlide.getDate(position));
                        if (date1.getTime() <= date2.getTime()) {
                            // The drawable id doubles as the slot state: off means unset, so the
                            // tap turns it on and sets am to 1 on every list entry dated that day.
                            if (imagelist.get(position) == R.drawable.dx_checkbox_off) {
                                imagelist.add(position, R.drawable.dx_checkbox_on);
                                imagelist.remove(position + 1);
                                // If list has no entry for the tapped day, only the box changes
                                // and nothing from this tap reaches the next save.
                                for (int j = 0; j < list.size(); j++) {
                                    Date date3 = formatter.parse(list.get(j).getVisitdate());
                                    Date date4 = formatter.parse(calendarSlide.getDate(position));
                                    if (date3.getTime() == date4.getTime()) {
                                        list.get(j).setAm(1);
                                    }
                                }
                            } else {
                                imagelist.add(position, R.drawable.dx_checkbox_off);
                                imagelist.remove(position + 1);
                                for (int j = 0; j < list.size(); j++) {
                                    Date date3 = formatter.parse(list.get(j).getVisitdate());
                                    Date date4 = formatter.parse(calendarSlide.getDate(position));
                                    if (date3.getTime() == date4.getTime()) {
                                        list.get(j).setAm(0);
                                    }
                                }
                            }
							// A new adapter over the same list makes the grid redraw; after a
							// parse failure this is skipped and the exception is only printed.
							adapter = new GridAdapter(Me_details_doctorJobSetActivity.this, 0, imagelist);
							amGrid.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Same rules as the morning grid, applied to imagelist1 and the pm flag.
		pmGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (type != 3) {
                    try {
                        Date date1 = formatter.parse(today);
                        Date date2 = formatter.parse(calendarSlide.getDate(position));
                        if (date1.getTime() <= date2.getTime()) {
                            if (imagelist1.get(position) == R.drawable.dx_checkbox_off) {
                                imagelist1.add(position, R.drawable.dx_checkbox_on);
                                imagelist1.remove(position + 1);
                                for (int j = 0; j < list.size(); j++) {
                                    Date date3 = formatter.parse(list.get(j).getVisitdate());
                                    Date date4 = formatter.parse(calendarSlide.getDate(position));
                                    if (date3.getTime() == date4.getTime()) {
                                        list.get(j).setPm(1);
                                    }
                                }
                            } else {
                                imagelist1.add(position, R.drawable.dx_checkbox_off);
                                imagelist1.remove(position + 1);
                                for (int j = 0; j < list.size(); j++) {
                                    Date date3 = formatter.parse(list.get(j).getVisitdate());
                                    Date date4 = formatter.parse(calendarSlide.getDate(position));
                                    if (date3.getTime() == date4.getTime()) {
                                        list.get(j).setPm(0);
                                    }
                                }
                            }
                            adapter = new GridAdapter(Me_details_doctorJobSetActivity.this, 0, imagelist1);
                            pmGrid.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        // Same rules again, applied to imagelist2 and the night flag.
        nightGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type != 3) {
                    try {
                        Date date1 = formatter.parse(today);
                        Date date2 = formatter.parse(calendarSlide.getDate(position));
                        if (date1.getTime() <= date2.getTime()) {
                            if (imagelist2.get(position) == R.drawable.dx_checkbox_off) {
                                imagelist2.add(position, R.drawable.dx_checkbox_on);
                                imagelist2.remove(position + 1);
                                for (int j = 0; j < list.size(); j++) {
                                    Date date3 = formatter.parse(list.get(j).getVisitdate());
                                    Date date4 = formatter.parse(calendarSlide.getDate(position));
                                    if (date3.getTime() == date4.getTime()) {
                                        list.get(j).setNight(1);
                                    }
                                }

                            } else {
                                imagelist2.add(position, R.drawable.dx_checkbox_off);
                                imagelist2.remove(position + 1);
                                for (int j = 0; j < list.size(); j++) {
                                    Date date3 = formatter.parse(list.get(j).getVisitdate());
                                    Date date4 = formatter.parse(calendarSlide.getDate(position));
                                    if (date3.getTime() == date4.getTime()) {
                                        list.get(j).setNight(0);
                                    }
                                }

                            }
                            adapter = new GridAdapter(Me_details_doctorJobSetActivity.this, 0, imagelist2);
                            nightGrid.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    // type==1 新建出诊，先新建诊所，再新建出诊时间；
    protected void postQuiry(String place,String token) {
        // Posts the whole comma-joined schedule in one request. place is the new place id in
        // create mode; other modes send ID instead. On a list reply, create mode finishes with
        // RESULT_OK, while edit mode sends message 4 so a fresh token is fetched before
        // upDateDoctorPlace runs.
        RequestParams params = new RequestParams();
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("visitdates", visitdates);
        params.put("ams", ams);
        params.put("pms", pms);
        params.put("nights", nights);
        params.put("practiceplaceid", type == 1 ? place : ID);
        params.put("token", token);
        new GetDataFromServer().postListData(params, UrlManager.INSERT_OR_UPDATE_DOCCLINICSCHEDULE, new ObjectCallBack<DocClinicscheduleCustom>() {

            @Override public void onSuccess(DocClinicscheduleCustom result) {

            }

            @Override public void onSuccess(List<DocClinicscheduleCustom> result) {
                if (type != 1) {
                    // Posting to mHandler runs the next token fetch on the main thread.
                    Message message = new Message();
					message.what = 4;
					message.getData().putInt("optType", 1);
					mHandler.sendMessage(message);
                }
                else{
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override public void onSuccessMsg(String message) {
                Log.d("上传成功信息：", message);
            }

            @Override public void onError(int ret, String errMsg) {
                Log.d(".错误信息：", errMsg);
                ToastUtil.show(Me_details_doctorJobSetActivity.this, errMsg);
                progress.dismiss();
            }
        });
    }

    /**
     * ArrayAdapter over drawable ids, one grid cell per id; getView inflates
     * imageview_outhealthinquiry itself and sets the cell's background to the id at that position.
     */
    public class GridAdapter extends ArrayAdapter<Integer> {
        private Context context;
        private List<Integer> list;
        private int res;

        public GridAdapter(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
            this.context = context;
            // Stores the caller's list itself, so getView reads the activity's drawable list
            // directly.
            this.list = objects;
            res = resource;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            viewHolder viewHolder;
            // Recycled cells reuse the holder kept in their tag, so the image view is looked up
            // only when a cell is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.imageview_outhealthinquiry, parent, false);
                viewHolder = new viewHolder();
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.quiry_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (viewHolder) convertView.getTag();
            }
            viewHolder.iv.setBackgroundResource(list.get(position));
            return convertView;
        }

        class viewHolder {
            ImageView iv;
        }
    }

    /**
     * Fetches a token, then posts a message with what set to optType, carrying the token and
     * practiceplaceid (which may be null), to mHandler, which runs the matching step. Either error
     * variant closes the loading dialog and shows the message, which ends the chain.
     */
    private void findToken( final int optType, final String practiceplaceid ) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo result) {
                Message message = new Message();
                message.what = optType;
                message.getData().putString("token", result.getToken());
                message.getData().putString("practiceplaceid", practiceplaceid );
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                progress.dismiss();
                ToastUtil.show(Me_details_doctorJobSetActivity.this, errMsg);
            }

            @Override
            public void onError(String errMsg) {
                progress.dismiss();
                ToastUtil.show(Me_details_doctorJobSetActivity.this, errMsg);
            }
        });
    }
}
