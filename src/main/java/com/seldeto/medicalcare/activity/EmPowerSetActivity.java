/*
 * Lets the patient choose who may view health records and for which dates: all or selected
 * doctors, all or selected friends, or nobody (private). It then either returns the choice to the
 * caller or saves it to the server. The launch extra type picks the target: 0 the user's own
 * records, 1 and 2 records passed as a JSON list, 4 one record id, and 3 no target, where the send
 * button only hands the settings back. The five-slot power array holds 0/1 flags in the order all
 * doctors, some doctors, all friends, some friends, private; onClick, onActivityResult and
 * showView keep it in step with the switch images. Server work always starts with findToken, whose
 * callback posts to mHandler, so code 0 loads the stored grant through getList and code 1 saves
 * through emPowerSet.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthrecordAuthorityCustom;
import com.seldeto.medicalcare.domain.PatientRecordauthorityuserCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EmPowerSetActivity extends BaseActivity implements
		View.OnClickListener {

	private NormalTopBar normalTopBar;
	private RelativeLayout rl_choosedoctor;
	private RelativeLayout rl_choosefriend;
	private RelativeLayout rl_choose_alldoctor;
	private RelativeLayout rl_choose_allfriend;
	/**
	 * The switch images show state only through their background drawable, so every change to
	 * power is paired with setting switch_on or switch_off here.
	 */
	private ImageView switch_btn_alldoctor;
	private ImageView switch_btn_somedoctor;
	private ImageView switch_btn_allfriend;
	private ImageView switch_btn_somefriend;
	private ImageView switch_btn_private;
	/**
	 * Shown by findToken before the token request and dismissed when the server replies or a
	 * request fails.
	 */
	private ProgressDialogUtils progress;

	/**
	 * Start of the doctor grant as a yyyy-MM-dd string, set from the stored grant in showView or
	 * from a picker result, and parsed with format in emPowerSet to tell whether the dates
	 * changed.
	 */
	private String docStarttime;

	private String docEndtime;

	/**
	 * Friend grant dates, kept the same way as the doctor dates.
	 */
	private String friendStarttime;

	private String friendEndtime;
	// 选择权限用户--0 不选 1 选
	private int[] power = { 0, 0, 0, 0, 1 };

	/**
	 * Comma-joined user ids with a trailing comma; two friends u1 and u2 give "u1,u2,". Sent to
	 * the server only when the some-friends flag is on.
	 */
	private String friendids = "";
	/**
	 * Same format as friendids; sent only when the some-doctors flag is on.
	 */
	private String doctorids = "";

	/**
	 * Grant currently stored for the target. showView draws it, the pickers receive its id as
	 * objid, and emPowerSet compares the new choice against it to decide the no-change flags.
	 */
	private PatientHealthrecordAuthorityCustom custom = new PatientHealthrecordAuthorityCustom();
	/**
	 * Launch mode from the type extra (0 to 4); it also picks recordtype, the picker arguments and
	 * how the server reply is cached.
	 */
	int type = 0;
	/**
	 * Target sent as objectid: the user id for type 0, a record id otherwise; for type 2 with
	 * several records it stays the joined list of their ids, such as "r1,r2,".
	 */
	private String objectid = "";
	/**
	 * Also parses both stored and chosen dates in emPowerSet, so dates are compared by their
	 * parsed time values rather than as raw strings.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	Date date = new Date();
	String time = format.format(date);
	/**
	 * Set once a single target is known. When false (type 2 with several records, or type 3),
	 * objid is left out of the picker intents, no existing dates are passed to the date picker and
	 * emPowerSet skips the no-change checks.
	 */
	private boolean empower;

	/**
	 * Filtered and sorted contacts rebuilt by getContactList; showView uses it to keep only stored
	 * grantees who are still contacts.
	 */
	protected List<Account> contactList;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_empower_set);
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_empower_set);
		normalTopBar.setTile(R.string.bar_file_power);
		progress = new ProgressDialogUtils(EmPowerSetActivity.this);
		// getExtras() must not be null, so every caller has to supply the type extra.
		type = getIntent().getExtras().getInt("type");
		initEvent();
		initView();
	}

	private void initView() {
		switch_btn_alldoctor = (ImageView) findViewById(R.id.switch_btn_alldoctor);
		switch_btn_alldoctor.setOnClickListener(this);
		switch_btn_somedoctor = (ImageView) findViewById(R.id.switch_btn_somedoctor);
		switch_btn_allfriend = (ImageView) findViewById(R.id.switch_btn_allfriend);
		switch_btn_allfriend.setOnClickListener(this);
		switch_btn_somefriend = (ImageView) findViewById(R.id.switch_btn_somefriend);
		switch_btn_private = (ImageView) findViewById(R.id.switch_btn_private);
		switch_btn_private.setOnClickListener(this);

		rl_choosefriend = (RelativeLayout) findViewById(R.id.rl_choosefriend);
		rl_choosefriend.setOnClickListener(this);
		rl_choosedoctor = (RelativeLayout) findViewById(R.id.rl_choosedoctor);
		rl_choosedoctor.setOnClickListener(this);
		rl_choose_allfriend = (RelativeLayout) findViewById(R.id.rl_choose_allfriend);
		rl_choose_allfriend.setOnClickListener(this);
		rl_choose_alldoctor = (RelativeLayout) findViewById(R.id.rl_choose_alldoctor);
		rl_choose_alldoctor.setOnClickListener(this);

		// Each branch settles objectid, then shows a cached grant if the local database holds one,
		// and otherwise calls findToken(0, ...) so getList fetches it. The views above must be
		// bound first because showView changes their images.
		switch (type) {
		case 0:
			empower = true;
			objectid = HtkHelper.getInstance().getCurrentUsernID();
			// For the user's own records, the first cached grant of record type 0 is used.
			List<PatientHealthrecordAuthorityCustom> list = DBManager.getInstance().getEmPowerDetailsList(0);
			if(list != null && list.size() != 0){
				custom = list.get(0);
				showView(custom);
			}else{
				findToken(0, HtkHelper.getInstance().getCurrentUsernID());
			}
			
			break;
		case 1:
			// The list extra is a JSON array of PatientHealthlogCustom records.
			Type type = new TypeToken<List<PatientHealthlogCustom>>() {
			}.getType();
			List<PatientHealthlogCustom> info = new Gson().fromJson(
					getIntent().getStringExtra("list"), type);
			for (int i = 0; i < info.size(); i++) {
				objectid = objectid + info.get(i).getId() + ",";
			}
			// Only the first record's grant is loaded and shown, and objectid is narrowed to its
			// id, although emPowerSet sends isAllAuthority instead of objectid for type 1.
			if (info.size() > 0) {
				objectid = info.get(0).getId();
				custom = DBManager.getInstance().getEmPowerDetails(1,
						info.get(0).getId());
				if (custom == null) custom = new PatientHealthrecordAuthorityCustom();
				// A null from the database is replaced on the line above, so the empty-id test
				// alone decides whether the grant must be fetched from the server.
				if (custom == null|| TextUtils.isEmpty(custom.getId())) {
					findToken(0, info.get(0).getId());
				}else{
					showView(custom);
				}
				empower = true;
			}
			break;

		case 2:
			Type type1 = new TypeToken<List<PatientHealthlogCustom>>() {
			}.getType();
			List<PatientHealthlogCustom> alist = new Gson().fromJson(
					getIntent().getStringExtra("list"), type1);
			for (int i = 0; i < alist.size(); i++) {
				objectid = objectid + alist.get(i).getId() + ",";
			}
			// A grant is loaded only when exactly one record was selected. With several, objectid
			// keeps the joined ids, empower stays false and the screen starts at the default
			// private setting.
			if (alist.size() == 1) {
				objectid = alist.get(0).getId();
				custom = DBManager.getInstance().getEmPowerDetails(1,
						alist.get(0).getId());
				if (custom == null) custom = new PatientHealthrecordAuthorityCustom();
				if (custom == null|| TextUtils.isEmpty(custom.getId())) {
					findToken(0, alist.get(0).getId());
				}else{
					showView(custom);
				}
				empower = true;
			}
			break;
		// Type 3 has no target, so nothing is loaded; the send button returns the settings to the
		// caller.
		case 3:

			break;

		case 4:
			empower = true;
			objectid = getIntent().getStringExtra("objid");
			custom = DBManager.getInstance().getEmPowerDetails(1, objectid);
			if (custom == null) custom = new PatientHealthrecordAuthorityCustom();
			if (custom == null || TextUtils.isEmpty(custom.getId())) {
				findToken(0, objectid);
			}else{
				showView(custom);
			}

			break;
		}
	}

	/**
	 * 获取授权用户
	 * 
	 * @param objid
	 * @param token
	 */
	private void getList(String objid, String token) {
		// Runs on the main thread from mHandler once a token has been obtained.
		RequestParams params = new RequestParams();
		params.put("objectid", objid);
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_HEALTH_RECORD_AUTHORITY,
				new ObjectCallBack<PatientHealthrecordAuthorityCustom>() {
					@Override
					public void onSuccess(PatientHealthrecordAuthorityCustom t) {
						progress.dismiss();
						if (t != null) {
							// A reply with an id is cached together with its doctor list (under
							// "1") and friend list (under "0"), and the ids are appended to the id
							// strings. For partial grants, showView then rebuilds those strings
							// from the cache, filtered by current contacts.
							custom = t;
							if (!TextUtils.isEmpty(custom.getId())) {
								DBManager.getInstance().saveEmPowerDetails(t);
								if (custom.getIsauthorityalldoctor() == 1
										|| custom.getIspartauthoritydoctor() == 1) {
									DBManager.getInstance().saveEmPowerList(
											t.getDoctorList(), "1");
									for (int i = 0; i < custom.getDoctorList()
											.size(); i++) {
										doctorids = doctorids
												+ custom.getDoctorList().get(i)
														.getUserid() + ",";
									}
								}

								if (custom.getIsauthorityallfriend() == 1
										|| custom.getIspartauthorityfriend() == 1) {
									DBManager.getInstance().saveEmPowerList(
											t.getFriendList(), "0");
									for (int i1 = 0; i1 < custom.getFriendList()
											.size(); i1++) {
										friendids = friendids
												+ custom.getFriendList()
														.get(i1).getUserid()
												+ ",";
									}
								}
							}
							// showView runs even when the reply has no id, so an empty grant only
							// leaves the current settings shown.
							showView(custom);
						}
					}

					@Override
					public void onSuccessMsg(String paramString) {
						progress.dismiss();
					}

					// This single-object request replies through the other onSuccess; the list
					// variant does nothing here.
					@Override
					public void onSuccess(
							List<PatientHealthrecordAuthorityCustom> t) {
					}

					@Override
					public void onError(int paramInt, String paramString) {
						Log.d("获取授权用户错误：", paramString);
						progress.dismiss();
						// The server's message is shown only when a network is present; without
						// one, the generic no-connection text is shown instead.
						if (NetUtils.hasNetwork(EmPowerSetActivity.this)) {
							ToastUtil.show(EmPowerSetActivity.this, paramString);
						} else {
							ToastUtil
									.show(EmPowerSetActivity.this,
											getString(R.string.comm_no_netconnect));
						}
					}
				});

	}

	protected void showView(PatientHealthrecordAuthorityCustom custom2) {
		// A private grant leaves power and the switches untouched, which at launch is the private
		// default. Dates are copied only when non-empty, so an empty field keeps any earlier
		// value.
		if (custom2.getIsprivary() == 0) {
			if (!TextUtils.isEmpty(custom2.getDocstartdate())) {
				docStarttime = custom2.getDocstartdate();
			}
			if (!TextUtils.isEmpty(custom2.getDocenddate())) {
				docEndtime = custom2.getDocenddate();
			}
			if (!TextUtils.isEmpty(custom2.getPatenddate())) {
				friendEndtime = custom2.getPatenddate();
			}
			if (!TextUtils.isEmpty(custom2.getPatstartdate())) {
				friendStarttime = custom2.getPatstartdate();
			}

			// Within a group, all and some exclude each other: turning one on turns the other and
			// private off, in both the images and the flags.
			if (custom2.getIsauthorityalldoctor() == 1) {
				switch_btn_alldoctor.setBackgroundResource(R.drawable.switch_on);
				switch_btn_somedoctor
						.setBackgroundResource(R.drawable.switch_off);
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[0] = 1;
				power[1] = 0;
				power[4] = 0;
			}
			if (custom2.getIspartauthoritydoctor() == 1) {
				switch_btn_alldoctor
						.setBackgroundResource(R.drawable.switch_off);
				switch_btn_somedoctor.setBackgroundResource(R.drawable.switch_on);
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[0] = 0;
				power[1] = 1;
				power[4] = 0;
				// The stored partial list is intersected with current doctor contacts, with the
				// blacklist removed, so a grantee who is no longer a contact drops out. For
				// example, stored {d1, d2} with only d1 among the contacts gives doctorids "d1,".
				// The result follows contactList's sorted order.
				RefreshUtils utils = new RefreshUtils();
				List<PatientRecordauthorityuserCustom> doctorList = DBManager.getInstance().getEmPowerList("1", custom2.getId());
				doctorids = "";
				getContactList(utils.getContactMap(1));
				for (int i = 0; i < contactList.size(); i++) {
					for (int j = 0; j < doctorList.size(); j++) {
						if (contactList.get(i).getId()
								.equals(doctorList.get(j).getUserid())) {
							doctorids += doctorList.get(j).getUserid() + ",";
							break;
						}
					}
				}
			}
			if (custom2.getIsauthorityallfriend() == 1) {
				switch_btn_allfriend
						.setBackgroundResource(R.drawable.switch_on);
				switch_btn_somefriend
						.setBackgroundResource(R.drawable.switch_off);
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[2] = 1;
				power[3] = 0;
				power[4] = 0;
			}
			if (custom2.getIspartauthorityfriend() == 1) {
				switch_btn_allfriend
						.setBackgroundResource(R.drawable.switch_off);
				switch_btn_somefriend
						.setBackgroundResource(R.drawable.switch_on);
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[2] = 0;
				power[3] = 1;
				power[4] = 0;
				// Same intersection for friends, using contact map 0 and the stored list under
				// "0".
				RefreshUtils utils = new RefreshUtils();
				List<PatientRecordauthorityuserCustom> friendList = DBManager.getInstance().getEmPowerList("0", custom2.getId());
				friendids = "";
				getContactList(utils.getContactMap(0));
				for (int i = 0; i < contactList.size(); i++) {
					for (int j = 0; j < friendList.size(); j++) {
						if (contactList.get(i).getId()
								.equals(friendList.get(j).getUserid())) {
							friendids += friendList.get(j).getUserid() + ",";
							break;
						}
					}
				}
			}
		}
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.healthrecord_context_of_power);
		normalTopBar.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// All flags at zero means the private switch was turned off without choosing
					// anyone, so a tip is shown and nothing is sent.
					if (power[0] == 0 && power[1] == 0 && power[2] == 0
							&& power[3] == 0 && power[4] == 0) {
						ToastUtil.show(EmPowerSetActivity.this,
								getString(R.string.empower_tips));
					} else {
						// Type 3 returns the settings in the result intent instead of saving them;
						// getFriendId first fills the id strings for any all-group choice.
						if (type == 3) {
							getFriendId();
							setResult(
									RESULT_OK,
									new Intent()
											.putExtra("docStarttime",
													docStarttime)
											.putExtra("docEndtime", docEndtime)
											.putExtra("friendStarttime",
													friendStarttime)
											.putExtra("friendEndtime",
													friendEndtime)
											.putExtra("power", power)
											.putExtra("doctorids", doctorids)
											.putExtra("friendids", friendids));
							finish();
						} else {
							// Without a network the save is not attempted; otherwise findToken(1,
							// ...) leads to emPowerSet through mHandler.
							if (!NetUtils.hasNetwork(EmPowerSetActivity.this)) {
								ToastUtil
										.show(EmPowerSetActivity.this,
												getString(R.string.comm_no_netconnect));
								return;
							}
							findToken(1, null);
						}
					}
				} catch (Exception e) {
					// Any exception in the send handler is only printed, and the screen stays as
					// it was.
					System.out.println(e);
				}

			}
		});
	}

	protected void emPowerSet(String token) {
		// getFriendId rebuilds the id strings for all-group choices. Only partial ids are sent
		// below, but these strings also feed the no-change checks.
		getFriendId();
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		// Type 1 applies the setting to all records, flagged by isAllAuthority; the other types
		// name their target in objectid.
		if (type == 1) {
			params.put("isAllAuthority", "1");
		} else {
			params.put("objectid", objectid);

		}
		// Dates are sent only for a non-private setting, and only for each group that is switched
		// on.
		if (power[4] == 0) {
			if (power[0] == 1 || power[1] == 1) {
				params.put("doctorstartdate", docStarttime);
				params.put("doctorenddate", docEndtime);
			}
			if (power[2] == 1 || power[3] == 1) {
				params.put("friendstartdate", friendStarttime);
				params.put("friendenddate", friendEndtime);
			}
		}
		params.put("isauthorityalldoctor", power[0]);
		params.put("ispartauthoritydoctor", power[1]);
		params.put("isauthorityallfriend", power[2]);
		params.put("ispartauthorityfriend", power[3]);
		params.put("isprivary", power[4]);
		// recordtype is 0 for the user's own records (type 0) and 1 for every other type.
		params.put("recordtype", type == 0 ? 0 : 1);
		if (power[1] == 1) {
			params.put("doctorids", doctorids);
		}
		if (power[3] == 1) {
			params.put("friendids", friendids);
		}
		// The no-change flags are worked out only when a stored grant was loaded for a single
		// target. A flag is sent when the stored and chosen modes match and the ids and dates are
		// equal. A parse failure, such as a null date, is swallowed and leaves the flag unset.
		if (type == 0 || type == 4 || (type == 2 && empower)) {
			// Matching partial flags covers both on and both off; when both are off, the stored
			// list is compared with doctorids as getFriendId or an earlier choice left it.
			if (custom.getIspartauthoritydoctor() == power[1]) {
				List<PatientRecordauthorityuserCustom> doctorList = DBManager
						.getInstance().getEmPowerList("1", custom.getId());
				// split drops trailing empty strings, so "a,b," counts as 2 and matches a stored
				// list of 2. An empty doctorids still counts as 1. Both the counts and the ids
				// themselves are compared.
				String[] size = doctorids.split(",");
				try {
					if (sameIds(doctorList, size)
							&& format.parse(docStarttime).getTime() == format
									.parse(custom.getDocstartdate()).getTime()
							&& format.parse(docEndtime).getTime() == format
									.parse(custom.getDocenddate()).getTime()) {
						params.put("isNoDoctorChange", "1");
					}
				} catch (Exception e) {

				}
			}
			if (custom.getIspartauthorityfriend() == power[3]) {
				List<PatientRecordauthorityuserCustom> friendList = DBManager
						.getInstance().getEmPowerList("0", custom.getId());
				String[] size = friendids.split(",");
				try {
					if (sameIds(friendList, size)
							&& format.parse(friendStarttime).getTime() == format
									.parse(custom.getPatstartdate()).getTime()
							&& format.parse(friendEndtime).getTime() == format
									.parse(custom.getPatenddate()).getTime()) {
						params.put("isNoFriendChange", "1");
					}
				} catch (Exception e) {

				}
			}
			// When all doctors were granted before and still are, only the dates decide, because
			// the whole contact list is granted either way.
			if (custom.getIsauthorityalldoctor() == power[0] && power[0]==1) {
				try {
				if (format.parse(docStarttime).getTime() == format
						.parse(custom.getDocstartdate()).getTime()
						&& format.parse(docEndtime).getTime() == format
								.parse(custom.getDocenddate()).getTime()) {
					params.put("isNoDoctorChange", "1");
				}
				} catch (Exception e) {

				}
			}
			// The same date-only test for a grant to all friends.
			if (custom.getIsauthorityallfriend() == power[2]&&power[2]==1) {
				try {
					if (format.parse(friendStarttime).getTime() == format
							.parse(custom.getPatstartdate()).getTime()
							&& format.parse(friendEndtime).getTime() == format
									.parse(custom.getPatenddate()).getTime()) {
						params.put("isNoFriendChange", "1");
					}
				} catch (Exception e) {

				}
			}

		}

		params.put("token", token);

		// The save reply is a list of grants. For each grant that comes back, user lists of
		// enabled groups are cached and those of disabled groups deleted, so the local cache
		// follows the server.
		new GetDataFromServer().postListData(params,
				UrlManager.INSERT_OR_UPDATE_HEALTH_RECORD_AUTHORITY,
				new ObjectCallBack<PatientHealthrecordAuthorityCustom>() {
					@Override
					public void onSuccess(PatientHealthrecordAuthorityCustom t) {
					}

					@Override
					public void onSuccess(
							List<PatientHealthrecordAuthorityCustom> t) {
						if (t != null
								&& t.size() > 0
								&& !TextUtils.isEmpty(t.get(0).getId())) {
							// A type 0 save caches just the first grant; every other type caches
							// the whole list.
							if (type == 0) {
								DBManager.getInstance().saveEmPowerDetails(
										t.get(0));
								if (t.get(0).getIsauthorityalldoctor() == 1
										|| t.get(0).getIspartauthoritydoctor() == 1) {
									DBManager.getInstance().saveEmPowerList(
											t.get(0).getDoctorList(), "1");
								}
								if (t.get(0).getIsauthorityallfriend() == 1
										|| t.get(0).getIspartauthorityfriend() == 1) {
									DBManager.getInstance().saveEmPowerList(
											t.get(0).getFriendList(), "0");
								}
								if(t.get(0).getIsauthorityalldoctor() == 0
										&& t.get(0).getIspartauthoritydoctor() == 0){
									DBManager.getInstance().deleteEmPowerUserByID("1", t.get(0).getId());
								}
								if(t.get(0).getIsauthorityallfriend() == 0
										&& t.get(0).getIspartauthorityfriend() == 0){
									DBManager.getInstance().deleteEmPowerUserByID("0", t.get(0).getId());
								}
							} else {
								DBManager.getInstance()
										.saveEmPowerDetailsList(t);
								for (int k = 0; k < t.size(); k++) {
									if (t.get(k).getIsauthorityalldoctor() == 1
											|| t.get(k).getIspartauthoritydoctor() == 1) {
										DBManager.getInstance()
												.saveEmPowerList(
														t.get(k).getDoctorList(),
														"1");
									}
									if (t.get(k).getIsauthorityallfriend() == 1
											|| t.get(k).getIspartauthorityfriend() == 1) {
										DBManager.getInstance()
												.saveEmPowerList(
														t.get(k).getFriendList(),
														"0");
									}
									if(t.get(k).getIsauthorityalldoctor() == 0
											&& t.get(k).getIspartauthoritydoctor() == 0){
										DBManager.getInstance().deleteEmPowerUserByID("1", t.get(k).getId());
									}
									if(t.get(k).getIsauthorityallfriend() == 0
											&& t.get(k).getIspartauthorityfriend() == 0){
										DBManager.getInstance().deleteEmPowerUserByID("0", t.get(k).getId());
									}
								}
							}
						}
						// After an all-records save (type 1) the cached health records are
						// cleared, and a private setting clears the cached grantees.
						if (type == 1) {
							DBManager.getInstance().deleteAllHealthyRecord();
						}
						if (power[4] == 1) {
							DBManager.getInstance().deleteEmPowerUser();
						}
						// Type 4 callers get the power flags back under the extra check; all
						// others get a bare RESULT_OK. The activity finishes even when the reply
						// list is empty.
						if(type == 4){
							setResult(RESULT_OK,new Intent().putExtra("check", power));
						}else
						setResult(RESULT_OK);
						progress.dismiss();
						finish();
					}

					@Override
					public void onSuccessMsg(String paramString) {
						// A message-only reply closes the dialog but keeps the screen open, so the
						// user can retry.
						progress.dismiss();
					}

					@Override
					public void onError(int paramInt, String paramString) {
						Log.d("添加授权用户错误：", paramString);
						progress.dismiss();
						if (NetUtils.hasNetwork(EmPowerSetActivity.this)) {
							ToastUtil.show(EmPowerSetActivity.this, paramString);
						} else {
							ToastUtil
									.show(EmPowerSetActivity.this,
											getString(R.string.comm_no_netconnect));
						}
					}
				});
	}

	/**
	 * Compares the counts, then checks that each stored user id is among ids, ignoring order.
	 * Stored [d1, d2] matches {"d2", "d1"}. An empty stored list never matches, because splitting
	 * "" gives one element.
	 */
	private boolean sameIds(List<PatientRecordauthorityuserCustom> list, String[] ids) {
		if (list.size() != ids.length) {
			return false;
		}
		List<String> idList = Arrays.asList(ids);
		for (PatientRecordauthorityuserCustom user : list) {
			if (!idList.contains(user.getUserid())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取被关注对象ID
	 * 
	 */
	private void getFriendId() {
		// Only the all-group flags trigger a rebuild; partial choices keep the ids from the picker
		// or showView. Each rebuild starts empty and appends, in the map's iteration order, every
		// contact key that is not on the instant-messaging SDK's blacklist, each followed by a
		// comma.
		RefreshUtils utils = new RefreshUtils();
		if (power[0] == 1) {
			doctorids = "";
			Map<String, Account> doctorMap = utils.getContactMap(1);
			Set<Entry<String, Account>> doctorEntries = doctorMap.entrySet();
			Iterator<Entry<String, Account>> doctorIt = doctorEntries.iterator();
			List<String> blackList = NIMClient.getService(FriendService.class).getBlackList();
			while (doctorIt.hasNext()) {
				Entry<String, Account> entry = doctorIt.next();
				if(!blackList.contains(entry.getKey()))
				doctorids += entry.getKey() + ",";
			}
		}
		if (power[2] == 1) {
			friendids = "";
			Map<String, Account> friendMap = utils.getContactMap(0);
			Set<Entry<String, Account>> friendEntries = friendMap.entrySet();
			Iterator<Entry<String, Account>> friendIt = friendEntries.iterator();
			List<String> blackList = NIMClient.getService(FriendService.class).getBlackList();
			while (friendIt.hasNext()) {
				Entry<String, Account> entry = friendIt.next();
				if(!blackList.contains(entry.getKey()))
				friendids += entry.getKey() + ",";
			}
		}
	}

	/**
	 * 筛选联系人
	 * 
	 * @param users
	 */
	protected void getContactList(Map<String, Account> users) {
		// The existing list object is reused rather than replaced; a null map leaves it empty.
		if (contactList != null) {
			contactList.clear();
		} else {
			contactList = new ArrayList<Account>();
		}

		if (users == null) {
			return;
		}
		// Iteration holds the map's lock, so other code that locks the same map cannot change it
		// during the walk.
		synchronized (users) {
			@SuppressWarnings("rawtypes")
			Iterator iterator = users.entrySet().iterator();
			List<String> blackList = NIMClient.getService(FriendService.class).getBlackList();
			while (iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				// The four fixed item_ keys and blacklisted accounts are skipped; every other
				// entry is added.
				if (!entry.getKey().equals("item_new_friends")
						&& !entry.getKey().equals("item_groups")
						&& !entry.getKey().equals("item_chatroom")
						&& !entry.getKey().equals("item_robots")&&!blackList.contains(entry.getKey())) {
					Account value = (Account) entry.getValue();
					HxCommonUtils.setUserInitialLetter(value, 1);
					contactList.add(value);
				}
			}
		}
		// 排序
		Collections.sort(contactList, new Comparator<Account>() {
			@Override
			public int compare(Account lhs, Account rhs) {
				if (lhs.getInitialLetter().equals(rhs.getInitialLetter())
						&& lhs.getNickname() != null && rhs.getNickname() != null) {
					return lhs.getNickname().compareTo(rhs.getNickname());
				}
				if ("#".equals(lhs.getInitialLetter())) {
					return 1;
				} else if ("#".equals(rhs.getInitialLetter())) {
					return -1;
				}
				return lhs.getInitialLetter().compareTo(
						rhs.getInitialLetter());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_btn_alldoctor:
			// Turning the all-doctor switch on goes through the date picker (request 3) and only
			// takes effect in onActivityResult. In this branch power[0] is 0, so empty start and
			// end times are sent. Turning it off clears only this flag.
			if (power[0] == 0) {
				startActivityForResult(new Intent(this,
						AppointmentEmpowerSet.class)
						.putExtra("type", 3)
						.putExtra("userid", "id")
						.putExtra("starttime",
								empower && power[0] == 1 ? docStarttime : "")
						.putExtra("endtime",
								empower && power[0] == 1 ? docEndtime : ""), 3);
			} else {
				switch_btn_alldoctor.setBackgroundResource(R.drawable.switch_off);
				power[0] = 0;
			}
			break;
		case R.id.switch_btn_allfriend:
			// Same flow for all friends, with the picker answering request 4.
			if (power[2] == 0) {
				startActivityForResult(new Intent(this,
						AppointmentEmpowerSet.class)
						.putExtra("type", 3)
						.putExtra("userid", "id")
						.putExtra("starttime",
								empower && power[2] == 1 ? friendStarttime : "")
						.putExtra("endtime",
								empower && power[2] == 1 ? friendEndtime : ""),
						4);
			} else {
				switch_btn_allfriend.setBackgroundResource(R.drawable.switch_off);
				power[2] = 0;
			}
			break;
		case R.id.rl_choosedoctor://授权部分医生；
			// The picker opens in doctor mode (type 1) and answers request 1. recordtype is 0 for
			// types 0 and 4, 1 for types 1 and 3, and 2 for type 2. objid is the grant's id for
			// types 0 and 4, and for type 2 only when empower is set.
			switch (type) {
			case 0:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 1).putExtra(
						"objid", custom.getId()).putExtra(
						"recordtype", 0), 1);
				break;
			case 1:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 1)
						.putExtra("recordtype", 1), 1);
				break;
			case 2:
				if (empower) {
					startActivityForResult(new Intent(this,
							EmPowerFriendChooseActivity.class).putExtra("type", 1)
							.putExtra("objid", custom.getId())
							.putExtra("recordtype", 2), 1);
				} else {
					startActivityForResult(new Intent(this,
							EmPowerFriendChooseActivity.class).putExtra("type", 1)
							.putExtra("recordtype", 2), 1);
				}
				break;
			case 3:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 1)
						.putExtra("recordtype", 1), 1);
				break;
			case 4:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 1)
						.putExtra("objid", custom.getId())
						.putExtra("recordtype", 0), 1);
				break;
			}
			break;
		case R.id.rl_choosefriend://授权部分好友
			// Same choices as the doctor row, but in friend mode (type 0), answering request 2.
			switch (type) {
			case 0:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 0).putExtra(
						"objid", custom.getId()).putExtra(
						"recordtype", 0), 2);
				break;
			case 1:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 0)
						.putExtra("recordtype", 1), 2);
				break;
			case 2:
				if (empower) {
					startActivityForResult(new Intent(this,
							EmPowerFriendChooseActivity.class).putExtra("type", 0)
							.putExtra("objid", custom.getId())
							.putExtra("recordtype", 2), 2);
				} else {
					startActivityForResult(new Intent(this,
							EmPowerFriendChooseActivity.class).putExtra("type", 0)
							.putExtra("recordtype", 2), 2);
				}
				break;
			case 3:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 0)
						.putExtra("recordtype", 1), 2);
				break;
			case 4:
				startActivityForResult(new Intent(this,
						EmPowerFriendChooseActivity.class).putExtra("type", 0)
						.putExtra("objid", custom.getId())
						.putExtra("recordtype", 0), 2);
				break;
			}
			break;

		case R.id.rl_choose_alldoctor:
			// Unlike the switch, the row reopens the date picker even when the group is already
			// on, passing the current dates when a target is known.
			startActivityForResult(new Intent(this,
					AppointmentEmpowerSet.class)
					.putExtra("type", 3)
					.putExtra("userid", "id")
					.putExtra("starttime",
							empower && power[0] == 1 ? docStarttime : "")
					.putExtra("endtime",
							empower && power[0] == 1 ? docEndtime : ""), 3);
			break;

		case R.id.rl_choose_allfriend:
			startActivityForResult(new Intent(this,
					AppointmentEmpowerSet.class)
					.putExtra("type", 3)
					.putExtra("userid", "id")
					.putExtra("starttime",
							empower && power[2] == 1 ? friendStarttime : "")
					.putExtra("endtime",
							empower && power[2] == 1 ? friendEndtime : ""), 4);
			break;

		case R.id.switch_btn_private:
			// Turning private on clears all four group flags. Turning it off clears only private,
			// leaving every flag at zero until a group is chosen.
			if (power[4] == 0) {
				switch_btn_alldoctor.setBackgroundResource(R.drawable.switch_off);
				switch_btn_somedoctor.setBackgroundResource(R.drawable.switch_off);
				switch_btn_allfriend.setBackgroundResource(R.drawable.switch_off);
				switch_btn_somefriend.setBackgroundResource(R.drawable.switch_off);
				switch_btn_private.setBackgroundResource(R.drawable.switch_on);
				power[0] = 0;
				power[1] = 0;
				power[2] = 0;
				power[3] = 0;
				power[4] = 1;
			} else {
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[4] = 0;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 some doctors, 2 some friends, 3 all doctors, 4 all friends. A result
		// other than RESULT_OK changes nothing.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// A non-empty id list turns the partial mode on and the all and private modes off;
				// an empty list only turns the partial mode off. The picker's dates replace the
				// current ones in both cases.
				doctorids = data.getStringExtra("userid");
				if (!TextUtils.isEmpty(doctorids)) {
					switch_btn_alldoctor
							.setBackgroundResource(R.drawable.switch_off);
					switch_btn_somedoctor
							.setBackgroundResource(R.drawable.switch_on);
					switch_btn_private
							.setBackgroundResource(R.drawable.switch_off);
					power[0] = 0;
					power[1] = 1;
					power[4] = 0;
				} else {
					switch_btn_somedoctor
							.setBackgroundResource(R.drawable.switch_off);
					power[1] = 0;
				}
				docStarttime = data.getStringExtra("starttime");
				docEndtime = data.getStringExtra("endtime");
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				// Same handling for the some-friends picker.
				friendids = data.getStringExtra("userid");
				if (!TextUtils.isEmpty(friendids)) {
					switch_btn_allfriend
							.setBackgroundResource(R.drawable.switch_off);
					switch_btn_somefriend
							.setBackgroundResource(R.drawable.switch_on);
					switch_btn_private
							.setBackgroundResource(R.drawable.switch_off);
					power[2] = 0;
					power[3] = 1;
					power[4] = 0;
				} else {
					switch_btn_somefriend
							.setBackgroundResource(R.drawable.switch_off);
					power[3] = 0;
				}
				friendStarttime = data.getStringExtra("starttime");
				friendEndtime = data.getStringExtra("endtime");
			}
			break;

		case 3:
			// A confirmed date range turns all doctors on and some doctors and private off, then
			// stores the chosen dates.
			if (resultCode == RESULT_OK) {
				switch_btn_alldoctor
						.setBackgroundResource(R.drawable.switch_on);
				switch_btn_somedoctor
						.setBackgroundResource(R.drawable.switch_off);
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[0] = 1;
				power[1] = 0;
				power[4] = 0;
				docStarttime = data.getStringExtra("starttime");
				docEndtime = data.getStringExtra("endtime");
			}
			break;

		case 4:
			// Same for all friends.
			if (resultCode == RESULT_OK) {
				switch_btn_allfriend
						.setBackgroundResource(R.drawable.switch_on);
				switch_btn_somefriend
						.setBackgroundResource(R.drawable.switch_off);
				switch_btn_private.setBackgroundResource(R.drawable.switch_off);
				power[2] = 1;
				power[3] = 0;
				power[4] = 0;
				friendStarttime = data.getStringExtra("starttime");
				friendEndtime = data.getStringExtra("endtime");
			}
			break;

		default:
			break;
		}
	}

	private void findToken(final int optType, final String objid) {
		// optType becomes the message code for mHandler (0 load, 1 save), and objid travels with
		// the token in the message data. Posting to mHandler runs getList or emPowerSet on the
		// thread that created the handler, here the activity's main thread.
		progress.show(getString(R.string.comm_loading));
		AsyncAccount.findToken((new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo t) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("objid", objid);
				message.getData().putString("token", t.getToken());
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				progress.dismiss();
			}

			@Override
			public void onError(int errorCode, String msg) {
				progress.dismiss();
			}
		}));
	}

	/**
	 * 操作记录 id表示用户id或者项目id
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what selects the step queued by findToken; the data bundle carries the token and,
			// for a load, the target id.
			switch (msg.what) {
			case 0:
				getList(msg.getData().getString("objid"), msg.getData()
						.getString("token"));
				break;
			case 1:
				emPowerSet(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		}
	};
}
