/*
 * Builds the "me" profile screen: it shows the user's name, code and avatar, shows or hides
 * sections by account type and login state, and routes taps on each row to another screen. On each
 * resume bindData reads the current account from the local database and calls findToken with one
 * operation code per section it needs. findToken fetches a token asynchronously, then posts a
 * Message whose what is that code to handler. handler dispatches codes 3, 4, 6 to 10 and 12 to
 * request methods. The favorite, topic and corpus callbacks store their list in a field and post
 * code 1, 2 or 5, whose branch renders the first list item. The account field is written by
 * bindData and read by the request parameters and by onClick when it calls logIn.
 */
package com.seldeto.medicalcare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.All_ListViewActivity;
import com.seldeto.medicalcare.activity.FlvMyListActivity;
import com.seldeto.medicalcare.activity.MeWorkLogTreatmentActivity;
import com.seldeto.medicalcare.activity.Me_AppSetActivity;
import com.seldeto.medicalcare.activity.Me_AppointmentStatusActivity;
import com.seldeto.medicalcare.activity.Me_CollectListViewActivity;
import com.seldeto.medicalcare.activity.Me_JingJiRenSetActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.Me_MyCorpusActivity;
import com.seldeto.medicalcare.activity.Me_MyDoctorActivity;
import com.seldeto.medicalcare.activity.Me_MyPurseActivity;
import com.seldeto.medicalcare.activity.Me_My_NetHealthInquiryActivity;
import com.seldeto.medicalcare.activity.Me_MytopicListViewActivity;
import com.seldeto.medicalcare.activity.Me_NetHealthInquiryActivity;
import com.seldeto.medicalcare.activity.Me_details;
import com.seldeto.medicalcare.activity.Me_details_doctorIdentificationActivity;
import com.seldeto.medicalcare.activity.WebContextActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncDoctor;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.DocNetscheduleCustom;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicFile;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.qrcode.Me_QrcodeImgActivity;
import com.seldeto.medicalcare.widget.MainTopBar;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class MeFra extends BaseFragment implements View.OnClickListener {

	/**
	 * details_item is the account row and rel_myMoney the purse row; both get this fragment as
	 * click listener in onCreateView.
	 */
	private RelativeLayout details_item, rel_myMoney;
	private RelativeLayout corpusItem, topicItem, collectItem;
	/**
	 * Entry rows for favorites, topics, corpus and videos; the first three and me_mycollect_vidoe
	 * open list screens keyed by the current user id.
	 */
	private LinearLayout myCollectItem,
			myTopicItem, mycorpusItem, me_mycollect_vidoe_look,
			me_mycollect_vidoe;
	/**
	 * 病历
	 */
	private LinearLayout llWorkLog;
	/**
	 * 关联账号
	 */
	private LinearLayout relevance_item, ll_bigitem_bottom;
	/**
	 * 我已有工作室
	 */
	private RelativeLayout rl_me_workroom;
	/**
	 * 我要合作
	 */
	private RelativeLayout rl_me_hezuo;
	/**
	 * 设置
	 */
	private RelativeLayout btn_set;
	/**
	 * Filled by bindData: htkid shows the account code, jobid the practice number (doctors only),
	 * truename the real name, nickname the nickname (non-doctors only).
	 */
	private TextView htkid, jobid, truename, nickname;
	// 头像图标
	private MyRoundImageView headicon;
	/**
	 * iv_new is visible only while HtkHelper.getAppVersionIsNews() returns false;
	 * me_details_identification's background reflects the doctor's certification status.
	 */
	private ImageView iv_qr, topicImg, corpusImg, iv_new, collectImg,
			me_details_identification, iv_video_image, iv_identification_icon;
	/**
	 * Four appointment-status rows; each one opens Me_AppointmentStatusActivity with a "type"
	 * extra of 0, 1, 2 or 3.
	 */
	private RelativeLayout ll_me_worklog_untreated,
			ll_me_worklog_treateded, ll_me_worklog_treateding, ll_me_worklog_treated_gone;
	MainTopBar mBar;
	private RelativeLayout rl_imageview;

	/**
	 * Preview texts for the topic, corpus and favorite cards; the handler trims them with
	 * CommonUtils.SubStr.
	 */
	private TextView topicText, corpusText, collectText, me_line,
			tv_identification_viewtext;
	private TextView txt_consult_title_tip;
	private TextView txt_handled_appointment;
	private RelativeLayout ll_me_consult, ll_me_bill;
	private RelativeLayout txt_hospital_outpatient;
	/**
	 * txt_unhandledAppointCount, txt_handlingAppointCount, txt_outOfDateAppointCount and
	 * txt_handled_appointment are set by findDocAppointCountByDoctorId: capped at "99+", and a
	 * count of 0 shows the comm_without string.
	 */
	private TextView txt_outOfDateAppointCount;

	/**
	 * Each list is replaced whole by its request callback, not appended to. The handler reads only
	 * index 0, and each request asks for page 1 with one row.
	 */
	private List<ResUserfavoriteCustom> collectList = new ArrayList<ResUserfavoriteCustom>();
	private List<TopicCustom> topicList = new ArrayList<TopicCustom>();
	private List<ResUserarticleCustom> corpusList = new ArrayList<ResUserarticleCustom>();
	private TextView txt_handlingAppointCount;
	private TextView txt_unhandledAppointCount;

	/**
	 * Set in bindData's logged-in branch from DBManager. It stays null until the first logged-in
	 * bind, and onClick passes it to logIn as it stands.
	 */
	private Account account;
	private TextView txt_net_health_inquiry_tip, txt_net_health_inquiry;

	/**
	 * Both fields are set when the fragment is created. The local lookup in bindData formats the
	 * current date on each call rather than this field. format yields
	 * text such as yyyy-MM-dd, with no time part.
	 */
	Date date = new Date();
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	private RelativeLayout rl_my_appointment, rl_net_health_inquiry;

	/** 运动 */
	private RelativeLayout rl_me_sport;

	/**
	 * 就诊中
	 */
	private RelativeLayout rl_me_workLog_treatment;

	/**
	 * Handled-appointment count from the last doctor-count response, sent to Me_MyPurseActivity as
	 * "count". It stays 0 until a response arrives, and it is not updated when the count is above
	 * 99.
	 */
	private int handler_count;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment,
	 * normally the main thread, so the view updates in handleMessage run there even when posted
	 * from network callbacks.
	 */
	private Handler handler = new Handler() {
		// Message codes: 1, 2 and 5 render the favorite, topic and corpus previews from the list
		// fields. 3, 4, 6, 7, 8, 9, 10 and 12 start a request, using the "token" string from the
		// message data. 11 restarts findToken with an int "optType" from the data.
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {

				// An empty list hides the whole card. Otherwise the first favorite shows either
				// its image or its title text, never both.
				if (collectList.size() != 0) {
					collectItem.setVisibility(View.VISIBLE);
					// A null or empty title leaves whatever text collectText already had.
					if (collectList.get(0).getTitle() != null
							&& !collectList.get(0).getTitle().equals("")) {
						collectText.setText(CommonUtils.SubStr(collectList.get(0)
								.getTitle(), 10, 0, 10, "..."));
					}

					if (collectList.get(0).getImgurls() != null
							&& !collectList.get(0).getImgurls().equals("")) {
						collectImg.setVisibility(View.VISIBLE);
						// Image URLs are semicolon-joined; for "a.jpg;b.jpg" only "a.jpg" is
						// loaded.
						String str[] = collectList.get(0).getImgurls()
								.split(";");
						ImageLoader.getInstance().displayImage(
								str[0],
								collectImg);
						collectText.setVisibility(View.GONE);
					} else {
						collectImg.setVisibility(View.GONE);
						collectText.setVisibility(View.VISIBLE);
					}

				} else {
					collectItem.setVisibility(View.GONE);
				}

			}
			if (msg.what == 2) {
				// Topic card: the first attached file decides the layout. A URL containing ".mp4"
				// shows the video icon instead of the image. Any other URL is loaded into topicImg
				// and hides the text.
				if (topicList.size() != 0) {
					topicItem.setVisibility(View.VISIBLE);
					if (topicList.get(0).getContext() != null
							&& !topicList.get(0).getContext().equals("")) {
						topicText.setVisibility(View.VISIBLE);
						topicText.setText(CommonUtils.SubStr(topicList.get(0)
								.getContext(), 10, 0, 10, "..."));
					}
					if (topicList.get(0).getTopicFileList() != null
							&& topicList.get(0).getTopicFileList().size() != 0) {
						rl_imageview.setVisibility(View.VISIBLE);
						// indexOf matches anywhere in the URL, so "clip.mp4?x=1" also counts as
						// video.
						if (topicList.get(0).getTopicFileList().get(0).getUrl()
								.indexOf(".mp4") >= 0) {
							// For a video topic that has text, the whole media box is hidden and
							// only the text shows; without text, the box stays visible with just
							// the video icon.
							if ((topicList.get(0).getContext() != null)
									&& (!topicList.get(0).getContext()
											.equals(""))) {
								rl_imageview.setVisibility(View.GONE);
								topicText.setVisibility(View.VISIBLE);
							}
							topicImg.setVisibility(View.GONE);
							iv_video_image.setVisibility(View.VISIBLE);
						} else {
							iv_video_image.setVisibility(View.GONE);
							topicImg.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(
									topicList.get(0).getTopicFileList().get(0)
											.getUrl(),
									topicImg);
							topicText.setVisibility(View.GONE);
						}

					} else {
						rl_imageview.setVisibility(View.GONE);
					}

				} else {
					topicItem.setVisibility(View.GONE);
				}

			}
			if (msg.what == 3) {
				// The card is hidden before the request so an old preview does not stay on screen;
				// code 1 shows it again once the list arrives.
				collectItem.setVisibility(View.GONE);
				findUserFavoriteByUserId(msg.getData().getString("token"));
			}
			if (msg.what == 4) {
				// Same pattern as code 3: hide now, render on code 2.
				topicItem.setVisibility(View.GONE);
				findTopicListByMyAndFreindid(msg.getData().getString("token"));
			}
			if (msg.what == 5) {
				// Corpus previews never show an image, only the first article's title.
				corpusImg.setVisibility(View.GONE);
				if (corpusList.size() != 0) {
					corpusItem.setVisibility(View.VISIBLE);
					// An empty or null title leaves the previous corpusText content.
					if (!TextUtils.isEmpty(corpusList.get(0).getTitle())) {
						corpusText.setText(CommonUtils.SubStr(corpusList.get(0)
								.getTitle(), 10, 0, 10, "..."));
					}

				} else {
					corpusItem.setVisibility(View.GONE);
				}

			}
			if (msg.what == 6) {
				getCorpus(msg.getData().getString("token"));
			}
			if (msg.what == 7) {
				// 获取认证信息
				getDocSqc(msg.getData().getString("token"));
			}
			if (msg.what == 8) {
				findPatientCurrentAppointList(msg.getData().getString("token"));
			}
			if (msg.what == 9) {
				findPeoplesumAndAppointsumOfDates(msg.getData().getString(
						"token"));
			}
			if (msg.what == 10) {
				findDocAppointCountByDoctorId(msg.getData().getString("token"));
			}
			if (msg.what == 11) {
				// The op code comes from an int extra rather than a token, so this branch only
				// re-enters findToken.
				findToken(msg.getData().getInt("optType"));
			}
			// 获取我有的医师列表
			if (msg.what == 12) {
				getDoctorList(msg.getData().getString("token"));
			}
		};
	};

	/**
	 * Loads the newest favorite (page 1, one row). usertype is 0 for account type 0 and 1 for any
	 * other type, so account must already be set, which bindData ensures before posting code 3.
	 * Errors are only logged, leaving the card hidden.
	 */
	private void findUserFavoriteByUserId(final String token) {
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("page", 1);
		params.put("rows", 1);
		params.put("operatetype", 0);
		params.put("usertype", account.getType() == 0 ? 0 : 1);
		params.put("token", token);

		new GetDataFromServer().getList(params, UrlManager.FIND_USERFAVORITEBYUSERID, new ObjectCallBack<ResUserfavoriteCustom>() {

			@Override
			public void onError(int code, String msg) {
				Log.d("获取收藏列表错误信息：", msg);
			}

			@Override
			public void onSuccess(List<ResUserfavoriteCustom> lst) {
				// The list is stored on the fragment, and rendering is deferred to code 1 on the
				// handler instead of touching views here.
				collectList = lst;
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResUserfavoriteCustom t) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	/**
	 * Loads the newest topic for the current user, one row of page 1; operatetype goes as the
	 * string "1". A successful list is rendered through code 2; errors are only logged.
	 */
	private void findTopicListByMyAndFreindid(final String token) {
		RequestParams params = new RequestParams();
		params.put("currentuserid", HtkHelper.getInstance()
				.getCurrentUsernID());
		params.put("page", 1);
		params.put("rows", 1);
		params.put("operatetype", "1");
		params.put("token", token);
		
		new GetDataFromServer().getList(params, UrlManager.FIND_TOPICLIST_BY_MY_AND_FREINDID, new ObjectCallBack<TopicCustom>() {

			@Override
			public void onError(int code, String msg) {
				Log.d("获取自己的Topic列表错误信息：", msg);
			}

			@Override
			public void onSuccess(List<TopicCustom> lst) {
				topicList = lst;
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(TopicCustom t) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	/**
	 * Left empty: all view lookup and listener wiring happens in onCreateView.
	 */
	@Override
	protected void initView() {

	}

	@Override
	protected void setUpView() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_me, container, false);
		ll_bigitem_bottom = (LinearLayout) view
				.findViewById(R.id.ll_bigitem_bottom);
		me_line = (TextView) view.findViewById(R.id.me_line);
		btn_set = (RelativeLayout) view.findViewById(R.id.me_set);
		btn_set.setOnClickListener(this);
		htkid = (TextView) view.findViewById(R.id.me_htkid);
		jobid = (TextView) view.findViewById(R.id.me_jobid);
		me_details_identification = (ImageView) view
				.findViewById(R.id.me_details_identification);
		me_details_identification.setOnClickListener(this);

		headicon = (MyRoundImageView) view.findViewById(R.id.fra_me_img_icon);
		headicon.setOnClickListener(this);

		myCollectItem = (LinearLayout) view.findViewById(R.id.me_mycollect_item);
		me_mycollect_vidoe = (LinearLayout) view
				.findViewById(R.id.me_mycollect_vidoe);

		myTopicItem = (LinearLayout) view.findViewById(R.id.me_mytopic_item);
		mycorpusItem = (LinearLayout) view.findViewById(R.id.me_mycorpus_item);

		nickname = (TextView) view.findViewById(R.id.me_nickname);
		truename = (TextView) view.findViewById(R.id.me_truename);

		iv_qr = (ImageView) view.findViewById(R.id.me_qr);

		rel_myMoney = (RelativeLayout) view.findViewById(R.id.rel_myMoney);
		rel_myMoney.setOnClickListener(this);

		llWorkLog = (LinearLayout) view.findViewById(R.id.me_worklog);

		relevance_item = (LinearLayout) view
				.findViewById(R.id.me_health_relevance);
		rl_me_workroom = (RelativeLayout) view
				.findViewById(R.id.rl_me_workroom);
		rl_me_workroom.setOnClickListener(this);
		rl_me_hezuo = (RelativeLayout) view.findViewById(R.id.rl_me_hezuo);
		rl_me_hezuo.setOnClickListener(this);
		rl_my_appointment = (RelativeLayout) view
				.findViewById(R.id.rl_my_appointment);
		rl_net_health_inquiry = (RelativeLayout) view
				.findViewById(R.id.rl_net_health_inquiry);
		txt_unhandledAppointCount = (TextView) view
				.findViewById(R.id.txt_unhandledAppointCount);
		txt_handlingAppointCount = (TextView) view
				.findViewById(R.id.txt_handlingAppointCount);
		txt_outOfDateAppointCount = (TextView) view
				.findViewById(R.id.txt_outOfDateAppointCount);
		txt_handled_appointment = (TextView) view
				.findViewById(R.id.txt_handled_appointment);
		txt_net_health_inquiry_tip = (TextView) view
				.findViewById(R.id.txt_net_health_inquiry_tip);
		txt_net_health_inquiry = (TextView) view
				.findViewById(R.id.txt_net_health_inquiry);
		txt_hospital_outpatient = (RelativeLayout) view
				.findViewById(R.id.txt_hospital_outpatient);
		ll_me_consult = (RelativeLayout) view.findViewById(R.id.ll_me_consult);
		ll_me_bill = (RelativeLayout) view.findViewById(R.id.ll_me_bill);
		txt_consult_title_tip = (TextView) view
				.findViewById(R.id.txt_consult_title_tip);

		details_item = (RelativeLayout) view
				.findViewById(R.id.fra_me_item_account);
		details_item.setOnClickListener(this);

		// 电子名片
		rl_imageview = (RelativeLayout) view.findViewById(R.id.rl_imageview);
		iv_video_image = (ImageView) view.findViewById(R.id.iv_video_image);

		topicItem = (RelativeLayout) view.findViewById(R.id.me_topic_item);
		topicImg = (ImageView) view.findViewById(R.id.me_topic_img);
		topicText = (TextView) view.findViewById(R.id.me_topic_context);
		collectItem = (RelativeLayout) view.findViewById(R.id.me_collect_item);
		collectImg = (ImageView) view.findViewById(R.id.me_collect_img);
		collectText = (TextView) view.findViewById(R.id.me_collect_context);
		corpusItem = (RelativeLayout) view.findViewById(R.id.me_corpus_item);
		corpusImg = (ImageView) view.findViewById(R.id.me_corpus_img);
		corpusText = (TextView) view.findViewById(R.id.me_corpus_context);
		
		rl_me_workLog_treatment = (RelativeLayout) view
				.findViewById(R.id.rl_me_workLog_treatment);
		rl_me_workLog_treatment.setOnClickListener(this);
		ll_me_worklog_untreated = (RelativeLayout) view
				.findViewById(R.id.ll_me_worklog_untreated);
		ll_me_worklog_untreated.setOnClickListener(this);
		ll_me_worklog_treateding = (RelativeLayout) view
				.findViewById(R.id.ll_me_worklog_treateding);
		ll_me_worklog_treateding.setOnClickListener(this);
		ll_me_worklog_treateded = (RelativeLayout) view
				.findViewById(R.id.ll_me_worklog_treateded);
		ll_me_worklog_treateded.setOnClickListener(this);
		ll_me_worklog_treated_gone = (RelativeLayout) view
				.findViewById(R.id.ll_me_worklog_treated_gone);
		ll_me_worklog_treated_gone.setOnClickListener(this);
		me_mycollect_vidoe_look = (LinearLayout) view
				.findViewById(R.id.me_mycollect_vidoe_look);
		me_mycollect_vidoe_look.setOnClickListener(this);
		
		myCollectItem.setOnClickListener(this);
		myTopicItem.setOnClickListener(this);
		mycorpusItem.setOnClickListener(this);
		me_mycollect_vidoe.setOnClickListener(this);

		iv_qr.setOnClickListener(this);

		rl_my_appointment.setOnClickListener(this);
		rl_net_health_inquiry.setOnClickListener(this);
		txt_net_health_inquiry.setOnClickListener(this);
		txt_hospital_outpatient.setOnClickListener(this);
		ll_me_consult.setOnClickListener(this);
		ll_me_bill.setOnClickListener(this);
		txt_consult_title_tip.setOnClickListener(this);
		rl_me_sport = (RelativeLayout) view.findViewById(R.id.rl_me_sport);
		rl_me_sport.setOnClickListener(this);
		iv_new = (ImageView) view.findViewById(R.id.iv_new);
		iv_identification_icon = (ImageView) view
				.findViewById(R.id.iv_identification_icon);
		tv_identification_viewtext = (TextView) view
				.findViewById(R.id.tv_identification_viewtext);
		
		return view;
	}

	@Override
	public void onResume() {
		// Rebinding on every resume refreshes the page after the user comes back from login,
		// details or settings screens.
		super.onResume();
		bindData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fra_me_img_icon:
			if (HtkHelper.getInstance().isLoggedIn()) {
				startActivity(new Intent(getActivity(), Me_details.class));
			} else {
				logIn(account);
			}
			break;
		case R.id.fra_me_item_account:
			if (HtkHelper.getInstance().isLoggedIn()) {
				startActivity(new Intent(getActivity(), Me_details.class));
			} else {
				logIn(account);
			}
			break;
		case R.id.rl_me_workLog_treatment:// 就诊中的点击事件
			if (HtkHelper.getInstance().isLoggedIn()) {
				// This row posts directly with AsyncHttpClient rather than through findToken, with
				// no token parameter: doctor id, page 1, 15 rows, type 1, status 0.
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
				params.put("page", "1");
				params.put("rows", "15");
				params.put("type", "1");
				params.put("status", "0");
				client.post(UrlManager.BASE_HTTP
						+ "findDocPracticeplaceCustomListByDocid.action",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String response;
								try {
									// The raw UTF-8 body is handed to MeWorkLogTreatmentActivity
									// as the "response" extra; the activity, not this fragment,
									// parses it. UTF-8 is a charset every Java platform must
									// support.
									response = new String(responseBody, "utf-8");
									Intent intent = new Intent();
									intent.putExtra("response", response);
									intent.setClass(getActivity(),
											MeWorkLogTreatmentActivity.class);
									startActivity(intent);

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// A failed request only shows a toast; no screen is opened.
								Toast.makeText(getContext(), "获取医院列表失败", Toast.LENGTH_LONG)
										.show();
							}
						});
			} else {
				logIn(account);
			}
			break;
		case R.id.me_details_identification:// 认证信息

			// Opens the certification screen without a login check; the badge is only visible to
			// logged-in doctors.
			startActivity(new Intent(getActivity(),
					Me_details_doctorIdentificationActivity.class));
			break;
		case R.id.me_mycollect_item:
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent2 = new Intent();
				intent2.putExtra("userId", HtkHelper.getInstance()
						.getCurrentUsernID());
				// "from" is fixed at 1 for this entry point.
				intent2.putExtra("from", 1);
				intent2.setClass(getActivity(), Me_CollectListViewActivity.class);
				startActivity(intent2);
			} else {
				logIn(account);
			}
			break;
		case R.id.me_mycollect_vidoe:
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent video = new Intent(getActivity(),
						FlvMyListActivity.class);
				startActivity(video);
			} else {
				logIn(account);
			}
			break;
		case R.id.me_mycollect_vidoe_look:
			// Only reacts when logged out, by calling logIn.
			if (!HtkHelper.getInstance().isLoggedIn()) {
				logIn(account);
			}
			break;
		case R.id.me_mytopic_item:
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent1 = new Intent();
				intent1.putExtra("userId", HtkHelper.getInstance()
						.getCurrentUsernID());
				intent1.setClass(getActivity(), Me_MytopicListViewActivity.class);
				startActivity(intent1);
			} else {
				logIn(account);
			}
			break;
		case R.id.me_mycorpus_item:
			if (HtkHelper.getInstance().isLoggedIn()) {
				startActivity(new Intent(getActivity(), Me_MyCorpusActivity.class)
						.putExtra("getfrom", 0).putExtra("id",
								HtkHelper.getInstance().getCurrentUsernID()));
			} else {
				logIn(account);
			}
			break;
		case R.id.me_qr:
			// Unlike the other rows, a logged-out tap here shows a toast and starts
			// Me_LogInActivity directly instead of calling logIn.
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent = new Intent();
				// The QR screen receives the current user id under the key "string".
				intent.putExtra("string", HtkHelper.getInstance()
						.getCurrentUsernID());
				intent.setClass(getActivity(), Me_QrcodeImgActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.show(getActivity(), getString(R.string.no_loadin));
				startActivity(new Intent(getActivity(), Me_LogInActivity.class));
			}
			break;
		case R.id.me_set:
			// Settings, purse, partner and the four status rows open without any login check.
			startActivity(new Intent(getActivity(), Me_AppSetActivity.class));
			break;
		case R.id.rel_myMoney:
			// handler_count is 0 until a doctor-count response has been stored.
			startActivity(new Intent(getActivity(), Me_MyPurseActivity.class)
					.putExtra("count", handler_count));
			break;

		case R.id.rl_me_workroom:// 我的工作室
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent = new Intent(getActivity(),
						Me_MyDoctorActivity.class);
				startActivity(intent);
			} else {
				logIn(account);
			}
			break;
		// Three different views share this case and all open Me_NetHealthInquiryActivity.
		case R.id.rl_my_appointment:// 门诊预约
		case R.id.rl_net_health_inquiry:// 网上问诊
		case R.id.txt_net_health_inquiry:// 在线问诊
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent = new Intent(getActivity(),
						Me_NetHealthInquiryActivity.class);
				startActivity(intent);
			} else {
				logIn(account);
			}
			break;
		case R.id.txt_hospital_outpatient:// 门诊预约
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent = new Intent(getActivity(),
						All_ListViewActivity.class).putExtra("type", 1);
				startActivity(intent);
			} else {
				logIn(account);
			}
			break;
		case R.id.ll_me_bill:// 账单
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent = new Intent(getActivity(),
						WebContextActivity.class);
				// The bill page is a web page whose URL carries the user id as a "userid" query
				// parameter.
				intent.putExtra("url", UrlManager.FIND_MY_ORDERLIST
						+ "?userid="
						+ HtkHelper.getInstance().getCurrentUsernID());
				startActivity(intent);
			} else {
				logIn(account);
			}
			break;
		case R.id.ll_me_consult:// 网上问诊
		case R.id.txt_consult_title_tip:
			if (HtkHelper.getInstance().isLoggedIn()) {
				Intent intent = new Intent(getActivity(),
						Me_My_NetHealthInquiryActivity.class);
				startActivity(intent);
			} else {
				logIn(account);
			}
			break;
		case R.id.rl_me_hezuo:
			// 经纪人设置
			startActivity(new Intent(getActivity(),
					Me_JingJiRenSetActivity.class));
			break;
		case R.id.ll_me_worklog_untreated:// 待接诊
			// Status tabs map to type 0 pending, 1 accepted, 2 in treatment, 3 finished, following
			// the case comments.
			startActivity(new Intent(getActivity(),
					Me_AppointmentStatusActivity.class).putExtra("type", 0));
			break;
		case R.id.ll_me_worklog_treateded:// 已接诊
			startActivity(new Intent(getActivity(),
					Me_AppointmentStatusActivity.class).putExtra("type", 1));
			break;
		case R.id.ll_me_worklog_treateding:// 就诊中
			startActivity(new Intent(getActivity(),
					Me_AppointmentStatusActivity.class).putExtra("type", 2));
			break;
		case R.id.ll_me_worklog_treated_gone:// 已就诊
			startActivity(new Intent(getActivity(),
					Me_AppointmentStatusActivity.class).putExtra("type", 3));
			break;
			
		case R.id.rl_me_sport:// 我的运动

			if (!HtkHelper.getInstance().isLoggedIn()) {
				logIn(account);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result rebinds; any other result code leaves the page as it is until
		// the next onResume.
		if (resultCode == Activity.RESULT_OK) {
			bindData();
		}
	}

	/**
	 * Fetches the doctor's certification record and maps ispass 0 to 3 to a badge drawable. The
	 * same digit is saved as a string via setCurrentUserIds, and bindData reads it later: "1" and
	 * "2" are shown from that cache without a request, "3" or an empty value fetches again through
	 * code 7, and any other value shows the uncertified badge. An ispass outside 0 to 3 only makes
	 * the badge visible.
	 */
	private void getDocSqc(final String token) {
		RequestParams params = new RequestParams();
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_DOCSQCCUSTOM_BY_DOCTORID, new ObjectCallBack<DocSqcCustom>() {

			@Override
			public void onSuccess(DocSqcCustom t) {
				me_details_identification.setVisibility(View.VISIBLE);
				switch (t.getIspass()) {
				case 0:
					me_details_identification.setBackgroundResource(R.drawable.weirenzheng);
					HtkHelper.getInstance().setCurrentUserIds("0");
					break;
				case 1:
					me_details_identification.setBackgroundResource(R.drawable.renzheng);
					HtkHelper.getInstance().setCurrentUserIds("1");
					break;
				case 2:// 未过
					HtkHelper.getInstance().setCurrentUserIds("2");
					me_details_identification.setBackgroundResource(R.drawable.weiguo);
					break;
				case 3:
					me_details_identification.setBackgroundResource(R.drawable.daishenhe);
					HtkHelper.getInstance().setCurrentUserIds("3");
					break;
				}
			}

			@Override
			public void onError(int code, String msg) {
				Log.d("查询认证信息错误信息：", msg);
			}

			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：", msg);
				// 未认证刷新
				me_details_identification.setBackgroundResource(R.drawable.weirenzheng);
				HtkHelper.getInstance().setCurrentUserIds("0");
			}

			@Override
			public void onSuccess(List<DocSqcCustom> lst) {
				
			}
		});
	}

	private void bindData() {

		boolean isNews = HtkHelper.getInstance().getAppVersionIsNews();

		// The "new" marker shows only when getAppVersionIsNews() is false.
		iv_new.setVisibility(isNews ? View.GONE : View.VISIBLE);
		if (!HtkHelper.getInstance().isLoggedIn()) {

			// The logged-out branch resets every personal field, so a logout followed by a resume
			// clears the previous user's data from view.
			truename.setText(R.string.comm_not_login);
			ll_me_consult.setVisibility(View.VISIBLE);
			ll_me_bill.setVisibility(View.VISIBLE);
			llWorkLog.setVisibility(View.GONE);
			topicItem.setVisibility(View.GONE);
			collectItem.setVisibility(View.GONE);
			corpusItem.setVisibility(View.GONE);
			me_details_identification.setVisibility(View.GONE);
			htkid.setVisibility(View.GONE);
			jobid.setVisibility(View.GONE);
			nickname.setVisibility(View.GONE);
			headicon.setImageResource(R.drawable.dazong);
			txt_consult_title_tip.setVisibility(View.GONE);

			relevance_item.setVisibility(View.GONE);

			rl_me_workroom.setVisibility(View.GONE);
			me_line.setVisibility(View.VISIBLE);
		} else {
			// When no stored account matches the current user id, the method returns here, before
			// any token request is made.
			account = DBManager.getInstance().getAccountById(
					HtkHelper.getInstance().getCurrentUsernID());
			if (account == null) {// 数据的获取在其他界面有问题可能会空
				logIn(account);
				return;
			}
			if (account != null) {
				// Avatar: the remote shrink avatar when one is set; otherwise a default drawable
				// for type 0, 1 or 2. Any other type keeps the current image.
				if (!TextUtils.isEmpty(account.getShrinkavatar())) {
					loadIcon();
				} else {
					if (account.getType() == 0)
						headicon.setImageResource(R.drawable.dazong);
					else if (account.getType() == 1)
						headicon.setImageResource(R.drawable.doctor);
					else if (account.getType() == 2)
						headicon.setImageResource(R.drawable.jingjiren);
				}
			} else {
				logIn(account);
				return;
			}
			// 收藏，电子名片，文章
			findToken(3);
			findToken(4);
			findToken(6);
			
			// An empty truename shows the name label followed by the "not set" text.
			if (account != null && !account.getTruename().equals("")) {
				truename.setText(account.getTruename());
			} else {
				truename.setText(getString(R.string.me_name) + ":"
						+ getString(R.string.fra_me_job_noset));
			}
			// htkid is visible in both branches; only the text differs.
			if (account.getCode() != null && !account.getCode().equals("")) {
				htkid.setText(getString(R.string.far_me_code)
						+ ": " + account.getCode());
				htkid.setVisibility(View.VISIBLE);

			} else {
				htkid.setVisibility(View.VISIBLE);
				htkid.setText(getString(R.string.far_me_code)
						+ ": " + getString(R.string.fra_me_job_noset));
			}

			if (account.getType() == 1) {// 登陆用户是医生
				// Doctor layout: corpus, work log, certification badge, job id and video rows are
				// shown; the consult and bill rows and the nickname are hidden.
				me_line.setVisibility(View.VISIBLE);
				mycorpusItem.setVisibility(View.VISIBLE);
				ll_me_consult.setVisibility(View.GONE);
				ll_me_bill.setVisibility(View.GONE);
				llWorkLog.setVisibility(View.VISIBLE);
				relevance_item.setVisibility(View.GONE);
				me_details_identification.setVisibility(View.VISIBLE);
				nickname.setVisibility(View.GONE);
				jobid.setVisibility(View.VISIBLE);
				me_mycollect_vidoe.setVisibility(View.VISIBLE);
				ll_bigitem_bottom.setVisibility(View.VISIBLE);
				// The practice number is cut to 7 characters plus "...": "123456789" becomes
				// "1234567...", while "1234567" is shown unchanged.
				jobid.setText(getString(R.string.fra_me_job_jbid)
						+ ":"
						+ (TextUtils.isEmpty(account.getPracticenum()) ? getString(R.string.fra_me_job_noset)
								: (account.getPracticenum().length() > 7 ? account
										.getPracticenum().substring(0, 7)
										+ "..." : account.getPracticenum())));
				// Uses the status cached by getDocSqc to avoid a request. Only "3" (pending) or no
				// cached value go back to the server through code 7.
				if (!TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUserIds())) {
					if (HtkHelper.getInstance().getCurrentUserIds().equals("1")) {
						me_details_identification
								.setBackgroundResource(R.drawable.renzheng);
					} else if (HtkHelper.getInstance().getCurrentUserIds()
							.equals("3")) {
						findToken(7);
					} else if (HtkHelper.getInstance().getCurrentUserIds()
							.equals("2")) {
						me_details_identification
								.setBackgroundResource(R.drawable.weiguo);
					} else {
						me_details_identification
								.setBackgroundResource(R.drawable.weirenzheng);
					}
				} else {
					findToken(7);
				}
			} else if (account.getType() == 0) {// 病人
				// Patient layout: consult and bill rows and the nickname show; doctor-only rows
				// and the bottom block are hidden.
				me_line.setVisibility(View.VISIBLE);
				mycorpusItem.setVisibility(View.GONE);
				ll_me_consult.setVisibility(View.VISIBLE);
				ll_me_bill.setVisibility(View.VISIBLE);
				llWorkLog.setVisibility(View.GONE);
				relevance_item.setVisibility(View.GONE);
				me_details_identification.setVisibility(View.GONE);
				nickname.setVisibility(View.VISIBLE);
				nickname.setText(account == null ? ""
						: getString(R.string.fra_me_nick)
						+ ": " + account.getNickname());
				jobid.setVisibility(View.GONE);
				me_mycollect_vidoe.setVisibility(View.GONE);
				ll_bigitem_bottom.setVisibility(View.GONE);
			} else {// 经纪人
				// Any type other than 0 or 1: nickname, related-account row, workroom and video
				// rows show. The doctor title is reset without a count until getDoctorList (code
				// 12) fills it.
				me_line.setVisibility(View.GONE);
				mycorpusItem.setVisibility(View.VISIBLE);
				nickname.setVisibility(View.VISIBLE);
				nickname.setText(account == null ? ""
						: getString(R.string.fra_me_nick)
						+ ": " + account.getNickname());
				ll_me_consult.setVisibility(View.GONE);
				ll_me_bill.setVisibility(View.GONE);
				llWorkLog.setVisibility(View.GONE);
				relevance_item.setVisibility(View.VISIBLE);
				me_details_identification.setVisibility(View.GONE);
				jobid.setVisibility(View.GONE);
				rl_me_workroom.setVisibility(View.VISIBLE);
				me_mycollect_vidoe.setVisibility(View.VISIBLE);
				ll_bigitem_bottom.setVisibility(View.VISIBLE);
				iv_identification_icon.setVisibility(View.GONE);
				tv_identification_viewtext
						.setText(getString(R.string.fra_me_doctor_title));
				findToken(12);
			}

			// These checks use HtkHelper's own role flags, not account.getType(). A doctor gets
			// two requests: code 10 for the appointment counts and code 9 for today's
			// online-consult tip.
			if (HtkHelper.getInstance().isDoctor()) {
				findToken(10);
				findToken(9);
			} else if (HtkHelper.getInstance().isPatient()) {
				
				// Patients first look for today's appointment pushes in the local database, using
				// the yyyy-MM-dd format field. Only when nothing is found locally is the server
				// asked, through code 8.
				List<DocAppointmentCustom> appointList = DBManager
						.getInstance().getPatientVisitPushList(
								format.format(new Date()), 0, 1);
				if (appointList != null && appointList.size() > 0) {
					txt_consult_title_tip.setVisibility(View.VISIBLE);
					// The tip shows how many distinct doctors the appointments involve, as
					// computed by getCurrentAppointment.
					String msg = appointList.size() > 0 ? String.format(
							getString(R.string.me_consult_appointment_msg),
							getCurrentAppointment(appointList))
							: getString(R.string.me_consult_msg);
					txt_consult_title_tip.setText(msg);
				} else { // 获取本地病人数据为空时
					findToken(8);
				}
			}
		}
	}

	private void findPatientCurrentAppointList(final String token) {
		// Asks for page 1 of the patient's current appointments, with no rows parameter. Any
		// success makes the tip visible. A non-empty list shows the distinct-doctor count; an
		// empty one shows the plain consult message. Errors are only logged.
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("page", 1);
		params.put("token", token);
		
		new GetDataFromServer().getList(params, UrlManager.FIND_PATIENT_CURRENTAPPOINT_LIST, new ObjectCallBack<DocAppointmentCustom>() {

			@Override
			public void onSuccess(List<DocAppointmentCustom> lst) {
				txt_consult_title_tip.setVisibility(View.VISIBLE);
				if (lst.size() != 0) {
					String msg = String.format(
							getString(R.string.me_consult_appointment_msg),
							getCurrentAppointment(lst));
					txt_consult_title_tip.setText(msg);
				} else {
					txt_consult_title_tip
							.setText(getString(R.string.me_consult_msg));
				}
			}

			@Override
			public void onError(int code, String msg) {
				Log.d("获 取当前患者预约列表错误信息：", msg);
			}

			@Override
			public void onSuccess(DocAppointmentCustom t) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	private void findPeoplesumAndAppointsumOfDates(final String token) {
		// Today's range is sent as "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59" for the current
		// doctor.
		RequestParams params = new RequestParams();
		params.put("startDate", DateUtils.dateFormat(new Date(), "yyyy-MM-dd")
				+ " 00:00:00");
		params.put("endDate", DateUtils.dateFormat(new Date(), "yyyy-MM-dd")
				+ " 23:59:59");
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		
		new GetDataFromServer().getList(params, UrlManager.FIND_PEOPLESUM_AND_APPOINTSUM_OFDATES, new ObjectCallBack<DocNetscheduleCustom>() {

			@Override
			public void onSuccess(List<DocNetscheduleCustom> lst) {
				// Only the first element's appointSum is used; a sum of 0 and an empty list both
				// format the tip with the comm_without string.
				String text = lst.size() > 0 ? String.format(
						getString(R.string.me_net_health_inquiry_tip),
						lst.get(0).getAppointSum() == 0 ? getString(R.string.comm_without)
								: lst.get(0).getAppointSum()) : String
						.format(getString(R.string.me_net_health_inquiry_tip),
								getString(R.string.comm_without));
				txt_net_health_inquiry_tip.setText(text);
			}

			@Override
			public void onError(int code, String msg) {
				
			}

			@Override
			public void onSuccess(DocNetscheduleCustom t) {
				
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	private void findDocAppointCountByDoctorId(final String token) {
		// Fetches the doctor's four appointment counts as a single record; errors are ignored and
		// the labels keep their previous text.
		RequestParams params = new RequestParams();
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		
		new GetDataFromServer().getSingle(params, UrlManager.FIND_DOCAPPOINTCOUNT_BY_DOCTORID, new ObjectCallBack<DocNetscheduleCustom>() {

			@Override
			public void onSuccess(DocNetscheduleCustom t) {
				// Each count is shown the same way: above 99 gives "99+" (150 → "99+"), 0 gives
				// comm_without, any other value its digits (7 → "7").
				if (t.getUnhandledAppointCount() > 99) {
					txt_unhandledAppointCount
							.setText("99+");
				} else {
					txt_unhandledAppointCount
							.setText(t.getUnhandledAppointCount() == 0 ? getString(R.string.comm_without)
									: String.valueOf(t
											.getUnhandledAppointCount()));
				}
				if (t.getHandlingAppointCount() > 99) {
					txt_handlingAppointCount.setText("99+");
				} else {
					txt_handlingAppointCount
							.setText(t.getHandlingAppointCount() == 0 ? getString(R.string.comm_without)
									: String.valueOf(t
											.getHandlingAppointCount()));
				}
				if (t.getOutOfDateAppointCount() > 99) {
					txt_outOfDateAppointCount
							.setText("99+");
				} else {
					txt_outOfDateAppointCount
							.setText(t.getOutOfDateAppointCount() == 0 ? getString(R.string.comm_without)
									: String.valueOf(t
											.getOutOfDateAppointCount()));
				}
				if (t.getHandledAppointCount() > 99) {
					txt_handled_appointment.setText("99+");
				} else {
					// handler_count is only updated in this branch, so at 100 or more the purse
					// screen still gets the previous value.
					handler_count = t.getHandledAppointCount();
					txt_handled_appointment
							.setText(t.getHandledAppointCount() == 0 ? getString(R.string.comm_without)
									: String.valueOf(t
											.getHandledAppointCount()));
				}
			}

			@Override
			public void onError(int code, String msg) {
				
			}

			@Override
			public void onSuccess(List<DocNetscheduleCustom> lst) {
				System.out.println("");
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	/** 统计预约中不同医生的数量 */
	private int getCurrentAppointment(List<DocAppointmentCustom> dataList) {
		// Counts distinct non-empty doctor ids, skipping empty ones: ids [A, A, "", B] give 2. The
		// size check and the contains check together add each id once.
		List<String> doctorIds = new ArrayList<String>();
		for (DocAppointmentCustom d : dataList) {
			if (TextUtils.isEmpty(d.getDoctorid())) {
				continue;
			}
			if (doctorIds.size() > 0) {
				if (!doctorIds.contains(d.getDoctorid())) {
					doctorIds.add(d.getDoctorid());
				}
			} else {
				doctorIds.add(d.getDoctorid());
			}
		}
		return doctorIds.size();
	}

	/** 获取我有的医师列表 */
	private void getDoctorList(final String token) {
		// Fetches the doctors waiting for approval under this account, saves the result to the
		// local database, then sets the title label. A single entry with a non-empty id, or more
		// than one entry, shows the icon and the count, e.g. three entries give "title(3)". An
		// empty list, or one entry with an empty id, hides the icon and shows the plain title.
		// Both error callbacks are ignored.
		AsyncDoctor.getWaitApproveDoctorList(HtkHelper.getInstance().getCurrentUsernID(), token,
				new ValueCallBack<List<DoctorCustom>>() {
			@Override
			public void onSuccess(List<DoctorCustom> list) {
				// The save runs before the null and size checks, so it also receives an empty or
				// null list.
				DBManager.getInstance().saveIdentificationDoctorList(list);
				if (list != null && list.size() > 0) {
					// 有审核中的 医生
					if (list.size() == 1) {
						for (DoctorCustom doctorCustom : list) {
							if (!TextUtils.isEmpty(doctorCustom.getId())) {
								// 医生
								iv_identification_icon
										.setVisibility(View.VISIBLE);
								tv_identification_viewtext
										.setText(getString(R.string.fra_me_doctor_title)
												+ "("
												+ String.valueOf(list.size())
												+ ")");
								// 保存到本地
								DBManager.getInstance()
										.saveIdentificationDoctorList(list);
							} else {
								iv_identification_icon.setVisibility(View.GONE);
								tv_identification_viewtext
										.setText(getString(R.string.fra_me_doctor_title));
							}
						}
					} else {
						iv_identification_icon.setVisibility(View.VISIBLE);
						tv_identification_viewtext
								.setText(getString(R.string.fra_me_doctor_title)
										+ "("
										+ String.valueOf(list.size())
										+ ")");
						// 保存到本地
						DBManager.getInstance().saveIdentificationDoctorList(
								list);
					}
				} else {
					iv_identification_icon.setVisibility(View.GONE);
					tv_identification_viewtext
							.setText(getString(R.string.fra_me_doctor_title));
				}
			}

			@Override
			public void onError(int code, String msg) {
			}

			@Override
			public void onError(String msg) {
			}
		});
	}

	private void loadIcon() {
		// Only called from bindData after the account is known to be non-null with a non-empty
		// shrink avatar.
		ImageLoader.getInstance().displayImage(
				account.getShrinkavatar(),
				headicon);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getCorpus(final String token) {
		// The card is hidden before the request and shown again by code 5 when the list is
		// non-empty; errors leave it hidden.
		corpusItem.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		// Asks for type 0 articles, page 1 with one row, for the current user.
		params.put("type", 0);
		params.put("page", 1); // 页码
		params.put("rows", 1);
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		
		new GetDataFromServer().getList(params, UrlManager.FIND_RESUSERARTICLECUSTOM_LIST_BY_USERID, new ObjectCallBack<ResUserarticleCustom>() {

			@Override
			public void onError(int code, String msg) {
				
			}

			@Override
			public void onSuccess(List<ResUserarticleCustom> lst) {
				corpusList = lst;
				handler.sendEmptyMessage(5);
			}

			@Override
			public void onSuccess(ResUserarticleCustom t) {
				Log.d("MeFra", "测试获取文章列表成功");
			}

			@Override
			public void onSuccessMsg(String msg) {
				
			}
		});
	}

	/**获取token*/
	private void findToken(final int optType) {
		// Every call fetches a fresh token; no token is cached between sections. On success the op
		// code becomes msg.what and the token goes in the message data under "token", so
		// handleMessage knows which request to start. Both error callbacks are empty, so that
		// section keeps whatever bindData or an earlier response left.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo info) {
				Message msg = new Message();
				msg.what = optType;
				// Message.getData() creates the Bundle when the message has none, so putString
				// works on a new Message.
				msg.getData().putString("token", info.getToken());
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
			
			@Override
			public void onError(String msg) {
				
			}
		});
		
	}
}
