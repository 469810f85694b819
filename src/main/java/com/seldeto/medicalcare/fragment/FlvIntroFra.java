/*
 * Shows the introduction of one live item passed in the arguments under "flvSpreadCustom", and
 * lets the viewer subscribe to its category, follow or befriend its publisher, or open the
 * publisher's detail page. Every server action goes through findToken, which shows the progress
 * dialog, fetches a token and posts a Message whose what is an operation code to mHandler. The
 * handler then calls the matching request method, whose callbacks close the dialog and update the
 * buttons. Subscription state lives in strL, isSubscribed and rssLoaded: getData fills them from
 * the server, and addOrCancleRss edits strL and sends the whole set. The follow button's current
 * text doubles as its state, so onClick picks the action by comparing that text with string
 * resources.
 */
package com.seldeto.medicalcare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.SearchContactValidateActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.FlvCategoryCustom;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.FlvUserrssCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as a ValueCallBack<Account>; the three methods at the end implement it by sending a
 * chat tip message and showing a toast.
 */
public class FlvIntroFra extends BaseFragment implements View.OnClickListener, ValueCallBack<Account> {
	private View view;
	private LinearLayout lin_into;
	private CircleImageView img_cricle_icon, img_icon;
	private TextView tx_title, tx_ding, tx_live_title, tx_time, tx_nickName, tx_into, tx_my_title,
			tx_user_into, tx_focus;
	private LinearLayout lin_ding, lin_focus;
	private Bundle bundle;
	/**
	 * Item read from the arguments in onCreateView; null when none was passed, which setUpView and
	 * getIsSubscribe both check.
	 */
	private FlvSpreadCustom mFlvSpreadCustom;
	private ProgressDialogUtils progress;
	/**
	 * 用户订阅列表
	 */
	private List<FlvUserrssCustom> flvUserrssCustom = new ArrayList<FlvUserrssCustom>();
	/**
	 * flv分类是否已订阅
	 */
	private boolean isSubscribed = false;
	/**
	 * Category ids the user is subscribed to. getIsSubscribe rebuilds it from the server list and
	 * addOrCancleRss edits it, then sends all of it, comma-joined, on every change.
	 */
	private List<String> strL = new ArrayList<String>();
	/** Whether strL holds the logged-in user's set from the server, which a change sends whole. */
	private boolean rssLoaded = false;
	/**
	 * Comma-joined form of strL built for the last subscription request, with a comma after each
	 * id.
	 */
	private String divName = "";
	/**
	 * 处理 返回的数据 进行相应操作
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Operation codes set by findToken: 0 opens the publisher's details, 1 changes a
			// subscription, 2 reloads categories after that change, 3 loads the user's
			// subscriptions, 4 removes a friend, 5 unfollows and 6 follows. Each case reads only
			// the Bundle keys its method needs.
			switch (msg.what) {
			case 0:
				findAccount(msg.getData().getString("createUserId"), msg.getData().getString("num"),
						msg.getData().getString("token"));
				break;
			case 1:
				// flv分类操作之后token
				addOrCancleRss(msg.getData().getString("id"),
						msg.getData().getBoolean("isSubscribed"), msg.getData().getString("token"));
				break;
			case 2:
				getAllFlvUserrssCustom(msg.getData().getString("id"),
						msg.getData().getBoolean("isSubscribed"), msg.getData().getString("token"));
				break;
			case 3:
				getData(msg.getData().getString("token"));
				break;
			case 4:
				deleterFriend(msg.getData().getString("createUserId"), msg.getData().getString("token"));
				break;
			case 5:
				cancleattent(msg.getData().getString("createUserId"), msg.getData().getString("token"));
				break;
			case 6:
				attentionDoctor(msg.getData().getString("createUserId"), msg.getData().getString("token"));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Publisher's user id from the arguments. It is null when no item was passed, which makes
	 * initView hide both buttons for a logged-in user.
	 */
	private String createUserId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_flv_intro, container, false);
		progress = new ProgressDialogUtils(getActivity());
		bundle = getArguments();
		if (bundle != null) {
			mFlvSpreadCustom = (FlvSpreadCustom) bundle.getSerializable("flvSpreadCustom");
			if (mFlvSpreadCustom != null) {
				createUserId = mFlvSpreadCustom.getCreateuserid();
				userType = mFlvSpreadCustom.getUserType();
			}
		}
		// The saved subscriptions are requested on creation so the subscribe button can show their
		// state. Without a network no request is made and rssLoaded stays false, so the first tap
		// on the button loads them instead.
		if (NetUtils.hasNetwork(getActivity())) {
			// 查询用户订阅列表
			findToken(3, null, null, null, false, null, null);
		} else {
			ToastUtil.show(getActivity(), R.string.net_connect_error);
		}
		return view;
	}

	@Override
	protected void initView() {
		tx_into = (TextView) view.findViewById(R.id.tx_into);
		img_icon = (CircleImageView) view.findViewById(R.id.img_icon);
		img_cricle_icon = (CircleImageView) view.findViewById(R.id.img_cricle_icon);
		img_cricle_icon.setOnClickListener(this);
		tx_title = (TextView) view.findViewById(R.id.tx_title);
		tx_ding = (TextView) view.findViewById(R.id.tx_ding);
		lin_ding = (LinearLayout) view.findViewById(R.id.lin_ding);
		lin_into = (LinearLayout) view.findViewById(R.id.lin_into);
		tx_focus = (TextView) view.findViewById(R.id.tx_focus);
		lin_focus = (LinearLayout) view.findViewById(R.id.lin_focus);
		// 用户登录之后
		if (HtkHelper.getInstance().isLoggedIn()) {
			// The user's own item, or an item without a publisher id, hides both the focus and the
			// subscribe buttons.
			if (bundle != null && createUserId != null
					&& !HtkHelper.getInstance().getCurrentUsernID().equals(createUserId)) {
				// Looked up first with getContactMsg, then with getContactById. A non-null result
				// selects the branches that show the already-linked state.
				account = HtkHelper.getInstance().getContactMsg(createUserId);
				if (account == null) {
					account = HtkHelper.getInstance().getContactById(createUserId);
				}
				userType = mFlvSpreadCustom.getUserType();
				if (account == null) {
					// 是否关注
					if (HtkHelper.getInstance().isPatient()) {
						if (userType != null && userType.equals("0")) { // 医生发布的
							tx_focus.setText(R.string.contact_addto_myuser);
							lin_focus.setBackgroundResource(R.drawable.radio_dy);
							tx_focus.setBackgroundResource(R.drawable.radio_dy);
							tx_focus.setTextColor(getResources().getColor(R.color.white));
							isAddFti = true;
							lin_focus.setVisibility(View.VISIBLE);
						} else if (userType != null && userType.equals("1")) { // 患者发布的
							tx_focus.setText(R.string.add_focus);
							lin_focus.setBackgroundResource(R.drawable.radio_dy);
							tx_focus.setBackgroundResource(R.drawable.radio_dy);
							tx_focus.setTextColor(getResources().getColor(R.color.white));
							isForcus = false;
							lin_focus.setVisibility(View.VISIBLE);
						} else {
							lin_focus.setVisibility(View.GONE);
						}
					} else { // 医生登录
						if (userType != null && userType.equals("0")) {
							lin_focus.setVisibility(View.GONE);
						} else {
							tx_focus.setText(R.string.add_focus);
							lin_focus.setBackgroundResource(R.drawable.radio_dy);
							tx_focus.setBackgroundResource(R.drawable.radio_dy);
							tx_focus.setTextColor(getResources().getColor(R.color.white));
							isForcus = false;
							lin_focus.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (HtkHelper.getInstance().isPatient()) {
						if (userType != null && userType.equals("0")) {
							tx_focus.setText(R.string.regist_add_friend);
							lin_focus.setBackgroundResource(R.drawable.radio_dy_sel);
							tx_focus.setBackgroundResource(R.drawable.radio_dy_sel_w);
							tx_focus.setTextColor(getResources().getColor(R.color.del_gray));
							isAddFti = false;
							lin_focus.setVisibility(View.VISIBLE);
						} else if (userType != null && userType.equals("1")) { // 患者发布的
							tx_focus.setText(R.string.del_focus);
							lin_focus.setBackgroundResource(R.drawable.radio_dy_sel);
							tx_focus.setBackgroundResource(R.drawable.radio_dy_sel_w);
							tx_focus.setTextColor(getResources().getColor(R.color.del_gray));
							isForcus = true;
							lin_focus.setVisibility(View.VISIBLE);
						} else {
							lin_focus.setVisibility(View.GONE);
						}
					} else { // 医生登录
						if (userType != null && userType.equals("0")) {
							lin_focus.setVisibility(View.GONE);
						} else {
							tx_focus.setText(R.string.del_focus);
							lin_focus.setBackgroundResource(R.drawable.radio_dy_sel);
							tx_focus.setBackgroundResource(R.drawable.radio_dy_sel_w);
							tx_focus.setTextColor(getResources().getColor(R.color.del_gray));
							isForcus = true;
							lin_focus.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				lin_focus.setVisibility(View.GONE);
				lin_ding.setVisibility(View.GONE);
			}
		} else {
			// Logged-out users see both buttons, and onClick answers any tap on them with a login
			// prompt.
			lin_focus.setVisibility(View.VISIBLE);
			lin_ding.setVisibility(View.VISIBLE);
		}

		lin_ding.setOnClickListener(this);
		lin_focus.setOnClickListener(this);
		tx_live_title = (TextView) view.findViewById(R.id.tx_live_title);
		tx_time = (TextView) view.findViewById(R.id.tx_time);
		tx_nickName = (TextView) view.findViewById(R.id.tx_nickName);
		tx_my_title = (TextView) view.findViewById(R.id.tx_my_title);
		tx_user_into = (TextView) view.findViewById(R.id.tx_user_into);
	}

	@Override
	protected void setUpView() {
		if (mFlvSpreadCustom != null) {
			tx_title.setText(mFlvSpreadCustom.getFlvCategoryName());
			tx_my_title.setText(mFlvSpreadCustom.getJobTitleName());

			ImageLoader.getInstance().displayImage(mFlvSpreadCustom.getFlvCategoryIconUrl(), img_icon);
			tx_into.setText(getString(R.string.live_intro_about) + " " + mFlvSpreadCustom.getIntro());
			tx_user_into.setText(mFlvSpreadCustom.getUserIntro());
			// createdate is parsed with DateUtils.StringToDate, with null as its second argument,
			// and shown through getTimestampString.
			tx_time.setText(
					DateUtils.getTimestampString(DateUtils.StringToDate(mFlvSpreadCustom.getCreatedate(), null)));
			tx_nickName.setText(mFlvSpreadCustom.getNickname());
			ImageLoader.getInstance().displayImage(mFlvSpreadCustom.getAvatar(), img_cricle_icon);
			tx_live_title.setText(mFlvSpreadCustom.getTitle());
		} else {
			// Without an item the whole intro block is hidden.
			lin_into.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_ding:// 订阅
			if (HtkHelper.getInstance().isLoggedIn()) {
				// The button and isSubscribed flip before the request, and the new state is what
				// gets sent. An error response does not flip them back. Until the saved set has
				// loaded, a tap loads it instead, so that no change overwrites it.
				if (!rssLoaded) {
					findToken(3, null, null, null, false, null, null);
				} else if (isSubscribed == true) {
					isSubscribed = false;
					tx_ding.setText(R.string.subinfo_add);
					lin_ding.setBackgroundResource(R.drawable.radio_dy);
					tx_ding.setBackgroundResource(R.drawable.radio_dy);
					tx_ding.setTextColor(getResources().getColor(R.color.white));
					findToken(1, null, null, mFlvSpreadCustom.getFlvcategoryid(), isSubscribed, null, null);
				} else {
					isSubscribed = true;
					tx_ding.setText(R.string.health_mydived);
					lin_ding.setBackgroundResource(R.drawable.radio_dy_sel);
					tx_ding.setBackgroundResource(R.drawable.radio_dy_sel_w);
					tx_ding.setTextColor(getResources().getColor(R.color.del_gray));
					findToken(1, null, null, mFlvSpreadCustom.getFlvcategoryid(), isSubscribed, null, null);
				}
			} else {
				ToastUtil.show(getActivity(), R.string.no_loadin);
				startActivity(new Intent(getActivity(), Me_LogInActivity.class));
			}
			break;
		case R.id.lin_focus: // 关注
			if (HtkHelper.getInstance().isLoggedIn()) {
				if (HtkHelper.getInstance().isPatient()) { // 患者登录
					// The action is read from tx_focus's text, which initView and the request
					// callbacks set. For a doctor's item, "regist_add_friend" marks an existing
					// friend, so a tap asks to remove the friend. Any other text opens the friend
					// request screen.
					if (userType.equals("0")) { // 医生发布的，添加或删除好友
						if (tx_focus.getText().toString().equals(getString(R.string.regist_add_friend))) {
							showDialog(createUserId, true);
						} else {
							addFriend(createUserId);
						}
					} else if (userType.equals("1")) { // 患者关注
						if (tx_focus.getText().toString().equals(getString(R.string.del_focus))) {
							showDialog(createUserId, false);
						} else {
							findToken(6, createUserId, null, null, false, null, null); // 添加关注
						}
					}
				} else { // 医生登录
					// A doctor gets the same follow or unfollow choice for any userType, because
					// initView shows the button to doctors only for items that patients published.
					if (tx_focus.getText().toString().equals(getString(R.string.del_focus))) {
						showDialog(createUserId, false);
					} else {
						findToken(6, createUserId, null, null, false, null, null); // 添加关注
					}
				}
			} else {
				ToastUtil.show(getActivity(), R.string.no_loadin);
				startActivity(new Intent(getActivity(), Me_LogInActivity.class));
			}

			break;
		case R.id.img_cricle_icon: // 跳转进个人详情界面
			if (HtkHelper.getInstance().isLoggedIn()) {
				// A publisher stored locally opens its detail page at once with type "0".
				// Otherwise the account is fetched first through code 0 with num "1", which
				// findAccount passes on as the type extra. Account type 1 opens the doctor page
				// and any other type opens the patient page.
				Account account = DBManager.getInstance().getContactById(createUserId);
				if (account == null) {
					findToken(0, createUserId, "1", null, false, null, null);
				} else {
					startActivity(new Intent(getActivity(), account.getType() == 1
							? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
									.putExtra("userId", createUserId)
									.putExtra("type", "0")
									.putExtra("date", account));
				}
			} else {
				ToastUtil.show(getActivity(), R.string.no_loadin);
				startActivity(new Intent(getActivity(), Me_LogInActivity.class));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否取消好友或取消关注
	 * 
	 * @param createUserId
	 * @param isAttention
	 *            true 取消好友，false 取消关注
	 */
	private void showDialog(final String createUserId, final boolean isAttention) {
		// Only a confirmed dialog (value true) sends a request; a cancel or a dialog error does
		// nothing. isAttention true maps to code 4, which removes the friend, and false maps to
		// code 5, which unfollows.
		DialogUtils.showDialog(getContext(), R.string.prompt,
				isAttention ? R.string.user_scan_cancel_friend : R.string.user_scan_cancel, null, false,
				new ValueCallBack<Boolean>() {
					@Override
					public void onSuccess(Boolean value) {
						if (value) {
							if (isAttention) {
								findToken(4, createUserId, null, null, false, null, null); // 取消好友
							} else {
								findToken(5, createUserId, null, null, false, null, null); // 取消关注
							}
						}
					}

					@Override
					public void onError(int error, String msg) {
					}

					@Override
					public void onError(String errorMsg) {
					}
				});
	}

	/**
	 * 查询用户信息
	 */
	private void findAccount(String frienduserId, final String num, String token) {
		// Fetches the publisher's account as seen by the current user. Success opens the doctor or
		// patient detail page with num as the "type" extra; failure shows the server's message.
		RequestParams params = new RequestParams();
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("frienduserid", frienduserId);
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
			@Override
			public void onSuccess(Account value) {
				progress.dismiss();
				startActivity(new Intent(getActivity(), value.getType() == 1
						? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
								.putExtra("userId", value.getId())
								.putExtra("type", num)
								.putExtra("date", value));
			}

			@Override
			public void onError(int error, String msg) {
				ToastUtil.show(getActivity(), msg);
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<Account> datas) {

			}

			@Override
			public void onSuccessMsg(String value) {

			}

		});
	}

	/**
	 * 订阅或者取消flv分类
	 * 
	 * @param id
	 */
	private void addOrCancleRss(final String id, final boolean isSubscribe, String token) {
		// The server gets the whole subscribed set, not a delta: strL is changed first and then
		// joined with a comma after each id. For example, with strL [3, 7], subscribing to 9 sends
		// "3,7,9," and unsubscribing from 7 sends "3,". Removing the last id sends an empty
		// string.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		if (isSubscribe) {
			// The contains check keeps a repeated subscribe from adding the id twice.
			if (!strL.contains(id)) {
				strL.add(id);
			}
			divName = "";
			for (String s : strL) {
				divName += s + ",";
			}
			params.put("flvcategoryid", divName);
		} else {
			// indexOf followed by removal by position drops one occurrence. An id that is not in
			// the set leaves strL untouched, but the request is still sent.
			if (strL.contains(id)) {
				int index = strL.indexOf(id);
				strL.remove(index);
			}
			divName = "";
			for (String s : strL) {
				divName += s + ",";
			}
			params.put("flvcategoryid", divName);
		}

		params.put("token", token);
		// strL already holds the new set when this is sent, and an error does not restore it. On
		// success the category list is reloaded through code 2 with the same id and state.
		new GetDataFromServer().postListData(params, UrlManager.INSERTORUPDATE_FLVUSERRSS,
				new ObjectCallBack<FlvUserrssCustom>() {
					@Override
					public void onSuccess(List<FlvUserrssCustom> datas) {
						progress.dismiss();

						findToken(2, null, null, id, isSubscribe, null, null);
					}

					@Override
					public void onError(int error, String msg) {
						ToastUtil.show(getActivity(), msg);
						progress.dismiss();
					}

					@Override
					public void onSuccess(FlvUserrssCustom value) {

					}

					@Override
					public void onSuccessMsg(String value) {

					}
				});
	}

	/**
	 * 查询flv分类信息，为了修改这个分类的状态
	 * 
	 * @param id
	 * @param token
	 */
	private void getAllFlvUserrssCustom(final String id, final boolean isSubscribe, String token) {
		// Requests the category list with an empty typeid. The success or cancel toast appears
		// only when the list holds a category with the given id, so an empty or non-matching list
		// only closes the dialog; errors do the same.
		RequestParams params = new RequestParams();
		params.put("typeid", "");
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_FLVCATEGORYCUSTOMLIST,
				new ObjectCallBack<FlvCategoryCustom>() {

					@Override
					public void onSuccess(List<FlvCategoryCustom> datas) {
						progress.dismiss();
						if (datas != null && datas.size() > 0) {
							for (FlvCategoryCustom flc : datas) {
								if (flc.getId().equals(id)) {
									if (isSubscribe) {
										flc.setCkeck(true);
										ToastUtil.show(getActivity(), R.string.category_success);
									} else {
										flc.setCkeck(false);
										ToastUtil.show(getActivity(), R.string.category_candel);
									}
								}
							}
						}

					}

					@Override
					public void onError(int error, String msg) {
						progress.dismiss();
					}

					@Override
					public void onSuccess(FlvCategoryCustom value) {

					}

					@Override
					public void onSuccessMsg(String value) {
					}

				});
	}

	/**
	 * 获取用户已经订阅的flv分类
	 */

	public void getData(String token) {
		// Loads the current user's subscriptions and hands any non-empty result to getIsSubscribe.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getList(params, UrlManager.FIND_FLVUSERRSSLIST,
				new ObjectCallBack<FlvUserrssCustom>() {

					@Override
					public void onSuccess(List<FlvUserrssCustom> datas) {
						flvUserrssCustom.clear();
						// rssLoaded follows the login state when the reply arrives, so a reply
						// received while logged out keeps subscribe taps in load mode. A null or
						// empty list skips getIsSubscribe and leaves strL and the button as they
						// were.
						rssLoaded = HtkHelper.getInstance().isLoggedIn();
						if (datas != null && datas.size() > 0) {
							// The server's list replaces the field by reference; the earlier list
							// was cleared just above.
							flvUserrssCustom = datas;
							getIsSubscribe(flvUserrssCustom);
						}
						progress.dismiss();
					}

					@Override
					public void onError(int error, String msg) {
						// An error leaves rssLoaded unchanged, so while it is still false a later
						// tap retries the load.
						ToastUtil.show(getActivity(), msg);
						progress.dismiss();
					}

					@Override
					public void onSuccess(FlvUserrssCustom value) {

					}

					@Override
					public void onSuccessMsg(String value) {

					}
				});
	}

	/**
	 * 根据订阅列表更新订阅状态
	 * 
	 * @param lis
	 */

	public void getIsSubscribe(List<FlvUserrssCustom> lis) {
		// Rebuilds strL from the category ids in lis, then sets isSubscribed and the button by
		// whether this item's category is among them. Without an item nothing changes, and strL
		// keeps its old contents.
		if (mFlvSpreadCustom != null) {
			strL.clear();
			for (FlvUserrssCustom fuc : lis) {
				strL.add(fuc.getFlvcategoryid());
			}
			if (strL.contains(mFlvSpreadCustom.getFlvcategoryid())) {
				isSubscribed = true;
				tx_ding.setText(R.string.health_mydived);
				lin_ding.setBackgroundResource(R.drawable.radio_dy_sel);
				tx_ding.setBackgroundResource(R.drawable.radio_dy_sel_w);
				tx_ding.setTextColor(getResources().getColor(R.color.del_gray));
			} else {
				isSubscribed = false;
				tx_ding.setText(R.string.subinfo_add);
				lin_ding.setBackgroundResource(R.drawable.radio_dy);
				tx_ding.setBackgroundResource(R.drawable.radio_dy);
				tx_ding.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	private String userType; // 0是医生发布的，1是患者发布的
	private boolean isAddFti = false; // 是否添加过好友
	private boolean isForcus = false; // 是否添加关注
	/**
	 * Publisher's contact record found in initView; non-null means the focus button starts in the
	 * linked state.
	 */
	private Account account;

	/**
	 * 添加好友
	 * 
	 * @param id
	 *            用户id
	 */
	private void addFriend(String id) {
		// No request is sent here; the validation screen receives the publisher id as "id".
		startActivity(new Intent(getActivity(), SearchContactValidateActivity.class).putExtra("id", id));
	}

	/**
	 * 删除好友
	 * 
	 * @param friendId
	 *            好友的id
	 * @param token
	 */
	private void deleterFriend(String friendId, String token) {
		// Removes the friendship on the server. Success returns the button to the "add to my user"
		// state and then clears local data tied to the returned account's id: the
		// deleteUserUnReadTopic, deleteGRQ and deleteEmPowerUserByID records, the HtkHelper
		// contact, the recent session and the NIM peer-to-peer chat history.
		RequestParams params = new RequestParams();
		params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("friendid", friendId);
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.DELETE_CONTACTFRIENDS, new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account datas) {
				tx_focus.setText(R.string.contact_addto_myuser);
				lin_focus.setBackgroundResource(R.drawable.radio_dy);
				tx_focus.setBackgroundResource(R.drawable.radio_dy);
				tx_focus.setTextColor(getResources().getColor(R.color.white));
				isAddFti = true;
				DBManager.getInstance().deleteUserUnReadTopic(datas.getId());
				DBManager.getInstance().deleteGRQ(datas.getId());
				DBManager.getInstance().deleteEmPowerUserByID(datas.getId());
				HtkHelper.getInstance().deleteContact(datas);
				SessionUtils.deleteRecentContactSession(datas.getId());
				// 删除和某人的聊天记录
				NIMClient.getService(MsgService.class).clearChattingHistory(datas.getId(), SessionTypeEnum.P2P);
				progress.dismiss();
			}

			@Override
			public void onError(int error, String msg) {
				// On failure the button keeps its state and the server's message is shown.
				progress.dismiss();
				ToastUtil.show(getActivity(), msg);
			}

			@Override
			public void onSuccessMsg(String value) {
			}

			@Override
			public void onSuccess(List<Account> datas) {
			}

		});
	}

	/**
	 * 添加关注
	 * 
	 * @param memberUserId
	 * @param token
	 */
	private void attentionDoctor(String memberUserId, String token) {
		// Posts a follow of memberUserId for the current user. Success switches the button to
		// "del_focus", so the next tap offers to unfollow. An error only closes the dialog, shows
		// no message and leaves the button unchanged.
		RequestParams p = new RequestParams();
		p.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		p.put("memberuserid", memberUserId);
		p.put("token", token);
		new GetDataFromServer().postData(p, UrlManager.INSERT_CHATCONTACTMEDICAL, new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account datas) {
				progress.dismiss();
				lin_focus.setBackgroundResource(R.drawable.radio_dy_sel);
				tx_focus.setBackgroundResource(R.drawable.radio_dy_sel_w);
				tx_focus.setText(R.string.del_focus);
				tx_focus.setTextColor(getResources().getColor(R.color.del_gray));
				isForcus = true;
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<Account> datas) {
			}

			@Override
			public void onSuccessMsg(String value) {
			}

		});
	}

	/**
	 * 取消关注
	 */
	private void cancleattent(String memberUserId, String token) {
		RequestParams paramsRequest = new RequestParams();
		// Each key is set once, so add and put give the same request here.
		paramsRequest.add("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		paramsRequest.add("memberUserid", memberUserId);
		paramsRequest.put("token", token);

		new GetDataFromServer().getSingle(paramsRequest, UrlManager.DELETE_CONTACTMEDICAL,
				new ObjectCallBack<Account>() {

					// Success restores the "add_focus" state and clears the same local records,
					// session and chat history as deleterFriend, but leaves the HtkHelper contact
					// entry in place.
					@Override
					public void onSuccess(Account value) {
						tx_focus.setText(R.string.add_focus);
						lin_focus.setBackgroundResource(R.drawable.radio_dy);
						tx_focus.setBackgroundResource(R.drawable.radio_dy);
						tx_focus.setTextColor(getResources().getColor(R.color.white));
						isForcus = false;
						DBManager.getInstance().deleteGRQ(value.getId());
						DBManager.getInstance().deleteUserUnReadTopic(value.getId());
						DBManager.getInstance().deleteEmPowerUserByID(value.getId());
						SessionUtils.deleteRecentContactSession(value.getId());
						// 删除和某人的聊天记录
						NIMClient.getService(MsgService.class).clearChattingHistory(value.getId(),
								SessionTypeEnum.P2P);
						progress.dismiss();
					}

					@Override
					public void onError(int error, String msg) {
						progress.dismiss();
						ToastUtil.show(getActivity(), msg);
					}

					@Override
					public void onSuccess(List<Account> datas) {
					}

					@Override
					public void onSuccessMsg(String value) {
					}
				});
	}

	/**
	 * 获取到token后的操作
	 * 
	 * @param optType
	 *            用户指定的操作,标记
	 * @param createUserId
	 * @param num
	 *            是否是用户信息请求的数据
	 * @param id
	 * @param isSubscribed
	 * @param memberUserid
	 * @param userid
	 */
	private void findToken(final int optType, final String createUserId, final String num, final String id,
			final boolean isSubscribed, final String memberUserid, final String userid) {
		// The dialog opens here. The request callbacks close it, or this method does when the
		// token lookup fails.
		progress.show(R.string.comm_loading);
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo value) {
				// Every argument is copied into the message Bundle, and mHandler runs the request
				// on the thread whose Looper it was bound to when the fragment was constructed.
				// For example, findToken(6, id, ...) stores the token and id under "token" and
				// "createUserId", and case 6 reads both to call attentionDoctor.
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", value.getToken());
				message.getData().putString("createUserId", createUserId);
				message.getData().putString("num", num);
				message.getData().putString("id", id);
				message.getData().putBoolean("isSubscribed", isSubscribed);
				message.getData().putString("memberUserid", memberUserid);
				message.getData().putString("userid", userid);
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
				ToastUtil.show(getActivity(), msg);
			}

			@Override
			public void onError(String errorMsg) {
				progress.dismiss();
				ToastUtil.show(getActivity(), errorMsg);
			}
		});
	}

	@Override
	public void onSuccess(Account value) {
		// Sends a tip message to the followed account: a fixed text when relationtype is 3, and
		// otherwise a text formatted with the current user's and the account's nicknames. The
		// success toast shows only if building and sending the tip do not throw. Any exception,
		// including one from a null relationtype, shows the failure toast.
		try {
			if (value.getRelationtype().intValue() == 3) {
				TipMessage.sentTipMessage(value.getId(), getString(R.string.send_msg_becom_attention), true, false);
			} else {
				TipMessage.sentTipMessage(value.getId(),
						String.format(getActivity().getString(R.string.send_tip_msg_attention),
								HtkHelper.getInstance().getCurrentUserInfo().getNickname(), value.getNickname()),
						true, false);
			}
			ToastUtil.show(getActivity(), R.string.contact_attention_succeed);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getActivity(), R.string.contact_attention_fail);
		}
	}

	@Override
	public void onError(int error, String msg) {
		// Both error callbacks show the same failure toast and ignore the code and message.
		ToastUtil.show(getActivity(), R.string.contact_attention_fail);
	}

	@Override
	public void onError(String errorMsg) {
		ToastUtil.show(getActivity(), R.string.contact_attention_fail);
	}
}
