/*
 * Runs a single list screen in one of several modes picked by the "type" extra: the doctor's
 * practice places, a hospital's divisions, job titles to tick and save, provinces, a city's areas,
 * provinces for a school lookup, majors, or practice places passed in as JSON. Each load goes
 * through findToken, which gets a token asynchronously and posts a coded message to the handler;
 * the handler calls the matching request method, whose callback stores the list in a field and
 * sets a new adapter. Item clicks, switched on the same mode, either return the pick through
 * setResult and finish, or open a further screen whose result onActivityResult passes back up.
 * Fields such as place, place1, hospitalid and cityid carry the caller's data through this chain.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.ContactIntroAdapter;
import com.seldeto.medicalcare.adapter.Me_Details_JobSetAdapter;
import com.seldeto.medicalcare.adapter.Me_Details_JobnameAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocPracticeplaceCustom;
import com.seldeto.medicalcare.domain.ResSchoolMajorCustom;
import com.seldeto.medicalcare.domain.SysArea;
import com.seldeto.medicalcare.domain.SysDivisionCustom;
import com.seldeto.medicalcare.domain.SysJobtitleCustom;
import com.seldeto.medicalcare.domain.SysProvinceCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the click and the long-click listener for its one ListView; long clicks are
 * consumed in every mode but only act in mode 1.
 */
public class All_ListViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	/**
	 * Screen mode read from the "type" extra in onCreate; onItemClick switches on it again, so
	 * what a tapped row means depends on this value staying fixed for the activity's life.
	 */
	int type = 0;
	/** 地址判断 **/
	int address = 0;
	private NormalTopBar normalTopBar;
	private List<DocPracticeplaceCustom> practiceplaceCustomList = new ArrayList<DocPracticeplaceCustom>();
	// 科室列表
	private List<SysDivisionCustom> Categorylist = new ArrayList<SysDivisionCustom>();
	/**
	 * Job titles from the server; each entry's isJob flag records whether the user has ticked it,
	 * and the save button reads only those flags.
	 */
	private List<SysJobtitleCustom> joblist = new ArrayList<SysJobtitleCustom>();
	private ContactIntroAdapter introAdapter;
	/**
	 * One adapter type serves the division, province, area and major lists; the third constructor
	 * argument selects the kind (1 divisions, 3 provinces, 5 areas, 7 majors) and the matching
	 * list goes into its own positional slot.
	 */
	private Me_Details_JobSetAdapter cateAdapter;
	private Me_Details_JobnameAdapter jobAdapter;
	private ProgressDialogUtils progress;
	private String userID;
	private RelativeLayout appointment_tips;
	private List<SysProvinceCustom> Provincelist = new ArrayList<SysProvinceCustom>();
	private List<SysArea> Arealist = new ArrayList<SysArea>();
	private List<ResSchoolMajorCustom> majorList = new ArrayList<ResSchoolMajorCustom>();
	private String hospitalid;
	private String hospitalname;
	/**
	 * Place text built up as the user picks a province and then an area; it is sent on to the next
	 * screen and returned to the caller.
	 */
	private String place;
	/**
	 * Copy of the place passed in by the caller, used by onResume to undo the appends made by an
	 * earlier item click.
	 */
	private String place1;
	private String provinceid;
	private String cityid;
	/**
	 * Names of the job titles already chosen, passed in by the caller in mode 3; getJobNameInfo
	 * ticks the titles whose names match.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_health_listview);
		// getExtras() must be non-null here, so every caller has to start this screen with a
		// "type" extra.
		type = this.getIntent().getExtras().getInt("type");
		progress = new ProgressDialogUtils(this);
		normalTopBar = (NormalTopBar) this
				.findViewById(R.id.topbar_me_details_listview);
		// initEvent reads type to decide on the add button, so it has to run after type is set
		// above.
		initEvent();
		listView = (ListView) this.findViewById(R.id.me_info_set_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);
		// 1是执业详情，2是科室详情,3是职位详情,4是省详情,5是区详情,7是学校,8是专业,9是预约详情,
		switch (type) {
		// Screen mode and the message code given to findToken differ: mode 3 loads with 4 and
		// saves with 3, modes 4 and 7 both load provinces with 5, mode 5 uses 6 and mode 8 uses 7.
		case 1:
			normalTopBar.setTile(R.string.chat_msg_address);
			if (NetUtils.hasNetwork(this)) {
				findToken(1, null, HtkHelper.getInstance().getCurrentUsernID(),
						null, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}

			break;
		case 2:
			normalTopBar.setTile(R.string.fra_me_job_divlist);
			// Place and hospital details are kept only to be handed back in the result when a
			// division is chosen.
			if (!TextUtils.isEmpty((getIntent().getStringExtra("place")))) {
				this.place = getIntent().getStringExtra("place");
				this.place1 = place;
			}
			if (!TextUtils
					.isEmpty((getIntent().getStringExtra("hospitalid")))) {
				this.hospitalid = getIntent().getStringExtra("hospitalid");
			}
			if (!TextUtils.isEmpty((getIntent()
					.getStringExtra("hospitalname")))) {
				this.hospitalname = getIntent().getStringExtra("hospitalname");
			}
			if (NetUtils.hasNetwork(this)) {
				findToken(2, null, null, this.hospitalid, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}

			break;
		case 3:
			list = this.getIntent().getStringArrayListExtra("list");
			normalTopBar.setTile(R.string.fra_me_job_jbnamelist);
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.comm_save);
			normalTopBar.setOnSendListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The array keeps one slot per job title, left null for unticked ones, and
					// saveDoctorJob drops the nulls later. For three titles with the first and
					// third ticked, jobtitleid is [name0, null, name2] and job is "id0,id2," with
					// a trailing comma.
					String[] jobtitleid = new String[joblist.size()];
					String job = "";
					for (int i = 0; i < joblist.size(); i++) {
						if (joblist.get(i).isJob()) {
							jobtitleid[i] = joblist.get(i).getName();
							job += joblist.get(i).getId() + ",";
						}
					}
					if (NetUtils.hasNetwork(All_ListViewActivity.this)) {
						findToken(3, null, null, null, job, jobtitleid);
					} else {
						ToastUtil.show(All_ListViewActivity.this,
								getString(R.string.comm_no_netconnect));
					}

				}
			});
			if (NetUtils.hasNetwork(this)) {
				// Loads the job titles; which ones start ticked comes from the list extra read
				// above.
				findToken(4, null, null, null, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}

			break;
		case 4:
			// An address of 1 makes the area screen return the chosen place to its caller; any
			// other value sends it on to hospital search. Mode 4 only forwards this value to the
			// next screen.
			address = getIntent().getExtras().getInt("address");
			normalTopBar.setTile(R.string.fra_me_job_province);
			if (NetUtils.hasNetwork(this)) {
				findToken(5, null, null, null, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}

			break;
		case 5:
			if (!TextUtils.isEmpty((getIntent().getStringExtra("provinceid")))) {
				provinceid = getIntent().getStringExtra("provinceid");
			}
			if (!TextUtils.isEmpty((getIntent().getStringExtra("cityid")))) {
				this.cityid = getIntent().getStringExtra("cityid");
			}
			if (!TextUtils
					.isEmpty((getIntent().getStringExtra("place")))) {
				this.place = getIntent().getStringExtra("place");
				this.place1 = place;
			}
			address = getIntent().getExtras().getInt("address");
			normalTopBar.setTile(R.string.fra_me_job_area);
			if (NetUtils.hasNetwork(this)) {
				findToken(6, null, null, null, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}

			break;
		case 7:
			normalTopBar.setTile(R.string.fra_me_job_province);
			if (NetUtils.hasNetwork(this)) {
				findToken(5, null, null, null, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}
			break;
		case 8:
			normalTopBar.setTile(R.string.fra_me_details_zy);
			if (NetUtils.hasNetwork(this)) {
				findToken(7, null, null, null, null, null);
			} else {
				ToastUtil.show(this, getString(R.string.comm_no_netconnect));
			}
			break;
		case 9:
			normalTopBar.setTile(R.string.chat_msg_address);
			userID = getIntent().getStringExtra("userid");
			Type tel = new TypeToken<List<DocPracticeplaceCustom>>() {
			}.getType();
			// Mode 9 receives its rows as a JSON array in the "list" extra instead of from the
			// server, so no token is fetched for it.
			practiceplaceCustomList = new Gson().fromJson(
					getIntent().getStringExtra("list"), tel);
			if (practiceplaceCustomList.size() != 0) {
				appointment_tips.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				introAdapter = new ContactIntroAdapter(this,
						practiceplaceCustomList, 0);
				listView.setAdapter(introAdapter);
				introAdapter.notifyDataSetChanged();
			}else{
				appointment_tips.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Province and area clicks overwrite or append to place before starting a child screen;
		// resetting it from place1 means that, after coming back without a result, the next pick
		// starts again from the caller's text. With place1 "Guangdong" and a tapped area "Tianhe",
		// one click gives "GuangdongTianhe"; without this reset a second tap would append another
		// area name to that.
		this.place = this.place1;
		super.onResume();
	}

	private void getZyInfo(String token) {
		// The loading dialog is dismissed in both callbacks; a null or empty list leaves whatever
		// adapter was set before.
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_RESSCHOOLMAJORCUSTOM_LIST,
				new ObjectCallBack<ResSchoolMajorCustom>() {

					@Override
					public void onSuccess(ResSchoolMajorCustom entity) {

					}

					@Override
					public void onSuccess(List<ResSchoolMajorCustom> list) {
						if (null != list && list.size() > 0) {
							majorList = list;
							cateAdapter = new Me_Details_JobSetAdapter(
									All_ListViewActivity.this, null, 7, null,
									null, null, null, null, majorList);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();
						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取专业列表错误：", msg);
						progress.dismiss();
						ToastUtil.show(All_ListViewActivity.this, msg);
					}
				});

	}

	private void getAreaInfo(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		// cityid is only taken from the intent in mode 5, so the areas listed belong to the
		// caller's city.
		params.put("cityid", cityid);
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_AREA_LIST_BY_CITYID,
				new ObjectCallBack<SysArea>() {

					@Override
					public void onSuccess(SysArea entity) {

					}

					@Override
					public void onSuccess(List<SysArea> list) {
						progress.dismiss();
						if (null != list && list.size() > 0) {
							Arealist = list;
							cateAdapter = new Me_Details_JobSetAdapter(
									All_ListViewActivity.this, null, 5, null,
									null, null, Arealist, null, null);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取区列表错误：", msg);
						// Failures are only logged and the dialog closed, so the list simply stays
						// as it was.
						progress.dismiss();
					}
				});

	}

	private void getProvinceInfo(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_PROVINCE_LIST,
				new ObjectCallBack<SysProvinceCustom>() {

					@Override
					public void onSuccess(SysProvinceCustom entity) {

					}

					@Override
					public void onSuccess(List<SysProvinceCustom> list) {
						if (null != list && list.size() > 0) {
							Provincelist = list;
							cateAdapter = new Me_Details_JobSetAdapter(
									All_ListViewActivity.this, null, 3, null,
									Provincelist, null, null, null, null);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();
						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取省列表错误：", msg);
						progress.dismiss();
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (type) {
		// 执业
		case 1:
			// Opens the editor in edit mode (type 2) for the tapped practice place; request code 2
			// makes onActivityResult reload the list when it comes back with RESULT_OK.
			Intent jop_set = new Intent(this,
					Me_details_doctorJobSetActivity.class);
			jop_set.putExtra("type", 2);
			jop_set.putExtra("hospitalid", practiceplaceCustomList.get(position)
					.getHospitalid());
			jop_set.putExtra("pos", position);
			jop_set.putExtra("itemID", practiceplaceCustomList.get(position)
					.getId());
			jop_set.putExtra("hospital", practiceplaceCustomList.get(position)
					.getSyshospitalname());
			jop_set.putExtra("div", practiceplaceCustomList.get(position)
					.getSysdivisionname());
			jop_set.putExtra("address", practiceplaceCustomList.get(position)
					.getAddress());
			jop_set.putExtra("divid", practiceplaceCustomList.get(position)
					.getDivisionid());
			jop_set.putExtra("doctorid", practiceplaceCustomList.get(position)
					.getDoctorid());
			// canappoint is 1 only when both isselfwork and isAdvanceSchedule equal 1; for example
			// 1 and 0 gives 0.
			jop_set.putExtra("canappoint", practiceplaceCustomList.get(position)
					.getIsselfwork() == 1
					&& practiceplaceCustomList.get(position)
					.getIsAdvanceSchedule() == 1 ? 1 : 0);
			// ishide is sent as its string form, not as a number.
			jop_set.putExtra(
					"ishide",
					String.valueOf(practiceplaceCustomList.get(position)
							.getIshide()));
			startActivityForResult(jop_set, 2);
			break;
		// 科室详情
		case 2:
			Intent intent = new Intent();
			intent.putExtra("divid", Categorylist.get(position).getId());
			intent.putExtra("divname", Categorylist.get(position).getName());
			intent.putExtra("hospitalid", this.hospitalid);
			intent.putExtra("hospitalname", this.hospitalname);
			intent.putExtra("place", this.place);
			// 设置返回
			setResult(RESULT_OK, intent);
			finish();
			break;
		// 职位
		case 3:
			// Tapping toggles the tick only in memory; nothing is sent until the save button in
			// the top bar is pressed.
			if (joblist.get(position).isJob()) {
				// 有true ，就被点击过，设置false
				joblist.get(position).setJob(false);
				jobAdapter.notifyDataSetChanged();
			} else {
				joblist.get(position).setJob(true);
				jobAdapter.notifyDataSetChanged();
			}

			break;
		// 省
		case 4:
			// The province name replaces place rather than being appended; request code 4 later
			// forwards the hospital result back up.
			place = Provincelist.get(position).getName();
			startActivityForResult(new Intent(this,
					Me_Details_SchoolActivity.class).putExtra("Provinceid",
					Provincelist.get(position).getId()).putExtra("type", 2)
					.putExtra("place", this.place)
					.putExtra("address", this.address), 4);
			break;
		// 区
		case 5:
			// With address 1, place "Beijing" plus area "Chaoyang" returns "BeijingChaoyang" along
			// with the province, city and area ids; otherwise the same text goes on to hospital
			// search, whose pick comes back under request code 5.
			if (address == 1) {
				place = place + Arealist.get(position).getName();
				Intent add = new Intent();
				add.putExtra("provinceid", this.provinceid);
				add.putExtra("areaid", Arealist.get(position).getId());
				add.putExtra("cityid", this.cityid);
				add.putExtra("place", place);
				// 设置返回
				setResult(RESULT_OK, add);
				finish();
			} else {
				place = place + Arealist.get(position).getName();
				startActivityForResult(
						new Intent(this,
								Me_details_hospitalSearchActivity.class)
								.putExtra("areaid", Arealist.get(position)
										.getId()).putExtra("place", place), 5);
			}
			break;
		// 7显示学校
		case 7:
			// The school flow uses request code 3, whose result carries schoolname and schoolid.
			startActivityForResult(
					new Intent(this, Me_Details_SchoolActivity.class)
							.putExtra("Provinceid", Provincelist.get(position)
									.getId()).putExtra("type", 1), 3);
			break;
		// 8显示专业
		case 8:
			setResult(RESULT_OK, new Intent().putExtra("zyname",
					majorList.get(position).getName()).putExtra("zyid",
					majorList.get(position).getId()));
			finish();
			break;
		case 9:
			Intent jop_set2 = new Intent(this,
					Me_details_doctorJobSetActivity.class);
			// Mode 9 opens the editor with type 3 and sends the doctor id from the "userid" extra
			// for every row instead of the row's own doctorid.
			jop_set2.putExtra("type", 3);
			jop_set2.putExtra("hospitalid", practiceplaceCustomList.get(position)
					.getHospitalid());
			jop_set2.putExtra("pos", position);
			jop_set2.putExtra("canappoint", practiceplaceCustomList.get(position)
					.getIsselfwork() == 1
					&& practiceplaceCustomList.get(position)
					.getIsAdvanceSchedule() == 1 ? 1 : 0);
			jop_set2.putExtra("itemID", practiceplaceCustomList.get(position)
					.getId());
			jop_set2.putExtra("hospital", practiceplaceCustomList.get(position)
					.getSyshospitalname());
			jop_set2.putExtra("div", practiceplaceCustomList.get(position)
					.getSysdivisionname());
			jop_set2.putExtra("address", practiceplaceCustomList.get(position)
					.getAddress());
			jop_set2.putExtra("divid", practiceplaceCustomList.get(position)
					.getDivisionid());
			jop_set2.putExtra("doctorid", userID);
			startActivityForResult(jop_set2, 2);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for the first page of 30 rows for the doctor; a null or empty list and any error both
	 * show the tips view and hide the list.
	 */
	private void getDoctorJobInfo(String docid, String mToken) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("doctorid", docid);
		params.put("page", "1");
		params.put("rows", "30");
		params.put("token", mToken);
		new GetDataFromServer().getList(
				params,
				UrlManager.FIND_DOCPRACTICEPLACECUSTOM_LIST_BYDOCID,
				new ObjectCallBack<DocPracticeplaceCustom>() {

					@Override
					public void onSuccess(DocPracticeplaceCustom entity) {

					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<DocPracticeplaceCustom> list) {
						if (null != list && list.size() > 0) {
							appointment_tips.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// Replaces the list object, so later deletes and clicks work on this
							// server list.
							practiceplaceCustomList = list;
							introAdapter = new ContactIntroAdapter(
									All_ListViewActivity.this,
									practiceplaceCustomList, 0);
							listView.setAdapter(introAdapter);
							introAdapter.notifyDataSetChanged();
						} else {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						progress.dismiss();
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取医生执业错误：", msg);
						progress.dismiss();
						appointment_tips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 获取医院的科室列表
	 */
	private void getDivInfo(String token, String hid) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("hospitalid", hid);
		// Divisions are requested for the hospital id received from the caller's intent.
		new GetDataFromServer().getList(params,
				UrlManager.FIND_DIVISION_LIST,
				new ObjectCallBack<SysDivisionCustom>() {

					@Override
					public void onSuccess(SysDivisionCustom entity) {

					}

					@Override
					public void onSuccess(List<SysDivisionCustom> list) {
						if (null != list && list.size() > 0) {
							Categorylist = list;
							cateAdapter = new Me_Details_JobSetAdapter(
									All_ListViewActivity.this, Categorylist, 1,
									null, null, null, null, null, null);
							listView.setAdapter(cateAdapter);
							cateAdapter.notifyDataSetChanged();
						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("获取科室列表成功：", msg);
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取科室列表错误：", msg);
						progress.dismiss();
						ToastUtil.show(All_ListViewActivity.this, msg);

					}
				});
	}

	/**
	 * Back always finishes without setting a result; only mode 1 gets an add button, which opens
	 * the editor with type 1 under request code 1.
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				All_ListViewActivity.this.finish();
			}
		});
		if (type == 1) {
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.comm_add_new);
			normalTopBar.setOnSendListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(All_ListViewActivity.this,
							Me_details_doctorJobSetActivity.class).putExtra(
							"type", 1), 1);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		// Codes 1 and 2 come from the practice editor, 3 from the school list, and 4 and 5 from
		// the hospital search reached through the province or area screens.
		switch (requestCode) {
		// 新添加的执业
		case 1:
			if (resultCode == RESULT_OK) {
				// Clearing and notifying first empties the visible rows before the asynchronous
				// reload fills them again.
				practiceplaceCustomList.clear();
				if (introAdapter != null) {
					introAdapter.notifyDataSetChanged();
				}
				findToken(1, null, HtkHelper.getInstance().getCurrentUsernID(),
						null, null, null);
			}
			break;
		// 修改过的执业
		case 2:
			if (resultCode == RESULT_OK) {
				practiceplaceCustomList.clear();
				if (introAdapter != null) {
					introAdapter.notifyDataSetChanged();
				}
				findToken(1, null, HtkHelper.getInstance().getCurrentUsernID(),
						null, null, null);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("schoolname",
						data.getStringExtra("schoolname"));
				intent.putExtra("schoolid", data.getStringExtra("schoolid"));
				// 设置返回
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				// Copies every extra of the child's result and then puts the three hospital fields
				// again; code 5 instead builds a new intent holding only those three.
				Intent a = new Intent(data);
				a.putExtra("hospitalid", data.getStringExtra("hospitalid"));
				a.putExtra("hospitalname", data.getStringExtra("hospitalname"));
				a.putExtra("place", data.getStringExtra("place"));
				// 设置返回
				setResult(RESULT_OK, a);
				finish();
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				Intent b = new Intent();
				b.putExtra("hospitalid", data.getStringExtra("hospitalid"));
				b.putExtra("hospitalname", data.getStringExtra("hospitalname"));
				b.putExtra("place", data.getStringExtra("place"));
				// 设置返回
				setResult(RESULT_OK, b);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only mode 1 offers delete; returning true in every mode consumes the long press so it
		// does not also fire an item click.
		if (type == 1) {
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
			View view1 = LayoutInflater.from(this).inflate(
					R.layout.act_healthcomment_delbutton, null);
			TextView delButton = (TextView) view1
					.findViewById(R.id.hea_comment_delbutton);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view1);
			dialog.show();
			// 点击删除执业
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the dialog opens, while the row's id is read only
					// when the button is tapped.
					findToken(0,
							practiceplaceCustomList.get(position).getId(),
							null, null, null, null);
					dialog.dismiss();
				}
			});
		}
		return true;
	}

	/**
	 * 删除执业
	 */
	private void delDoctorPlace(String id, String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.DELETE_DOCPRACTICEPLACE,
				new ObjectCallBack<DocPracticeplaceCustom>() {

					@Override
					public void onSuccess(DocPracticeplaceCustom entity) {

					}

					@Override
					public void onSuccessMsg(String msg) {
						// Deletion success arrives as a message; the loop keeps the last row whose
						// id matches, and when the list becomes empty the tips view replaces it.
						progress.dismiss();
						DocPracticeplaceCustom docCus = new DocPracticeplaceCustom();
						for (DocPracticeplaceCustom cus : practiceplaceCustomList) {
							if (cus.getId().equals(id)) {
								docCus = cus;
							}
						}
						practiceplaceCustomList.remove(docCus);
						introAdapter.notifyDataSetChanged();
						if (practiceplaceCustomList.size() == 0) {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(List<DocPracticeplaceCustom> list) {

					}

					@Override
					public void onError(int error, String msg) {
						Log.d("删除医生信息错误信息：", msg);
						// An error callback whose message equals the success string is treated as
						// a successful delete and repeats the same removal; any other message is
						// shown as a toast.
						if (msg.equals(getString(R.string.comm_success))) {
							DocPracticeplaceCustom docCus = new DocPracticeplaceCustom();
							for (DocPracticeplaceCustom cus : practiceplaceCustomList) {
								if (cus.getId().equals(id)) {
									docCus = cus;
								}
							}
							practiceplaceCustomList.remove(docCus);
							introAdapter.notifyDataSetChanged();
							if (practiceplaceCustomList.size() == 0) {
								appointment_tips
										.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						} else {
							ToastUtil.show(All_ListViewActivity.this, msg);
						}
						progress.dismiss();
					}
				});
	}

	/**
	 * Dispatches on the code set in findToken; each branch reads its arguments from the message
	 * bundle under the keys findToken wrote, so a new code needs matching keys on both sides.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 删除医生信息 **/
			case 0:
				delDoctorPlace(msg.getData().getString("placeId"), msg.getData()
						.getString("token"));
				break;
			// 执业专用
			case 1:
				getDoctorJobInfo(msg.getData().getString("id"), msg.getData()
						.getString("token"));
				break;
			// 科室专用
			case 2:
				getDivInfo(msg.getData().getString("token"), msg.getData()
						.getString("hospitalid"));
				break;
			case 3:
				saveDoctorJob(msg.getData().getString("job"), msg.getData()
						.getStringArray("list"), msg.getData().getString(
						"token"));
				break;
			case 4:
				getJobNameInfo(msg.getData().getString("token"));
				break;
			case 5:
				getProvinceInfo(msg.getData().getString("token"));
				break;
			case 6:
				getAreaInfo(msg.getData().getString("token"));
				break;
			case 7:
				getZyInfo(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the comma-joined id string for the current user; on success it returns the ticked
	 * names as a JSON array under "list" and the raw id string under "id", then closes.
	 */
	protected void saveDoctorJob(String id, final String[] name, String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("jobtitleidList", id);
		params.put("token", token);
		new GetDataFromServer().postListData(params,
				UrlManager.INSERT_DOCTORTITLE,
				new ObjectCallBack<SysJobtitleCustom>() {
					@Override
					public void onSuccess(SysJobtitleCustom entity) {

					}

					@Override
					public void onSuccess(List<SysJobtitleCustom> results) {
						progress.dismiss();
						List<String> nameList = new ArrayList<String>();
						// Skips the null slots left for unticked titles, so the names keep the
						// order of the job list.
						for (int i = 0; i < name.length; i++) {
							if (name[i] != null) {
								nameList.add(name[i]);
							}
						}

						Intent data = new Intent();
						Type tel = new TypeToken<List<String>>() {
						}.getType();
						String depjason = new Gson().toJson(nameList, tel);
						data.putExtra("list", depjason);
						data.putExtra("id", id);
						setResult(RESULT_OK, data);
						finish();
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}

					@Override
					public void onError(int error, String msg) {
						Log.d("上传医生信息错误信息：", msg);
						ToastUtil.show(All_ListViewActivity.this, msg);
						progress.dismiss();
					}
				});

	}

	private void getJobNameInfo(String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_JOBTITLE_LIST,
				new ObjectCallBack<SysJobtitleCustom>() {

					@Override
					public void onSuccess(SysJobtitleCustom entity) {

					}

					@Override
					public void onSuccess(List<SysJobtitleCustom> list) {
						if (null != list && list.size() > 0) {
							joblist = list;
							// 标记已选的职称
							for (int i = 0; i < All_ListViewActivity.this.list
									.size(); i++) {
								for (int j = 0; j < All_ListViewActivity.this.joblist
										.size(); j++) {
									if (All_ListViewActivity.this.list.get(i)
											.equals(All_ListViewActivity.this.joblist
													.get(j).getName())) {
										All_ListViewActivity.this.joblist.get(j)
												.setJob(true);
										break;
									}
								}
							}
							jobAdapter = new Me_Details_JobnameAdapter(
									All_ListViewActivity.this, joblist);
							listView.setAdapter(jobAdapter);
							jobAdapter.notifyDataSetChanged();

						}
						progress.dismiss();
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int error, String msg) {
						Log.d("获取职称错误：", msg);
						progress.dismiss();
					}
				});

	}

	// 获取token
	public void findToken(final int position, final String placeId,
			final String id, final String hospitalid, final String job,
			final String[] list) {
		// Fetches a token asynchronously, then posts a message whose what is the given code and
		// whose bundle holds the token and every argument, including unused nulls, so the handler
		// can start the request. A failed token fetch only closes the loading dialog.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo values) {
				// getData() creates the bundle on first use, so the puts below fill the message's
				// own bundle directly.
				Message msg = new Message();
				msg.what = position;
				msg.getData().putString("token", values.getToken());
				msg.getData().putString("placeId", placeId);
				msg.getData().putString("id", id);
				msg.getData().putString("hospitalid", hospitalid);
				msg.getData().putString("job", job);
				msg.getData().putStringArray("list", list);
				msg.getData().putString("token", values.getToken());
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
			}
		});
	}
}
