/*
 * Shows searched Account rows with a code, names, a role text and an avatar, and lets the user
 * follow or unfollow each account from its row. A tap on the follow label first fetches a token
 * through findToken. Its callback posts a Message to mHandler, which sends what 0 to addFriend
 * (which calls attentionDoctor) and what 1 to deleteContact. The shared isadd flag blocks a second
 * follow until the running one finishes or fails. The res value given at construction also acts as
 * a mode: 1 hides the follow controls and the intro.
 */
package com.seldeto.medicalcare.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.TipMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QueryAccountAdapter extends ArrayAdapter<Account> {

	private static final String TAG = "QueryAccountAdapter";
	/**
	 * Optional text colour and pixel size for the name view, set through the fluent setters; zero
	 * keeps the layout's own value.
	 */
	protected int primaryColor;
	protected int primarySize;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * One progress dialog is shared by every request. findToken shows it, and the success or error
	 * callbacks dismiss it.
	 */
	private ProgressDialogUtils progress;
	/**
	 * Cleared when a follow request starts and set back when it completes or fails, so that rapid
	 * taps on any row start only one follow.
	 */
	private boolean isadd = true;
	/**
	 * Also passed to ArrayAdapter as its resource id, but getView inflates its own layout and uses
	 * this value only to decide whether the follow area and intro are shown.
	 */
	int res;
	List<Account> accountList;

	public QueryAccountAdapter(Context context, int res, List<Account> objects) {
		super(context, res, objects);
		this.res = res;
		this.accountList = objects;
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		progress = new ProgressDialogUtils(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.row_queryaccount, null);

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.signatureView = (TextView) convertView.findViewById(R.id.signature);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.addFriend = (TextView) convertView.findViewById(R.id.tv_addfriend);
			holder.addicon = (ImageView) convertView.findViewById(R.id.iv_addfriend);
			holder.rl_doctor_addview = (RelativeLayout) convertView.findViewById(R.id.rl_doctor_addview);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Account item = getItem(position);
		// This id tag is compared against the item id below before an avatar is loaded.
		holder.avatar.setTag(item.getId());

		if (!TextUtils.isEmpty(item.getCode())) {
			holder.code.setText(context.getString(R.string.far_me_code) + ":" + item.getCode());
		} else {
			holder.code.setText(
					context.getString(R.string.far_me_code) + ":" + context.getString(R.string.fra_me_job_noset));
		}

		// Types 0 and 2 show only the bare nickname in the name view. Any other type shows a
		// labelled true name, a labelled nickname and the signature line, with a not-set text for
		// empty values.
		if (item.getType() == 0 || item.getType() == 2) {
			holder.nickname.setVisibility(View.GONE);
			holder.nameView.setText(item.getNickname());
			holder.signatureView.setVisibility(View.GONE);
		} else {
			holder.nickname.setVisibility(View.VISIBLE);
			holder.signatureView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.getNickname())) {
				holder.nickname.setText(context.getString(R.string.fra_me_nick) + ":" + item.getNickname());
			} else {
				holder.nickname.setText(
						context.getString(R.string.fra_me_nick) + ":" + context.getString(R.string.fra_me_job_noset));
			}
			if (TextUtils.isEmpty(item.getTruename())) {
				holder.nameView.setText(
						context.getString(R.string.me_name) + ":" + context.getString(R.string.fra_me_job_noset));
			} else {
				holder.nameView.setText(context.getString(R.string.me_name) + ":" + item.getTruename());
			}

		}

		if (!TextUtils.isEmpty(item.getShrinkavatar())) {
			if (holder.avatar.getTag().toString().equals(item.getId())) {
				ImageLoader.getInstance().displayImage(item.getShrinkavatar(), holder.avatar);
			}
		} else {
			if (holder.avatar.getTag().toString().equals(item.getId())) {
				// Fallback avatar by type: 0, 1 and 2 each get their own drawable, and any other
				// type gets a generic one.
				if (item.getType() == 0) {
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dazong, holder.avatar);
				} else if (item.getType() == 1) {
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.doctor, holder.avatar);
				} else if (item.getType() == 2) {
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.jingjiren, holder.avatar);
				} else {
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_avatar, holder.avatar);
				}

			}
		}
		if (res == 1) {
			holder.rl_doctor_addview.setVisibility(View.GONE);
			holder.intro.setVisibility(View.GONE);
		} else {
			holder.rl_doctor_addview.setVisibility(View.VISIBLE);
			// Both lookups use the item id, with kinds 1 and 3. A non-patient user counts as
			// following when either lookup returns true.
			boolean ismedical = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(item.getId(), 1);
			boolean iscontact = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(item.getId(), 3);

			// Patients instead check for a stored contact record. The tag "1" or "0" set here
			// tells the click handler whether to unfollow or to follow.
			if (HtkHelper.getInstance().isPatient()) {
				if (HtkHelper.getInstance().getContactMsg(item.getId()) != null) {
					holder.addFriend.setText(context.getString(R.string.cancel));
					holder.addFriend.setTag("1");
					holder.addicon.setBackgroundResource(R.drawable.jian);
				} else {
					holder.addFriend.setText(context.getString(R.string.follow));
					holder.addFriend.setTag("0");
					holder.addicon.setBackgroundResource(R.drawable.jia);
				}
			} else {
				if (ismedical || iscontact) {
					holder.addFriend.setText(context.getString(R.string.cancel));
					holder.addFriend.setTag("1");
					holder.addicon.setBackgroundResource(R.drawable.jian);
				} else {
					holder.addFriend.setText(context.getString(R.string.follow));
					holder.addFriend.setTag("0");
					holder.addicon.setBackgroundResource(R.drawable.jia);
				}
			}

			if (item.getType() == 1) {
				if (!TextUtils.isEmpty(item.getJobtitlename())) {
					holder.signatureView.setText(
							context.getString(R.string.fra_me_job_jbname) + ":" + item.getJobtitlename());
				} else {
					holder.signatureView.setText(context.getString(R.string.fra_me_job_jbname) + ":"
							+ context.getString(R.string.fra_me_job_noset));
				}
			} else if (item.getType() == 0) {
				// Types 0 and 2 get a fixed role text, which their hidden signature view does not
				// display.
				holder.signatureView.setText(context.getString(R.string.regist_common_user));
			} else if (item.getType() == 2) {
				holder.signatureView.setText(context.getString(R.string.broker_objtype));
			}

			if (item.getIntro() != null && !item.getIntro().equals("")) {
				holder.intro.setVisibility(View.VISIBLE);
				// The intro is passed to CommonUtils.SubStr with 35, 0, 34 and an ellipsis suffix,
				// then prefixed with a summary label.
				holder.intro.setText(context.getString(R.string.chat_msg_summary) + ":" + CommonUtils
						.SubStr(item.getIntro(), 35, Integer.valueOf(0), Integer.valueOf(34), "..."));
			} else {
				holder.intro.setVisibility(View.GONE);
			}
		}

		if (primaryColor != 0) {
			holder.nameView.setTextColor(primaryColor);
		}
		if (primarySize != 0) {
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primarySize);
		}

		// A new listener capturing this position is attached on every bind, and it reads the item
		// again when the click happens.
		holder.addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Account ac = getItem(position);
				// Tag "0" means the account is not yet followed, and a follow starts only when no
				// other follow is running. Any other tag opens a confirmation dialog before
				// unfollowing.
				if (v.getTag().toString().equals("0")) {
					if (isadd) {
						isadd = false;
						findToken(0, ac.getId(), ac);
					}
				} else {
					final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
					View view = LayoutInflater.from(context).inflate(R.layout.act_contact_userset_setmsg, null);
					dialog.setCanceledOnTouchOutside(true);
					TextView textview = (TextView) view.findViewById(R.id.chat_msg_context);
					textview.setText(context.getString(R.string.user_scan_cancel));
					Button button = (Button) view.findViewById(R.id.chat_msg_ok);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unfollow passes no friend id, because deleteContact reads the id
							// from the Account carried in msg.obj.
							findToken(1, null, ac);

							dialog.dismiss();
						}
					});

					Button btn_cancel = (Button) view.findViewById(R.id.chat_msg_cancel);

					btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.setCanceledOnTouchOutside(true);
					dialog.setContentView(view);
					dialog.show();

				}
			}
		});

		return convertView;
	}

	public void deleteContact(final Account account, String token) {

		RequestParams params = new RequestParams();

		String url = "";
		// Patients always use the friends endpoint. Other users use it only for type-0 accounts
		// and use the medical endpoint for every other type. The two endpoints name the other
		// party's id parameter differently, as set below.
		if (HtkHelper.getInstance().isPatient()) {
			url = UrlManager.DELETE_CONTACTFRIENDS;
		} else {
			if (account.getType() == 0) {
				url = UrlManager.DELETE_CONTACTFRIENDS;
			} else {
				url = UrlManager.DELETE_CONTACTMEDICAL;
			}
		}

		if (url.equals(UrlManager.DELETE_CONTACTMEDICAL)) {
			params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
			params.put("memberUserid", account.getId());
		} else {
			params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
			params.put("friendid", account.getId());
		}

		params.put("token", token);
		new GetDataFromServer().postData(params, url, new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account t) {
				// On success, the returned account's unread topics, request records and
				// empowered-user entries are removed from the local database. saveContact is
				// called with 0, and the list is redrawn so that each row's follow label is
				// computed again.
				DBManager.getInstance().deleteUserUnReadTopic(t.getId());
				DBManager.getInstance().deleteGRQ(t.getId());
				DBManager.getInstance().deleteEmPowerUserByID(t.getId());
				HtkHelper.getInstance().saveContact(t, 0);
				notifyDataSetChanged();
				progress.dismiss();
			}

			@Override
			public void onSuccess(List<Account> list) {

			}

			@Override
			public void onSuccessMsg(String msg) {

			}

			@Override
			public void onError(int error, String msg) {
				// On error, the dialog closes and the server's message is shown as a toast.
				progress.dismiss();
				ToastUtil.show(context, msg);
			}
		});

	}

	/**
	 * 添加用户
	 */
	protected void addFriend(final String friendid, String token, final Account account) {
		// attentionDoctor sends the request, and this callback updates local state and restores
		// isadd on each path.
		attentionDoctor(friendid, token, new ValueCallBack<Account>() {

			@Override
			public void onSuccess(Account data) {
				progress.dismiss();
				try {
					HtkHelper.getInstance().saveContact(data, 0);
					// Sends a tip message to the followed user, formatted with both nicknames. Any
					// exception in this block is reported as a follow failure.
					TipMessage.sentTipMessage(data.getId(), String.format(getContext().getString(R.string.send_tip_msg_attention), HtkHelper.getInstance().getCurrentUserInfo().getNickname(), data.getNickname()), true, false);
					notifyDataSetChanged();
					isadd = true;
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context, R.string.contact_attention_fail);
					isadd = true;
				}
			}

			@Override
			public void onError(String msg) {
				System.out.println(msg);
				progress.dismiss();
			}

			@Override
			public void onError(int error, String msg) {

				// One specific server error text is handled by saving the account locally, unless
				// it already counts as a kind-3 contact.
				if (msg.equals("你已经关注对方")) { //这里为处理添加用户时的业务逻辑
					try {
						boolean ismedical = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(friendid, 3);
						if (!ismedical) {
							HtkHelper.getInstance().saveContact(account, 0);
						}
					} catch (Exception ex) {

					}
				}
				isadd = true;
			}

		});
	}

	/**
	 * 添加用户请求
	 * @param friendid 待添加的userId
	 */
	private void attentionDoctor(final String friendid, String token, final ValueCallBack<Account> callback) {
		// When logged out, no request is sent: the login screen opens and isadd is restored so
		// that a later tap can retry.
		if (HtkHelper.getInstance().isLoggedIn()) {
			RequestParams params = new RequestParams();
			// The parameter names here are all lower-case, unlike the ones deleteContact sends.
			params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
			params.put("memberuserid", friendid);
			params.put("token", token);

			new GetDataFromServer().postData(params, UrlManager.INSERT_CHATCONTACTMEDICAL, new ObjectCallBack<Account>() {

				@Override
				public void onSuccess(Account data) {
					callback.onSuccess(data);
					progress.dismiss();
				}

				@Override
				public void onSuccess(List<Account> list) {

				}

				@Override
				public void onSuccessMsg(String res) {

				}

				@Override
				public void onError(int error, String msg) {
					callback.onError(error, msg);
					progress.dismiss();
					isadd = true;
				}
			});

		} else {
			Intent intent = new Intent(context, Me_LogInActivity.class);
			context.startActivity(intent);
			isadd = true;
		}

	}

	/**
	 * 查询当前用户token
	 */
	private void findToken(final int optType, final String friendid, final Object target) {
		// The dialog stays up until the add, delete or token-error callbacks dismiss it.
		progress.show(context.getString(R.string.comm_loading));
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo token) {
				// The result is passed on as a Message: optType becomes what, the token and friend
				// id go in the data bundle, and the Account goes in obj.
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", token.getToken());
				message.getData().putString("friendid", friendid);
				message.obj = target;
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(String msg) {
				// A token failure closes the progress dialog and re-enables follow taps.
				progress.dismiss();
				isadd = true;
			}

			@Override
			public void onError(int error, String msg) {
				progress.dismiss();
				isadd = true;
			}

		});
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the adapter.
	 * Messages with what 0 follow, 1 unfollow, and any other value is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					addFriend(msg.getData().getString("friendid"), msg.getData().getString("token"), (Account) msg.obj);
					break;
				case 1:
					deleteContact((Account) msg.obj, msg.getData().getString("token"));
					break;
				default:
					break;
			}

		}

	};

	private static class ViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView nickname;
		TextView signatureView;
		TextView intro;
		TextView addFriend;
		TextView code;
		ImageView addicon;
		RelativeLayout rl_doctor_addview;
	}

	/**
	 * Both setters return this for chaining. Their values are read on the next getView, so rows
	 * already bound change only after they are bound again.
	 */
	public QueryAccountAdapter setPrimarySize(int primarySize) {
		this.primarySize = primarySize;
		return this;
	}

	public QueryAccountAdapter setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
		return this;
	}
}
