/*
 * Shows a contact's profile page (avatar, code, names, job title, intro, practice places and
 * previews of their topics, favorites and corpus) and lets the viewer chat, follow, book, edit a
 * remark or subscribe to visit reminders. Almost every server call runs in two steps: findToken
 * fetches a token asynchronously, then posts a Message whose what code is handed to the handler,
 * which calls the matching request method with that token. The type field decides friend ("0") or
 * stranger mode and is rewritten after a follow, so later clicks can open chat. The status and
 * isOpenBaseServer fields are read from the local contact store at start, refreshed from the
 * server, written back, and combined by handler code 7 to show or hide the base-server tip.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.ContactIntroAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncAppointment;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocPracticeplaceCustom;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.PatientRssappointmentCustom;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicFile;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.qrcode.Me_QrcodeImgActivity;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PopMenu;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose click handling for most profile widgets runs through its own onClick; list rows
 * and the top bar get separate listeners.
 */
public class ContactDoctorDetailsActivity extends BaseActivity implements
		OnClickListener {

	private Button btn_send_msg, btn_appointment, btn_docserver;
	private NormalTopBar normalTopBar;
	private Account account;
	private String iconUrl;
	private LinearLayout ll_btn_bottom;

	private RelativeLayout corpusItem;
	private TextView corpusText;
	private ImageView corpusImg;

	private RelativeLayout topicItem;
	private TextView topicText;
	private ImageView topicImg;

	private RelativeLayout collectItem;
	private ImageView collectImg;
	private TextView collectText;

	private ListView doctorView;

	private ImageView icon, inds, getVisitDate;
	private TextView truename, introMsg, jobname, htkid;

	/**
	 * type is "0" in friend mode and anything else in stranger mode; isContactFriend may set it to
	 * "1" and a successful follow sets it back to "0", which changes what onClick does for the
	 * message and docserver buttons.
	 */
	private String type, userId;
	/**
	 * Read from the "docserver" intent extra; only used in friend mode to decide whether
	 * btn_docserver starts out visible.
	 */
	private boolean docserver = false;
	private RelativeLayout btn_collect, btn_topic, btn_corpus;
	private ImageView btn_qr;

	private RelativeLayout rl_visitwork;
	private RelativeLayout rl_remarks;
	private TextView txt_remarks;
	private TextView txt_identification_tip;
	private TextView tv_constact_tips, txt_baseserver_tip;

	/**
	 * Only the value 1 counts as on; any other value makes initView ask the server again through
	 * token message 11.
	 */
	private int isOpenBaseServer = 0;// 是否开启了互声
	/**
	 * 1 means the doctor's identification passed (set by getDocSqc when ispass is 1); any other
	 * value triggers a fresh check from initView or isContactFriend.
	 */
	private int status = 0;// 认证状态

	private TextView nickname;
	private ContactIntroAdapter introAdapter;
	/**
	 * Filled by findFavoritesByUserId with at most one row, shown by updateCollectUI and passed as
	 * JSON to the favorites list screen.
	 */
	private List<ResUserfavoriteCustom> collectList = new ArrayList<ResUserfavoriteCustom>();
	private List<TopicCustom> topicList = new ArrayList<TopicCustom>();
	/**
	 * Holds every practice place the server returned, even though only the first three are shown;
	 * row clicks and the "visit work" screen both read from this full list.
	 */
	private List<DocPracticeplaceCustom> docPracticeplaceList = new ArrayList<DocPracticeplaceCustom>();
	private List<ResUserarticleCustom> corpusList = new ArrayList<ResUserarticleCustom>();
	/**
	 * Replaced by findDoctorInfo; only its intro text is used to fill introMsg.
	 */
	private DoctorCustom doctorMsg = new DoctorCustom();
	/**
	 * Mirrors the visit-reminder switch: true means a reminder subscription exists, so the next
	 * tap on getVisitDate cancels it instead of creating one.
	 */
	private boolean isVisit = false;
	private PopMenu popMenu;
	/**
	 * The popup menu's item clicks do nothing except close the menu.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			popMenu.dismiss();
		};
	};
	/**
	 * Shared loading dialog for the reminder subscribe and unsubscribe requests; each request
	 * shows it and dismisses it in both its success and error callbacks.
	 */
	private ProgressDialogUtils progress;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the intent extras and the cached contact state, then builds and wires the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_doctor_details);

		// Expected extras: "type" ("0" for a friend), "date" holding a serialized Account used in
		// stranger mode, and "userId" of the profile being shown.
		type = getIntent().getStringExtra("type");
		account = (Account) getIntent().getSerializableExtra("date");
		userId = getIntent().getStringExtra("userId");
		progress = new ProgressDialogUtils(this);
		// status and isOpenBaseServer must be loaded before initView, because initView branches on
		// both values to decide which server checks to start.
		status = DBManager.getInstance().getContactData(userId, 0);
		isOpenBaseServer = DBManager.getInstance().getContactData(userId, 1);
		// initView has to run first: it creates popMenu and finds normalTopBar, and initEvent
		// attaches listeners to both.
		initView();
		initEvent();

	}

	/**
	 * Binds every widget, then picks which buttons and rows are visible from the viewer's role
	 * (patient, doctor agent or other), friend or stranger mode, and whether the profile is the
	 * viewer's own, starting token requests for any data missing locally.
	 */
	private void initView() {
		rl_visitwork = (RelativeLayout) findViewById(R.id.rl_visitwork);
		rl_visitwork.setOnClickListener(this);
		tv_constact_tips = (TextView) findViewById(R.id.tv_constact_tips);
		txt_baseserver_tip = (TextView) findViewById(R.id.txt_baseserver_tip);
		rl_remarks = (RelativeLayout) findViewById(R.id.rl_remarks);
		rl_remarks.setOnClickListener(this);
		txt_remarks = (TextView) findViewById(R.id.txt_remarks);
		// Loads the locally stored remark for this contact; when there is none the layout's
		// default text stays.
		String remarks = DBManager.getInstance().getRemarksById(userId);
		if (!TextUtils.isEmpty(remarks)) {// 如果备注不为空
			txt_remarks.setText(remarks);
		}
		getVisitDate = (ImageView) findViewById(R.id.getVisitDate);
		getVisitDate.setOnClickListener(this);
		txt_identification_tip = (TextView) findViewById(R.id.txt_identification_tip);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		icon = (ImageView) findViewById(R.id.fra_me_img_icon);
		icon.setOnClickListener(this);

		htkid = (TextView) findViewById(R.id.chat_id);

		corpusItem = (RelativeLayout) findViewById(R.id.me_corups_item);
		corpusImg = (ImageView) findViewById(R.id.me_croups_img);
		corpusText = (TextView) findViewById(R.id.me_corups_context);

		topicItem = (RelativeLayout) findViewById(R.id.me_topic_item);
		topicImg = (ImageView) findViewById(R.id.me_topic_img);
		topicText = (TextView) findViewById(R.id.me_topic_context);

		collectItem = (RelativeLayout) findViewById(R.id.me_collect_item);
		collectImg = (ImageView) findViewById(R.id.me_collect_img);
		collectText = (TextView) findViewById(R.id.me_collect_context);

		inds = (ImageView) findViewById(R.id.me_identification);

		introMsg = (TextView) findViewById(R.id.chat_contact_doctor_intro);

		jobname = (TextView) findViewById(R.id.chat_jobname);
		doctorView = (ListView) findViewById(R.id.constact_doctor_msg);

		// Opens the practice-place detail screen for the tapped row. The adapter shows the first
		// rows of docPracticeplaceList in the same order, so the row position indexes that list
		// directly.
		doctorView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(ContactDoctorDetailsActivity.this,
						Me_details_doctorJobSetActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("itemID",
						docPracticeplaceList.get(pos).getId());
				intent.putExtra("hospital", docPracticeplaceList.get(pos)
						.getSyshospitalname());
				intent.putExtra("div", docPracticeplaceList.get(pos)
						.getSysdivisionname());
				intent.putExtra("address", docPracticeplaceList.get(pos)
						.getAddress());
				intent.putExtra("doctorid", userId);
				intent.putExtra("hospitalid", docPracticeplaceList.get(pos)
						.getHospitalid());
				intent.putExtra("divid", docPracticeplaceList.get(pos)
						.getDivisionid());
				// Booking is allowed only when both flags are 1; for example isselfwork 1 with
				// isAdvanceSchedule 0 sends canappoint 0.
				intent.putExtra(
						"canappoint",
						(docPracticeplaceList.get(pos).getIsselfwork() == 1 && docPracticeplaceList
								.get(pos).getIsAdvanceSchedule() == 1) ? 1 : 0);// 0不可以预约、1可以预约
				startActivity(intent);
			}
		});

		btn_collect = (RelativeLayout) findViewById(R.id.contact_doctor_collect);
		btn_collect.setOnClickListener(this);
		btn_topic = (RelativeLayout) findViewById(R.id.contact_doctor_topic);
		btn_topic.setOnClickListener(this);
		btn_corpus = (RelativeLayout) findViewById(R.id.contact_doctor_corpus);
		btn_corpus.setOnClickListener(this);
		btn_qr = (ImageView) findViewById(R.id.chat_qr);
		btn_qr.setOnClickListener(this);
		truename = (TextView) findViewById(R.id.chat_nickname);
		nickname = (TextView) findViewById(R.id.nickname);
		nickname.setVisibility(View.VISIBLE);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_contact_doctor_detail);
		normalTopBar.setTile(R.string.contact_user_detail);
		btn_send_msg = (Button) findViewById(R.id.btn_send_msg);
		btn_appointment = (Button) findViewById(R.id.btn_appointment);
		// The appointment button is hidden whenever the current user is a doctor.
		btn_appointment
				.setVisibility(HtkHelper.getInstance().isDoctor() ? View.GONE
						: View.VISIBLE);
		btn_send_msg.setOnClickListener(this);
		btn_appointment.setOnClickListener(this);
		docserver = getIntent().getBooleanExtra("docserver", false);
		ll_btn_bottom = (LinearLayout) findViewById(R.id.ll_btn_bottom);
		btn_docserver = (Button) findViewById(R.id.btn_docserver);
		btn_docserver.setOnClickListener(this);

		// Friend mode: the account shown is reloaded locally instead of taken from the intent.
		if (type.equals("0")) {// 好友状态
			btn_docserver.setVisibility(docserver ? View.VISIBLE : View.GONE);
			// Viewing one's own profile takes the account from AccountDao and hides both the
			// bottom bar and btn_docserver, since there is nobody to message or follow.
			if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) { // 如果查看的是自己

				account = new AccountDao(this).getAccountById(userId);
				ll_btn_bottom.setVisibility(View.GONE);
				btn_docserver.setVisibility(View.GONE);
			} else {
				// The in-memory contact cache is tried first; the contact table in the local
				// database is the fallback.
				account = HtkHelper.getInstance().getContactMsg(userId);// 获取我医友
				if (account == null)
					account = DBManager.getInstance().getContactById(userId);// 从本地数据库获取医友
			}

			// When no account is found at all, only the visit switch is hidden and every other
			// field keeps its layout default.
			if (account != null) {

				setIcon(account);
				iconUrl = account.getShrinkavatar();
				if (TextUtils.isEmpty(account.getCode())) {
					htkid.setText(getString(R.string.far_me_code) + ":"
							+ getString(R.string.fra_me_job_noset));
				} else {
					htkid.setText(getString(R.string.far_me_code) + ":"
							+ account.getCode());
				}
				showJobName(account);

				// A patient sees the true name, nickname and remark row directly. Every other role
				// goes through isContactFriend, which also decides the buttons.
				if (HtkHelper.getInstance().isPatient()) {// 当前用户是患者
					if (status != 1)
						findToken(3, 2, 1);// 获取认证状态

					truename.setText(!TextUtils.isEmpty(account.getTruename()) ? 
							getString(R.string.me_name) + ":"+ account.getTruename() :
							getString(R.string.me_name) + ":"+ getString(R.string.fra_me_job_noset));

					nickname.setText(getString(R.string.fra_me_nick) + ":"+ account.getNickname());

					rl_remarks.setVisibility(View.VISIBLE);
				} else {
					// Non-patients cannot subscribe to visit reminders, so the switch is hidden
					// after the relationship check.
					isContactFriend(account);
					getVisitDate.setVisibility(View.GONE);
				}
				// An empty local intro means the cached account is incomplete, so the intro is
				// fetched with token message 5.
				if (!TextUtils.isEmpty(account.getIntro())) {
					introMsg.setText(account.getIntro());
				} else { // 如果账户信息不完整，服务器端获取账户信息
					findToken(5, 0, 0);
				}
			} else {
				getVisitDate.setVisibility(View.GONE);
			}
		} else {// 陌生人状态
			// Stranger mode starts with btn_docserver relabelled as "follow" and the bottom bar
			// hidden; the intent's account is displayed as given.
			btn_docserver.setVisibility(View.VISIBLE);
			ll_btn_bottom.setVisibility(View.GONE);
			btn_docserver.setText(R.string.follow);
			if (HtkHelper.getInstance().isPatient()) {// 当前用户是患者
				if (status != 1)
					findToken(3, 2, 1);// 获取认证状态
				// A patient who already has this user in the contact cache gets the friend
				// controls back; otherwise the remark row and visit switch are hidden.
				if (HtkHelper.getInstance().getContactMsg(userId) != null) { // 判断是否互为好友
					btn_docserver.setVisibility(View.GONE);
					ll_btn_bottom.setVisibility(View.VISIBLE);
					rl_remarks.setVisibility(View.VISIBLE);
				} else {
					getVisitDate.setVisibility(View.GONE);
					rl_remarks.setVisibility(View.GONE);
				}
				truename.setText(!TextUtils.isEmpty(account.getTruename()) ? getString(R.string.me_name)
						+ ":" + account.getTruename() : getString(R.string.me_name)
						+ ":" + getString(R.string.fra_me_job_noset));
				nickname.setText(getString(R.string.fra_me_nick) + ":"
						+ account.getNickname());
			} else {
				isContactFriend(account);
				getVisitDate.setVisibility(View.GONE);
			}
			setIcon(account);
			iconUrl = account.getShrinkavatar();
			if (TextUtils.isEmpty(account.getCode())) {
				htkid.setText(getString(R.string.far_me_code) + ":"
						+ getString(R.string.fra_me_job_noset));
			} else {
				htkid.setText(getString(R.string.far_me_code) + ":"
						+ account.getCode());
			}
			showJobName(account);

			if (!TextUtils.isEmpty(account.getIntro())) {
				introMsg.setText(account.getIntro());
			} else {
				findToken(5, 0, 0);// 获取账户信息
			}

		}

		// Created here and not in initEvent because initEvent's top-bar listener opens this menu.
		popMenu = new PopMenu(this, 1);
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		// When the cached base-server flag is not 1, token message 11 asks the server (bindData).
		// Otherwise a patient's tip is shown from the cached status alone, with no request.
		if (isOpenBaseServer != 1) {
			findToken(11, 0, 0);
		} else {
			if (HtkHelper.getInstance().isPatient()) {
				txt_baseserver_tip.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
			}
		}

		// The reminder switch starts "on" only for a doctor account (type 1) whose cached
		// rssOutpatientScheduling is exactly "1"; isVisit follows the same rule.
		if (HtkHelper.getInstance().isPatient()) {
			if (account != null && account.getType() == 1
					&& account.getRssOutpatientScheduling() != null
					&& account.getRssOutpatientScheduling().equals("1")) {
				isVisit = true;
				getVisitDate.setBackgroundResource(R.drawable.switch_on);
			}
		}

		// These four requests run every time, whatever the mode; each reply arrives later through
		// the handler in whatever order the server answers.
		findToken(1, 0, 0);// 显示收藏信息
		findToken(2, 0, 0);// 获取话题信息
		findToken(4, 0, 0);// 当前医生信息
		findToken(6, 0, 0);// 获取语料信息
	}

	/**
	 * Sets the buttons for a non-patient viewer from two relationship checks: one on the stored
	 * account's id with kind 1 and one on userId with kind 3. Without the kind-3 relation, the
	 * follow button appears only if the kind-1 check also fails, and then type becomes "1" so the
	 * button follows instead of chatting.
	 */
	private void isContactFriend(Account account) {
		boolean myFriend = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(this.account.getId(), 1);
		boolean contactFriend = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(userId, 3);
		// Both checks false gives: follow button shown, bottom bar hidden, type "1", remark row
		// hidden. Kind 1 true alone gives: both buttons hidden.
		if (!contactFriend) {
			if (myFriend) {
				btn_docserver.setVisibility(View.GONE);
				ll_btn_bottom.setVisibility(View.GONE);
			} else {
				btn_docserver.setText(R.string.follow);
				btn_docserver.setVisibility(View.VISIBLE);
				ll_btn_bottom.setVisibility(View.GONE);
				type = "1";
			}
			rl_remarks.setVisibility(View.GONE);
		} else {
			rl_remarks.setVisibility(View.VISIBLE);
			// A related doctor agent gets btn_docserver, which in friend mode opens chat; any
			// other role gets the bottom bar.
			if (HtkHelper.getInstance().isDocAgent()) {
				btn_docserver.setVisibility(View.VISIBLE);
				ll_btn_bottom.setVisibility(View.GONE);
			} else {
				ll_btn_bottom.setVisibility(View.VISIBLE);
				btn_docserver.setVisibility(View.GONE);
			}
		}

		// The self-view rule runs last so it overrides whichever buttons the relationship checks
		// turned on.
		if (HtkHelper.getInstance().getCurrentUsernID().equals(userId)) {
			ll_btn_bottom.setVisibility(View.GONE);
			btn_docserver.setVisibility(View.GONE);
		}
		truename.setText(!TextUtils.isEmpty(account.getTruename()) ? getString(R.string.me_name) + ":"
				+ account.getTruename() : getString(R.string.me_name) + ":"
				+ getString(R.string.fra_me_job_noset));
		nickname.setText(getString(R.string.fra_me_nick) + ":"
				+ account.getNickname());
		// Passes gettype 0, so if getDocSqc later finds identification not passed, it will not
		// turn any button back on for this viewer.
		if (status != 1)
			findToken(3, 2, 0);// 获取认证状态

	}

	/**
	 * Shows the cached job title with its label, or requests it with token message 3 and pos 1,
	 * which getDocSqc reads as "fetch job title".
	 */
	private void showJobName(Account account) {
		jobname.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(account.getJobtitlename()))
			jobname.setText(getString(R.string.fra_me_job_jbname) + ":" + account.getJobtitlename());
		else
			findToken(3, 1, 1);// 获取职称
	}

	// 获取医生职称(pos == 1)或认证状态
	private void getDocSqc(final int pos, final int gettype, String token) {
		// Loads the doctor's qualification record. pos 1 uses it for the job title; any other pos
		// uses it to refresh the identification status. gettype matters only in the not-passed
		// case.
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_DOCSQCCUSTOM_BY_DOCTORID,
				new ObjectCallBack<DocSqcCustom>() {
					@Override
					public void onSuccess(DocSqcCustom data) {
						// The fetched job title is shown without the label prefix, while the "not
						// set" fallback includes the label.
						if (pos == 1) {
							if (!TextUtils.isEmpty(data.getJobtitleNames()))// 若是该医生有设置职称名称
								jobname.setText(data.getJobtitleNames());
							else
								jobname.setText(getString(R.string.fra_me_job_jbname)+ ":"
												+ getString(R.string.fra_me_job_noset));
							
							// A non-empty title is written back to the viewer's own account row
							// when the profile is theirs, and to the contact row otherwise, so the
							// next visit can show it without a request.
							if (userId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
								if (!TextUtils.isEmpty(data.getJobtitleNames())) {
									ContentValues values = new ContentValues();
									values.put("jobtitlename",data.getJobtitleNames());
									DBManager.getInstance().updateAccount(userId, values);
								}
							} else {
								if (!TextUtils.isEmpty(data.getJobtitleNames())) {
									ContentValues values = new ContentValues();
									values.put("jobtitlename",data.getJobtitleNames());
									DBManager.getInstance().updateContact(userId, values);
								}
							}
						} else {
							// Any ispass other than 1 counts as not passed: status and the stored
							// identification go to 0, the warning tip appears and the visit switch
							// is hidden.
							if (data.getIspass() != 1) {// 认证未通过
								status = 0;
								ContentValues values = new ContentValues();
								values.put("identification", 0);
								DBManager.getInstance().updateContact(userId,values);
								if (HtkHelper.getInstance().isPatient()) {
									txt_identification_tip.setVisibility(View.VISIBLE);
									getVisitDate.setVisibility(View.GONE);
									ll_btn_bottom.setVisibility(View.GONE);
									btn_docserver.setVisibility(View.GONE);
								} else {
									txt_identification_tip.setVisibility(View.VISIBLE);
									getVisitDate.setVisibility(View.GONE);
									// For non-patients only a gettype 1 request restores a contact
									// button (btn_docserver for doctor agents, the bottom bar
									// otherwise); isContactFriend passes 0, so its earlier button
									// choice stays.
									if (gettype == 1) {
										if (HtkHelper.getInstance().isDocAgent()) {
											btn_docserver.setVisibility(View.VISIBLE);
											ll_btn_bottom.setVisibility(View.GONE);
										} else {
											ll_btn_bottom.setVisibility(View.VISIBLE);
											btn_docserver.setVisibility(View.GONE);
										}
									}
								}
							} else {// 认证通过
								status = 1;
								ContentValues values = new ContentValues();
								values.put("identification", 1);
								DBManager.getInstance().updateContact(userId,values);
							}
							// Both identification outcomes end with handler code 7, so the
							// base-server tip is recomputed from the status just stored.
							handler.sendEmptyMessage(7);
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("查询认证信息错误信息：", strMsg);
					}

					@Override
					public void onSuccess(List<DocSqcCustom> data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}
				});

	}

	/**
	 * Shows the avatar URL when one is set; otherwise it picks the default picture for type 0, 1
	 * or 2, and any other type leaves the image unchanged.
	 */
	private void setIcon(Account account) {
		if (!TextUtils.isEmpty(account.getShrinkavatar())) {
			ImageLoader.getInstance().displayImage(account.getShrinkavatar(),
					icon);
		} else {
			if (account.getType() == 0) {
				icon.setImageResource(R.drawable.dazong);

			} else if (account.getType() == 1) {
				icon.setImageResource(R.drawable.doctor);
			} else if (account.getType() == 2) {
				icon.setImageResource(R.drawable.jingjiren);
			}
		}

	}

	/**
	 * Shows the newest topic as a preview: its image when it has files, otherwise its shortened
	 * text; an empty list hides the row.
	 */
	private void updateTopicUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (topicList.size() != 0) {
					topicItem.setVisibility(View.VISIBLE);
					if (topicList.get(0).getContext() != null
							&& !topicList.get(0).getContext().equals("")) {
						topicText.setText(CommonUtils.SubStr(topicList.get(0)
								.getContext(), 10, 0, 9, "..."));
					}

					// When an image is shown the text is hidden, so text and image never appear
					// together for a topic with files.
					if (topicList.get(0).getTopicFileList() != null
							&& topicList.get(0).getTopicFileList().size() != 0) {
						topicImg.setVisibility(View.VISIBLE);
						topicText.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(
								topicList.get(0).getTopicFileList()
										.get(0).getUrl(), topicImg);
					} else {
						topicImg.setVisibility(View.GONE);
					}
				} else {
					topicItem.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Same preview rule for favorites, using the first entry's title and image list.
	 */
	private void updateCollectUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (collectList.size() != 0) {
					collectItem.setVisibility(View.VISIBLE);
					if (collectList.get(0).getTitle() != null
							&& !collectList.get(0).getTitle().equals("")) {
						collectText.setText(CommonUtils.SubStr(collectList.get(
								0).getTitle(), 10, 0, 9, "..."));
					}
					if (collectList.get(0).getImgurls() != null
							&& !collectList.get(0).getImgurls().equals("")) {
						collectImg.setVisibility(View.VISIBLE);
						// imgurls holds several URLs separated by ";" and only the first is
						// displayed; for example "a.jpg;b.jpg" shows a.jpg.
						String[] s = collectList.get(0).getImgurls().split(";");
						ImageLoader.getInstance().displayImage(s[0], collectImg);
						collectText.setVisibility(View.GONE);
					} else {
						collectImg.setVisibility(View.GONE);
					}
				} else {
					collectItem.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Wires the top bar: back closes the screen, and in friend mode the right image opens popMenu
	 * below itself.
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// 返回
				finish();
			}
		});
		if (type.equals("0")) {
			normalTopBar.setImgRightVisibility(false);
			normalTopBar.setImgRightResource(R.drawable.chat_set);
			normalTopBar.setOnClickRightImageListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popMenu.showAsDropDown(v);
				}
			});
		}
	}

	/**
	 * Runs token-carrying requests on the thread that built the activity. Codes 1 to 6 and 8 to 11
	 * come from findToken; code 7 is sent empty and needs no token.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// For the empty code 7 message the bundle has no "token" key, so token is null, and
			// case 7 does not use it.
			final String token = msg.getData().getString("token");
			switch (msg.what) {
			case 6:
				getCorpus(token);
				break;
			case 5:
				findDoctorInfo(token);
				break;
			case 4: // 显示医生执业地点信息
				getDoctorMsg(token);
				break;
			case 3:
				getDocSqc(msg.getData().getInt("pos"),msg.getData().getInt("gettype"), token);
				break;
			case 2:// 获取话题信息
				findTopicList(token);
				break;
			case 1:// 显示收藏信息
				findFavoritesByUserId(token);
				break;
			// The tip shows only for a patient when both isOpenBaseServer and status are 1; for
			// example status 1 with isOpenBaseServer 0 hides it.
			case 7:// 是否显示互声提示
				if (HtkHelper.getInstance().isPatient()) {
					txt_baseserver_tip.setVisibility(isOpenBaseServer == 1 && status == 1 ? View.VISIBLE : View.GONE);
				}
				break;
			case 8:// 取消就诊提醒
				deletesubscribe(token);
				break;
			case 9:// 关注好友
				findAttentionDoctor(token);
				break;
			case 10:
				postVisit(token);
				break;
			case 11:
				bindData(token);
				break;
			}
		};
	};

	/**
	 * Requests the doctor's practice places (page 1, up to 3 rows), keeps the whole reply in
	 * docPracticeplaceList and shows at most the first three.
	 */
	protected void getDoctorMsg(String token) {
		/**
		 * 根据医生ID获取医生执业信息
		 */
		RequestParams params = new RequestParams();
		params.put("doctorid", userId);
		params.put("page", "1");
		params.put("rows", "3");
		params.put("token", token);
		params.put("type", "1");
		new GetDataFromServer().getList(params,
				UrlManager.FIND_DOCPRACTICEPLACECUSTOM_LIST_BYDOCID,
				new ObjectCallBack<DocPracticeplaceCustom>() {

					@Override
					public void onSuccess(List<DocPracticeplaceCustom> data) {
						if (data != null && data.size() > 0) {
							docPracticeplaceList = data;
							List<DocPracticeplaceCustom> list = new ArrayList<DocPracticeplaceCustom>();
							// The loop caps the displayed list at three even if the server returns
							// more; for example 5 places show rows 0 to 2 while all 5 stay
							// available for the "visit work" screen.
							for (int i = 0; i < data.size() && i < 3; i++)
								list.add(data.get(i));
							updateDoctorUI(list);
						} else {
							// An empty reply and an error both show the "no practice place" tip
							// instead of the list.
							tv_constact_tips.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取医生执业错误：", strMsg);
						System.out.println(strMsg);
						tv_constact_tips.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(DocPracticeplaceCustom data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	/**
	 * A new adapter is built on each call, so a refresh replaces the rows instead of appending to
	 * them.
	 */
	private void updateDoctorUI(List<DocPracticeplaceCustom> data) {
		if (data.size() != 0) {
			ll_list.setVisibility(View.VISIBLE);
			introAdapter = new ContactIntroAdapter(ContactDoctorDetailsActivity.this, data, 1);
			doctorView.setAdapter(introAdapter);
			introAdapter.notifyDataSetChanged();

		} else {
			tv_constact_tips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Container of the practice-place list; it starts hidden and updateDoctorUI makes it visible
	 * when there is data.
	 */
	private LinearLayout ll_list;

	/**
	 * Dispatches taps on the profile widgets registered in initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_msg:
		case R.id.btn_docserver:
			// In friend mode both buttons open chat, passing the base-server flag; in any other
			// mode they start a follow through token message 9.
			if (type.equals("0")) {
				Intent intent = new Intent(ContactDoctorDetailsActivity.this,ChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("isopenbaseserver", isOpenBaseServer);
				startActivity(intent);
			} else {
				findToken(9, 0, 0);
			}
			break;
		// The switch toggles by isVisit: on cancels the reminder through token message 8, off
		// first asks for confirmation in subscribe.
		case R.id.getVisitDate:
			if (isVisit) {
				findToken(8, 0, 0);
			} else {
				/**
				 * 添加到提醒内容
				 */
				subscribe();
			}
			break;
		// Passes the full practice-place list as Gson JSON, type 9 and the user id to the list
		// screen.
		case R.id.rl_visitwork:
			Type t = new TypeToken<List<DocPracticeplaceCustom>>() {
			}.getType();
			Gson gson = new Gson();
			String result = gson.toJson(docPracticeplaceList, t);
			Intent intent = new Intent(this, All_ListViewActivity.class);
			intent.putExtra("userid", userId);
			intent.putExtra("type", 9);
			intent.putExtra("list", result);
			startActivity(intent);
			break;
		// The remark editor opens with request code 1 and the current remark text. A patient needs
		// a local contact row for this user; any other role needs the kind-3 relationship.
		case R.id.rl_remarks:// 点击备注
			UserDao userDao = new UserDao(this);
			Account contactById = userDao.getContactById(userId);
			if (HtkHelper.getInstance().isPatient()) {
				if (contactById != null) {
					startActivityForResult(new Intent(this,
							Me_details_InfoSetActivity.class).putExtra("type",
							16).putExtra("msg", txt_remarks.getText().toString())
							.putExtra("id", userId), 1);
				}
			} else {
				if (HtkHelper.getInstance().isMyAndYourContactMedicalFriend(
						userId, 3)) {// 是好友
					startActivityForResult(new Intent(this,
							Me_details_InfoSetActivity.class).putExtra("type",
							16).putExtra("msg", txt_remarks.getText().toString())
							.putExtra("id", userId), 1);
				}
			}
			break;
		// getfrom is 0 when viewing one's own corpus and 1 for someone else's.
		case R.id.contact_doctor_corpus:
			Intent corpusIntent = new Intent(this, Me_MyCorpusActivity.class);
			// 如果查看的是自己
			corpusIntent.putExtra("getfrom", userId.equals(HtkHelper

					.getInstance().getCurrentUsernID()) ? 0 : 1);
			corpusIntent.putExtra("id", userId);
			startActivity(corpusIntent);
			break;
		case R.id.contact_doctor_topic:
			Intent topic = new Intent();
			topic.putExtra("userId", userId);
			topic.setClass(this, Me_MytopicListViewActivity.class);
			startActivity(topic);
			break;
		// The one favorite preview already loaded is passed as JSON together with from 0.
		case R.id.contact_doctor_collect:
			Intent toCollect = new Intent();
			toCollect.putExtra("userId", userId);
			toCollect.putExtra("from", 0);// 从其他页面点击收藏
			Type collectType = new TypeToken<List<ResUserfavoriteCustom>>() {
			}.getType();
			Gson collectGson = new Gson();
			String collectListString = collectGson
					.toJson(collectList, collectType);
			toCollect.putExtra("list", collectListString);
			toCollect.setClass(this, Me_CollectListViewActivity.class);
			startActivity(toCollect);
			break;
		case R.id.chat_qr:
			Intent intentToQR = new Intent();
			intentToQR.putExtra("string", userId);
			intentToQR.setClass(this, Me_QrcodeImgActivity.class);
			startActivity(intentToQR);
			break;
		// Opens the large avatar with the cached icon URL, mode 2 and the account's type.
		case R.id.fra_me_img_icon:
			startActivity(new Intent(this, Me_HeadiconActivity.class).putExtra(
					"url", iconUrl).putExtra("type", 2).putExtra("userid",
					userId).putExtra("objtype", account.getType()));
			break;
		case R.id.btn_appointment:
			startActivity(new Intent(this,
					ContactNetHealthInquiryAppointmentItemActivity.class)
					.putExtra("userId", userId));
			break;
		}

	}

	/**
	 * Request code 1 returns from the remark editor; code 2 reloads the practice places through
	 * token message 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			findToken(4, 0, 0);
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// An empty returned remark shows the "not set" text instead of leaving the old
				// remark on screen.
				if (!TextUtils.isEmpty(data.getStringExtra("remarks"))) {
					txt_remarks.setText(data.getStringExtra("remarks"));
				} else {
					txt_remarks.setText(getString(R.string.fra_me_job_noset));
				}
			}
			break;
		}
	}

	/**
	 * 取消关注就诊提醒
	 */

	private void deletesubscribe(String token) {
		// Cancels this patient's visit reminder for the doctor. On success it turns the switch off
		// and stores "0" in the cached contact's rssOutpatientScheduling, so the next opening
		// starts with the switch off.
		progress.show(getString(R.string.comm_loading));
		RequestParams param = new RequestParams();
		param.put("doctorid", userId);
		param.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		param.put("type", 1);
		param.put("token", token);
		new GetDataFromServer().postData(param,
				UrlManager.DELETE_PATIENT_RSSAPPOINTMENT,
				new ObjectCallBack<PatientRssappointmentCustom>() {

					@Override
					public void onSuccess(PatientRssappointmentCustom data) {
						progress.dismiss();
						isVisit = false;
						getVisitDate
								.setBackgroundResource(R.drawable.switch_off);

						// Only a contact already in the in-memory cache is updated; when it is
						// absent, only the on-screen state changes.
						Account account = HtkHelper.getInstance()
								.getContactMsg(userId);
						if (account != null) {
							account.setRssOutpatientScheduling("0");
							HtkHelper.getInstance().saveContact(account, 0);
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("信息：", strMsg);
						ToastUtil.show(ContactDoctorDetailsActivity.this,strMsg);
						progress.dismiss();

					}

					@Override
					public void onSuccess(List<PatientRssappointmentCustom> data) {

					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}
				});
	}

	/**
	 * 添加就诊提醒
	 */
	private void subscribe() {
		// Asks for confirmation before subscribing; only the OK button goes on to token message
		// 10, and cancel or a tap outside just closes the dialog.
		final Dialog d = new Dialog(ContactDoctorDetailsActivity.this,
				R.style.MyDialogStyle);
		View v = LayoutInflater.from(ContactDoctorDetailsActivity.this)
				.inflate(R.layout.act_contact_userset_setmsg, null);
		d.setCanceledOnTouchOutside(true);
		TextView content = (TextView) v.findViewById(R.id.chat_msg_context);
		content.setText(getString(R.string.patient_subscribe));
		Button ok = (Button) v.findViewById(R.id.chat_msg_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				findToken(10, 0, 0);
				d.dismiss();
			}
		});
		Button cancel = (Button) v.findViewById(R.id.chat_msg_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});
		d.setCanceledOnTouchOutside(true);
		d.setContentView(v);
		d.show();
	}

	protected void postVisit(String token) {

		// Subscribes this patient to the doctor's visit reminders, mirroring deletesubscribe: on
		// success the cached contact gets "1" and the switch turns on.
		progress.show(getString(R.string.comm_loading));

		RequestParams param = new RequestParams();
		param.put("doctorid", userId);
		param.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		param.put("type", 1);
		param.put("token", token);
		new GetDataFromServer().postData(param,
				UrlManager.INSERT_PATIENT_RSSAPPOINTMENT,
				new ObjectCallBack<PatientRssappointmentCustom>() {

					@Override
					public void onSuccess(PatientRssappointmentCustom data) {
						progress.dismiss();
						Account account = HtkHelper.getInstance()
								.getContactMsg(userId);
						if (account != null) {
							account.setRssOutpatientScheduling("1");
							HtkHelper.getInstance().saveContact(account, 0);
						}

						isVisit = true;
						getVisitDate
								.setBackgroundResource(R.drawable.switch_on);
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("信息：", strMsg);
						ToastUtil.show(ContactDoctorDetailsActivity.this,strMsg);
						progress.dismiss();

					}

					@Override
					public void onSuccess(List<PatientRssappointmentCustom> data) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
					}
				});

	}

	/**
	 * 添加关注
	 */
	private void attentionDoctor(String userId, String token,
			final ValueCallBack<Account> callBack) {
		// A logged-out user is sent to the login screen and callBack is never called, so no
		// success or failure reaches the caller.
		if (!HtkHelper.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, Me_LogInActivity.class));
		} else {

			RequestParams param = new RequestParams();
			// Links the current user (currentuserid) to the profile owner (memberuserid) and hands
			// either result to callBack.
			param.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
			param.put("memberuserid", userId);
			param.put("token", token);
			new GetDataFromServer().postData(param,
					UrlManager.INSERT_CHATCONTACTMEDICAL,
					new ObjectCallBack<Account>() {

						@Override
						public void onSuccess(Account data) {
							callBack.onSuccess(data);
						}

						@Override
						public void onError(int errorNo, String strMsg) {
							callBack.onError(errorNo, strMsg);
						}

						@Override
						public void onSuccess(List<Account> data) {
						}

						@Override
						public void onSuccessMsg(String msg) {
						}
					});
		}
	}

	/**
	 * 获取服务器上医生信息
	 */
	private void bindData(String token) {
		// Fetches the doctor record only for its base-server flag, saves that flag to the contact
		// row, then sends code 7 to recompute the tip. Both error callbacks are empty, so on
		// failure the tip keeps its previous state.
		AsyncAppointment.getDoctorByID(userId, token,
				new ValueCallBack<DoctorCustom>() {

					@Override
					public void onSuccess(DoctorCustom data) {
						isOpenBaseServer = data.getIsopenbaseserver();
						ContentValues values = new ContentValues();
						values.put("isopenbaseserver", isOpenBaseServer);
						DBManager.getInstance().updateContact(userId,values);

						handler.sendEmptyMessage(7);
					}

					@Override
					public void onError(String msg) {

					}

					@Override
					public void onError(int errorCode, String msg) {
					}
				});

	}

	/**
	 * 获取语料信息
	 */
	private void getCorpus(String token) {
		// Fetches one corpus entry for the preview: type 0 asks for one's own articles and type 1
		// for another user's.
		RequestParams params = new RequestParams();
		if (userId.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			params.put("type", 0);
		} else {
			params.put("type", 1);
		}
		params.put("page", 1);
		params.put("rows", 1);
		params.put("userid", userId);
		params.put("token", token);

		new GetDataFromServer().getList(params,
				UrlManager.FIND_RESUSERARTICLECUSTOM_LIST_BY_USERID,
				new ObjectCallBack<ResUserarticleCustom>() {
					@Override
					public void onSuccess(List<ResUserarticleCustom> data) {
						// An empty reply leaves corpusList and the preview as they were.
						if (data != null && data.size() > 0) {
							corpusList = data;
							updateCropusUI();
						}
					}

					@Override
					public void onSuccess(ResUserarticleCustom data) {
					}

					@Override
					public void onError(int errorNo, String strMsg) {
					}

					@Override
					public void onSuccessMsg(String msg) {
					}
				});
	}

	/**
	 * Same preview rule as the topic and favorite rows, but the title limit argument is 10 instead
	 * of 9.
	 */
	protected void updateCropusUI() {
		if (corpusList.size() != 0) {
			corpusItem.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(corpusList.get(0).getTitle())) {
				corpusText.setText(CommonUtils.SubStr(corpusList.get(0)
						.getTitle(), 10, 0, 10, "..."));
			}
			if (!TextUtils.isEmpty(corpusList.get(0).getPushurl())) {
				corpusImg.setVisibility(View.VISIBLE);
				// pushurl can hold several ";"-separated URLs; only the first is loaded into
				// corpusImg.
				String[] s = corpusList.get(0).getPushurl().split(";");
				ImageLoader.getInstance().displayImage(s[0], corpusImg);
				corpusText.setVisibility(View.GONE);
			} else {
				corpusImg.setVisibility(View.GONE);
			}
		} else {
			corpusItem.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取医生本人亲自填写的信息
	 */
	private void findDoctorInfo(String token) {
		// Fills the intro from the server when the cached account had none; an empty server intro
		// leaves the current text unchanged.
		RequestParams param = new RequestParams();
		param.put("doctorid", userId);
		param.put("token", token);
		new GetDataFromServer().getSingle(param,
				UrlManager.FIND_DOCTORINFOBYID,
				new ObjectCallBack<DoctorCustom>() {
					@Override
					public void onSuccess(DoctorCustom data) {
						doctorMsg = data;
						if (!TextUtils.isEmpty(doctorMsg.getIntro())) {
							introMsg.setText(doctorMsg.getIntro());
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取错误：", strMsg);
					}

					@Override
					public void onSuccess(List<DoctorCustom> data) {

					}

					@Override
					public void onSuccessMsg(String msg) {
						System.out.println("-o-");
					}
				});
	}

	/**
	 * 获取话题信息
	 * 
	 */
	private void findTopicList(String token) {
		// Requests one topic: operatetype "1" for one's own topics, "2" for a contact's, and only
		// the "2" case adds contactid.
		RequestParams params = new RequestParams();
		String currentUserId = HtkHelper.getInstance().getCurrentUsernID();
		// This local type hides the activity's type field, so assigning it here never changes
		// friend or stranger mode.
		String type = "";
		if (currentUserId.equals(userId)) {
			type = "1";
		} else {
			type = "2";
		}
		params.put("currentuserid", currentUserId);
		if (type.equals("2")) {
			params.put("contactid", userId);
		}
		params.put("page", 1);
		params.put("rows", 1);
		params.put("operatetype", type);
		params.put("token", token);

		new GetDataFromServer().getList(params,
				UrlManager.FIND_TOPICLIST_BY_MY_AND_FREINDID,
				new ObjectCallBack<TopicCustom>() {
					@Override
					public void onSuccess(List<TopicCustom> data) {
						if (data != null && data.size() > 0) {
							topicList = data;
							updateTopicUI();

						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取自己的Topic列表错误信息：", strMsg);
					}

					@Override
					public void onSuccess(TopicCustom data) {
					}

					@Override
					public void onSuccessMsg(String msg) {

					}
				});
	}

	/**
	 * 获取收藏信息
	 * 
	 */
	private void findFavoritesByUserId(String token) {
		// Requests one favorite of userId; usertype is the viewer's own account type, not the
		// profile owner's.
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("page", 1);
		params.put("rows", 1);
		params.put("operatetype", "1");
		params.put("usertype", HtkHelper.getInstance().getCurrentUserInfo()
				.getType());
		params.put("token", token);

		new GetDataFromServer().getList(params,
				UrlManager.FIND_USERFAVORITEBYUSERID,
				new ObjectCallBack<ResUserfavoriteCustom>() {
					@Override
					public void onSuccess(List<ResUserfavoriteCustom> data) {
						if (data != null && data.size() > 0) {
							collectList = data;
							updateCollectUI();
						}
					}

					@Override
					public void onError(int errorNo, String strMsg) {
						Log.d("获取收藏列表错误信息：", strMsg);
					}

					@Override
					public void onSuccess(ResUserfavoriteCustom data) {
					}

					@Override
					public void onSuccessMsg(String msg) {

					}
				});
	}

	/**
	 * Follows the profile owner and, on success, caches the new contact, sends a notice message
	 * and switches the buttons to chat where this role allows.
	 */
	private void findAttentionDoctor(String token) {
		attentionDoctor(userId, token, new ValueCallBack<Account>() {

			// 数据获取成功
			@Override
			public void onSuccess(Account account) {
				try {
					// Any exception in saving, updating the UI or sending the notice shows the
					// generic "follow failed" toast, even though the server call itself succeeded.
					HtkHelper.getInstance().saveContact(account, 0);
					if (HtkHelper.getInstance().isPatient()) {
						ll_btn_bottom.setVisibility(View.VISIBLE);
						btn_docserver.setVisibility(View.GONE);
						getVisitDate.setVisibility(View.VISIBLE);
						// type "0" makes the next tap on btn_send_msg or btn_docserver open chat
						// instead of following again.
						type = "0";

						TipMessage.sentTipMessage(
								account.getId(),
								String.format(getString(R.string.send_tip_msg_attention),
										HtkHelper.getInstance().getCurrentUserInfo().getNickname(),
										account.getNickname()), true, false);
					} else {
						// A returned relationtype of 3 turns btn_docserver into a "send message"
						// button that now opens chat; any other value hides the button and only
						// sends the notice.
						if (account.getRelationtype() == 3) {
							TipMessage.sentTipMessage(
									account.getId(),
									getString(R.string.send_msg_becom_attention),
									true, false);
							btn_docserver
									.setText(getString(R.string.chat_msg_sendmsg));
							type = "0";
						} else {
							btn_docserver.setVisibility(View.GONE);
							TipMessage.sentTipMessage(
									account.getId(),
									String.format(
											getString(R
													.string.send_tip_msg_attention),
											HtkHelper.getInstance().getCurrentUserInfo().getNickname(),
											account.getNickname()), true, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(getApplicationContext(),R.string.contact_attention_fail);
				}
			}

			@Override
			public void onError(String error) {
				ToastUtil.show(ContactDoctorDetailsActivity.this,getString(R.string.contact_attention_fail));
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				ToastUtil.show(ContactDoctorDetailsActivity.this,getString(R.string.contact_attention_fail));
			}
		});
	}

	// 获取token
	private void findToken(final int optType, final int pos, final int gettype) {
		// Gets a fresh token and posts a Message with what set to optType, so each caller's code
		// chooses the handler case; pos and gettype are only read by case 3.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo data) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", data.getToken());
				msg.getData().putInt("pos", pos);
				msg.getData().putInt("gettype", gettype);
				handler.sendMessage(msg);
			}

			// On either error the operation is simply dropped after a toast, because no Message is
			// posted to the handler.
			@Override
			public void onError(String error) {
				ToastUtil.show(ContactDoctorDetailsActivity.this, error);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				ToastUtil.show(ContactDoctorDetailsActivity.this, errorMessage);
			}
		});
	}

}
