/*
 * Lets the user add a new education entry or edit an existing one, chosen by the "type" extra (1
 * adds, 2 edits), and hands the saved entry back to the calling screen. Edit mode rebuilds the
 * entry from JSON in the intent and prefills every field. School and major come back from a list
 * screen through onActivityResult, the two dates come from a date picker, and the degree comes
 * from a dialog whose list is fetched from the server once and then cached. Both network actions
 * first fetch a token: findToken posts it to mHandler with what=0 to submit or what=1 to load
 * degrees.
 */
package com.seldeto.medicalcare.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.SysParameter;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 描述：学历信息上传和修正
 *
 */
public class Me_Details_AddEducationActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set only in edit mode and returned as "position" so the caller can tell which item was
	 * edited.
	 */
	private int pos;// 获取修改学历信息进来的item的位置
	/**
	 * Read once in onCreate; 1 means add, any other value gets the update label. A local Type
	 * variable in onCreate and the parameters of TimeDialog and findToken share this name and hide
	 * it.
	 */
	private int type; // 获取进来的类型=1 添加
						// =2修改
	private RelativeLayout me_school;// 学校界面
	private RelativeLayout me_zy;// 专业界面
	/**
	 * In edit mode both start as the ids of the passed entry, so an untouched major or degree is
	 * resent with its old id. xwid is sent only if a degree is shown.
	 */
	private String zyid, xwid;// 专业ID，学位ID
	private RelativeLayout me_xw;// 学位界面
	private RelativeLayout me_inschool;// 入学时间
	private RelativeLayout me_outschool;// 毕业时间
	private TextView school_tips;// 学校提示--短
	private TextView zy_tips;// 专业提示
	private TextView xw_tips;// 学位提示
	private TextView inschool_tips;// 入学提示
	private TextView outschool_tips;// 毕业提示
	private TextView me_details_school;// 学校提示--长
	/**
	 * schoolid changes only through the school picker, which opens only in add mode, so an edit
	 * always keeps the entry's original school id.
	 */
	private String schoolname, schoolid;// 学校名，id
	private NormalTopBar normalTopBar;
	private UserEducationExperienceCustom edu;// 传送过来的learn
	private xwAdapter adapter;// xw数据源
	Date date = new Date();
	/**
	 * One formatter both builds and parses dates. Lenient numeric parsing also reads the picker's
	 * unpadded strings, where a single-digit month or day has no leading zero.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");// 格式化时间
	/**
	 * Today's date, fixed when the activity is constructed; it is the latest enrolment date the
	 * picker accepts.
	 */
	String time = format.format(date);// 获取当前时间
	private ProgressDialogUtils progress;// 等待框
	/**
	 * Empty until the first fetch; once it has items, tapping the degree row reuses it with no
	 * request.
	 */
	private List<SysParameter> xwlist = new ArrayList<SysParameter>();

	/**
	 * 描述：获取token等handler
	 */
	private Handler mHandler = new Handler() {
		// The Handler is built on the activity's thread, so addEducation and openDialog run there
		// wherever the token callback fires; what matches the argument given to findToken.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String token = msg.getData().getString("token");
				addEducation(token);// 上传学习的信息
				break;
			case 1:
				String token1 = msg.getData().getString("token");
				openDialog(token1);// 获取学位列表
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_details_doctor_education);
		// getExtras() must not be null; a missing "type" reads as 0, which matches neither case
		// and leaves the title unset.
		type = getIntent().getExtras().getInt("type");
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_details_edu);
		switch (type) {
		case 1:// 添加
			normalTopBar.setTile(R.string.chat_msg_addeducation);
			break;
		case 2:// 修改
			pos = getIntent().getExtras().getInt("position");
			normalTopBar.setTile(R.string.chat_msg_education);
			Type type = new TypeToken<UserEducationExperienceCustom>() {
			}.getType();
			// The "list" extra holds a single entry as JSON, the same form that addEducation puts
			// back into the result intent.
			edu = new Gson().fromJson(getIntent().getStringExtra("list"), type);
			schoolid = edu.getSchoolid();
			zyid = edu.getMajorid();
			xwid = edu.getParameterid();
			break;
		}
		// initEvent only touches normalTopBar, which is already assigned; its send listener reads
		// the other views later, after initView has set them.
		initEvent();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		progress = new ProgressDialogUtils(this);
		me_school = (RelativeLayout) findViewById(R.id.me_school);
		me_school.setOnClickListener(this);
		me_details_school = (TextView) findViewById(R.id.me_details_school);// 学校提示--长
		school_tips = (TextView) findViewById(R.id.me_details_school_tips);
		me_zy = (RelativeLayout) findViewById(R.id.me_zy);
		me_zy.setOnClickListener(this);
		zy_tips = (TextView) findViewById(R.id.me_details_zy_tips);
		me_xw = (RelativeLayout) findViewById(R.id.me_xw);
		me_xw.setOnClickListener(this);
		xw_tips = (TextView) findViewById(R.id.me_details_xw_tips);
		me_inschool = (RelativeLayout) findViewById(R.id.me_inschool);
		me_inschool.setOnClickListener(this);
		inschool_tips = (TextView) findViewById(R.id.me_details_inschool_tips);
		me_outschool = (RelativeLayout) findViewById(R.id.me_outschool);
		me_outschool.setOnClickListener(this);
		outschool_tips = (TextView) findViewById(R.id.me_details_outschool_tips);
		if (type == 2) {
			if (edu.getSchool() != null && !edu.getSchool().equals("")) {
				// Names over 12 characters go in the long text view and shorter ones in the short
				// one, with only one visible. A 13-character name shows in the long view;
				// onActivityResult applies the same rule.
				if (edu.getSchool().length() > 12) {
					school_tips.setVisibility(View.GONE);
					me_details_school.setVisibility(View.VISIBLE);
					me_details_school.setText(edu.getSchool());
				} else {
					school_tips.setVisibility(View.VISIBLE);
					me_details_school.setVisibility(View.GONE);
					school_tips.setText(edu.getSchool());
				}
			}
			if (edu.getMajor() != null && !edu.getMajor().equals("")) {
				zy_tips.setText(edu.getMajor());
			}
			if (edu.getDegree() != null && !edu.getDegree().equals("")) {
				xw_tips.setText(edu.getDegree());
			}
			if (edu.getEnroldate() != null && !edu.getEnroldate().equals("")) {
				inschool_tips.setText(DateUtils.stringToDateString(
						edu.getEnroldate(), null));
			}
			if (edu.getGraduatedate() != null
					&& !edu.getGraduatedate().equals("")) {
				outschool_tips.setText(DateUtils.stringToDateString(
						edu.getGraduatedate(), null));
			}
		}

	}

	/**
	 * 描述：添加／修正
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		if (type == 1) {
			normalTopBar.setSendName(R.string.comm_save);
		} else {
			normalTopBar.setSendName(R.string.comm_update);
		}
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Checks run in a fixed order: school, major, enrolment and graduation, then
					// date order, and only the first failure is shown. The school counts as unset
					// only if both school views still show the not-set text. The degree is
					// optional.
					if (me_details_school
							.getText()
							.toString()
							.equals(getString(R.string.fra_me_job_noset))
							&& school_tips
									.getText()
									.toString()
									.equals(getString(R.string.fra_me_job_noset))) {
						ToastUtil
								.show(Me_Details_AddEducationActivity.this,
										getString(R.string.fra_me_details_school_tips));
					} else if (zy_tips.getText().toString()
							.equals(getString(R.string.fra_me_job_noset))) {
						ToastUtil.show(Me_Details_AddEducationActivity.this,
								getString(R.string.fra_me_details_zy_tips));
					} else if (inschool_tips.getText().toString()
							.equals(getString(R.string.fra_me_job_noset))) {
						ToastUtil.show(Me_Details_AddEducationActivity.this,
								getString(R.string.fra_me_details_inschool_tips));
					} else if (outschool_tips.getText().toString()
							.equals(getString(R.string.fra_me_job_noset))) {
						ToastUtil
								.show(Me_Details_AddEducationActivity.this,
										getString(R.string.fra_me_details_outschool_tips));
					} else if (format.parse(inschool_tips.getText().toString())
							.getTime() >= format.parse(
							outschool_tips.getText().toString()).getTime()) {
						ToastUtil.show(Me_Details_AddEducationActivity.this,
								getString(R.string.fra_me_details_timeerror_tips));
					} else {
						// The progress dialog stays up across the token fetch and is dismissed by
						// either findToken's error callbacks or addEducation's callbacks.
						progress.show(getString(R.string.comm_loading));
						findToken(0);// 获取token
					}
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * 描述：上传信息
	 * 
	 * @param token
	 */
	protected void addEducation(String token) {
		RequestParams params = new RequestParams();
		if (type == 2) {// 修正操作
			// Only an edit sends the entry's id; an add sends no id.
			params.put("id", edu.getId());
		}
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("schoolid", schoolid);
		params.put("majorid", zyid);
		if (!xw_tips.getText().toString().equals(getString(R.string.fra_me_job_noset))) {// 判断是否填写
			params.put("parameterid", xwid);
		}
		// Dates are sent as displayed. In edit mode an unchanged date is the text produced by
		// DateUtils.stringToDateString.
		params.put("enroldate", inschool_tips.getText().toString());
		params.put("graduatedate", outschool_tips.getText().toString());
		params.put("token", token);
		new GetDataFromServer().postData(params,
				UrlManager.INSERT_OR_UPDATE_EDUCATION_EXPERIENCE,
				new ObjectCallBack<UserEducationExperienceCustom>() {

					@Override
					public void onError(int error_id, String error_msg) {
						Log.d("上传医生信息错误信息：", error_msg);
						ToastUtil.show(Me_Details_AddEducationActivity.this,
								error_msg);
						progress.dismiss();
					}

					@Override
					public void onSuccess(UserEducationExperienceCustom data) {
						progress.dismiss();
						// With null data the progress dialog closes, but the activity stays open
						// and sets no result.
						if (data != null) {
							// The saved entry is written to the local database before the result
							// goes back to the caller.
							DBManager.getInstance().saveEducation(data);
							Intent intent = new Intent();
							// In edit mode the result also carries the position and type 1; an add
							// returns only "list".
							if (type == 2) {
								intent.putExtra("position", pos);
								intent.putExtra("type", 1);
							}
							Type type = new TypeToken<UserEducationExperienceCustom>() {
							}.getType();
							intent.putExtra("list", new Gson().toJson(data,
									type));
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onSuccess(List<UserEducationExperienceCustom> data) {

					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_school:// 学校
			// The school picker opens only in add mode; in edit mode the tap does nothing. Request
			// code 1 is matched in onActivityResult.
			if (type == 1) {
				Intent intent = new Intent(this, All_ListViewActivity.class);
				intent.putExtra("type", 7);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.me_inschool:// 入学
			TimeDialog(1);
			break;
		case R.id.me_outschool:// 毕业
			TimeDialog(2);
			break;
		case R.id.me_zy:// 专业
			Intent intent1 = new Intent(this, All_ListViewActivity.class);
			intent1.putExtra("type", 8);
			startActivityForResult(intent1, 2);
			break;
		case R.id.me_xw:// 学位
			// Uses the cached degree list if it has items. Otherwise it shows progress and fetches
			// a token with what=1, which leads through openDialog to the same dialog.
			if (xwlist != null && xwlist.size() != 0) {
				getxwList();
			} else {
				progress.show(getString(R.string.comm_loading));
				findToken(1);
			}
			break;
		}
	}

	/**
	 * 描述：时间选择框
	 * 
	 * @param type
	 */
	private void TimeDialog(final int type) {
		// The picker opens on today's date, and the listener's type selects which field is filled.
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						switch (type) {
						case 1:
							try {
								// An enrolment date later than today is rejected, but today itself
								// is allowed; graduation has no such limit. Months from the picker
								// start at 0, so index 2 is written as month 3.
								if (format.parse(time).getTime() < format.parse(
										year + "-" + (monthOfYear + 1) + "-"
												+ dayOfMonth).getTime()) {
									ToastUtil
											.show(Me_Details_AddEducationActivity.this,
													getString(R.string.comm_time_error));
								} else {
									inschool_tips.setText(year + "-"
											+ (monthOfYear + 1) + "-"
											+ dayOfMonth);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 2:
							outschool_tips.setText(year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth);
							break;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is read only when resultCode is RESULT_OK. On a cancel, data may be null and
		// nothing changes.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {// 学校
				schoolname = data.getStringExtra("schoolname");
				schoolid = data.getStringExtra("schoolid");
				school_tips.setVisibility(View.GONE);
				// Same 12-character rule as in initView; the hide call just above is repeated
				// inside the short-name branch.
				if (schoolname.length() > 12) {
					school_tips.setVisibility(View.GONE);
					me_details_school.setVisibility(View.VISIBLE);
					me_details_school.setText(schoolname);
				} else {
					school_tips.setVisibility(View.VISIBLE);
					me_details_school.setVisibility(View.GONE);
					school_tips.setText(schoolname);
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {// 专业
				zyid = data.getStringExtra("zyid");
				zy_tips.setText(data.getStringExtra("zyname"));

			}
			break;
		}
	}

	/**
	 * 获取学位列表并显示选择框
	 * 
	 * @param token
	 */
	private void openDialog(String token) {
		RequestParams params = new RequestParams();
		// A fixed parent code selects which child parameter list the server returns; the token
		// comes from findToken.
		params.put("code", "abcd1234");
		params.put("token", token);
		new GetDataFromServer().getList(params,
				UrlManager.FIND_CHILD_PARAMETER_LIST_BY_PARENTCODE,
				new ObjectCallBack<SysParameter>() {

					@Override
					public void onSuccess(SysParameter data) {

					}

					@Override
					public void onSuccess(List<SysParameter> data) {
						progress.dismiss();
						if (data != null) {
							// Replaces the cache. An empty list is stored and shown as an empty
							// dialog, and the next tap fetches again because its size is 0.
							xwlist = data;
							getxwList();
						}
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int error_id, String error_msg) {
						Log.d("获取市列表错误：", error_msg);
						ToastUtil.show(Me_Details_AddEducationActivity.this,
								error_msg);
						progress.dismiss();
					}
				});
	}

	/**
	 * 学位选择的框框
	 */
	protected void getxwList() {
		// A new dialog and adapter are built on every open; the adapter wraps xwlist itself, not a
		// copy.
		final Dialog dialog = new Dialog(Me_Details_AddEducationActivity.this,
				R.style.MyDialogStyle);
		LayoutInflater inflate = LayoutInflater
				.from(Me_Details_AddEducationActivity.this);
		View view = inflate.inflate(R.layout.act_me_details_education_dialog,
				null);
		ListView listView = (ListView) view.findViewById(R.id.me_xw_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes xwlist directly, so the list must not change while the dialog
				// is open. Picking sets both the shown name and the id that addEducation sends.
				xw_tips.setText(xwlist.get(position).getName());
				xwid = xwlist.get(position).getId();
				dialog.dismiss();
			}

		});
		adapter = new xwAdapter(this, xwlist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 描述：获取token
	 */
	private void findToken(final int type) {
		// type is passed through as the message's what, so 0 leads to addEducation and 1 to
		// openDialog. Both error overloads close the progress dialog; on success, closing it is
		// left to the next step.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo data) {
				Message msg = new Message();
				msg.what = type;
				// Message.getData() creates an empty Bundle when none exists, so putString here
				// needs no null check.
				msg.getData().putString("token", data.getToken());
				mHandler.sendMessage(msg);// 交给handler处理
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
				ToastUtil.show(Me_Details_AddEducationActivity.this, msg);
			}

			@Override
			public void onError(int code, String msg) {
				progress.dismiss();
				ToastUtil.show(Me_Details_AddEducationActivity.this, msg);
			}
		});
	}

	/**
	 * 学位列表适配器
	 */
	public class xwAdapter extends BaseAdapter {

		private android.content.Context context;
		private List<SysParameter> list;

		public xwAdapter(android.content.Context context,
				List<SysParameter> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the element; the click listener reads xwlist
			// itself, so nothing relies on this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no view can be recycled. The TextView is kept in the view's
			// tag, so a reused row just gets new text.
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_details_jobset_divitem, parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.me_details_jobset_div);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getName());
			return convertView;
		}

		class viewHolder {
			TextView name;
		}
	}
}
