/*
 * Lists comments and replies on a health topic. A reply row reads "replier + reply label + target:
 * text", and a plain comment row reads "commenter: text", using a remark name when one is set and
 * the nickname otherwise. Tapping a name looks the user up locally: the current user's own
 * account, or else a stored contact. If found, it opens the doctor or patient details screen.
 * Otherwise it fetches a token, hands it through mHandler, and only then asks the server for the
 * account. That step must follow the token, because the request needs it.
 */
package com.seldeto.medicalcare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CYTextView;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HealthTopicCommentAdapter extends BaseAdapter {
	private Context context;
	private List<VCommentCommentreplyCustom> list;

	public HealthTopicCommentAdapter(Context context,
			List<VCommentCommentreplyCustom> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_hea_topiccomment, parent, false);
			holder = new viewHolder();
			holder.tv_comment_name = (CYTextView) convertView
					.findViewById(R.id.tv_comment_name);
			holder.tv_reply_tips = (CYTextView) convertView
					.findViewById(R.id.tv_reply_tips);
			holder.tv_reply_name = (CYTextView) convertView
					.findViewById(R.id.tv_reply_name);
			holder.context = (CYTextView) convertView
					.findViewById(R.id.hea_topic_commentcontext);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		final VCommentCommentreplyCustom vCustom = list.get(position);
		holder.context.setTag(vCustom.getId());
		// Type 1 marks a reply; any other type is shown as a plain comment with the reply label
		// and target name hidden.
		if (vCustom.getType() == 1) {
			holder.tv_reply_tips.setVisibility(View.VISIBLE);
			holder.tv_reply_name.setVisibility(View.VISIBLE);
			String commentname = "";
			if (!TextUtils.isEmpty(vCustom.getReplyRemarkName())) {
				commentname = vCustom.getReplyRemarkName();
			} else {
				commentname = vCustom.getReplynickname();
			}
			
			String replayname = "";
			if (!TextUtils.isEmpty(vCustom.getByRemarkName())) {
				replayname = vCustom.getByRemarkName();
			} else {
				replayname = vCustom.getByusernickname();
			}
			// The text is written only when the row's id matches the tag stored on the content
			// view just above.
			if (holder.context.getTag().toString()
					.equals(vCustom.getId())) {
				holder.tv_comment_name.setText(commentname);
				holder.tv_reply_name.setText(replayname + ": ");
				String strText = commentname
						+ context.getString(R.string.hea_reply)
						+ replayname + ": "
						+ vCustom.getContext();
				holder.context.setText(strText);
			}
		} else {
			holder.tv_reply_tips.setVisibility(View.GONE);
			holder.tv_reply_name.setVisibility(View.GONE);
			String commentname = "";
			if (!TextUtils.isEmpty(vCustom.getCommentRemarkName())) {
				commentname = vCustom.getCommentRemarkName();
			} else {
				commentname = vCustom.getCommentnickname();
			}
			if (holder.context.getTag().toString()
					.equals(vCustom.getId())) {
				holder.tv_comment_name.setText(commentname + ": ");
				String strText = commentname + ": "
						+ vCustom.getContext();
				holder.context.setText(strText);
			}
		}

		holder.tv_comment_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vCustom.getType() == 1) {
					Account account = null;
					// Tapping the first name uses the reply's user id for a reply row and the
					// commenter's id for a plain comment. If the id belongs to the logged-in user,
					// the own-account table is read; otherwise the contacts table is.
					if (HtkHelper.getInstance().getCurrentUsernID().equals(vCustom.getUserid())) {
						account = DBManager.getInstance().getAccountById(vCustom.getUserid());
					} else {
						account = DBManager.getInstance().getContactById(vCustom.getUserid());
					}
					if (account != null) {
						// Account type 1 opens the doctor details screen and any other type the
						// patient screen. The extras are the user id, type "0" for a local hit,
						// and the account itself under "date".
						context.startActivity(new Intent(context,account.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
						.putExtra("userId", account.getId()).putExtra("type", "0").putExtra("date", account));
					} else {
						// A local miss starts the server path with operation code 0, the only code
						// the handler acts on.
						findToken(0, vCustom.getUserid());
					}
				} else {
					Account account = null;
					if (HtkHelper.getInstance().getCurrentUsernID().equals(vCustom.getCommentuserid())) {
						account = DBManager.getInstance().getAccountById(vCustom.getCommentuserid());
					} else {
						account = DBManager.getInstance().getContactById(vCustom.getCommentuserid());
					}
					if (account != null) {
						context.startActivity(new Intent(context,account.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
						.putExtra("userId", account.getId()).putExtra("type", "0").putExtra("date", account));
					} else {
						findToken(0, vCustom.getCommentuserid());
					}
				}
			}
		});

		holder.tv_reply_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Account account = null;
				if (HtkHelper.getInstance().getCurrentUsernID().equals(vCustom.getByuserid())) {
					account = DBManager.getInstance().getAccountById(vCustom.getByuserid());
				} else {
					account = DBManager.getInstance().getContactById(vCustom.getByuserid());
				}
				if (account != null) {
					context.startActivity(new Intent(context,account.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
					.putExtra("userId", account.getId()).putExtra("type", "0").putExtra("date", account));
				} else {
					findToken(0, vCustom.getByuserid());
				}
			}
		});
		return convertView;
	}

	class viewHolder {
		CYTextView tv_comment_name;
		CYTextView tv_reply_tips;
		CYTextView tv_reply_name;
		CYTextView context;
	}

	/**
	 * Looks up another user on the server by their id, the current user's id and the token, and
	 * opens the matching details screen with type "1" to mark a server-loaded account.
	 */
	private void findAccount(final String userId, final String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", userId);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>() {
					@Override
					public void onSuccess(Account account) {
						context.startActivity(new Intent(context,account.getType() == 1 ? ContactDoctorDetailsActivity.class : ContactPatientDetailsActivity.class)
						.putExtra("userId", account.getId()).putExtra("type", "1").putExtra("date", account));
		
					}

					@Override
					public void onSuccess(List<Account> accounts) {
					}

					@Override
					public void onError(int error, String msg) {

					}

					@Override
					public void onSuccessMsg(String msgStr) {

					}
				});
	}

	/**
	 * Fetches a token asynchronously and posts it, with the id and operation code, to mHandler as
	 * a Message whose what field is the code.
	 */
	private void findToken(final int optType, final String id) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message message = new Message();
				message.what = optType;
				message.getData().putString("token", tokenInfo.getToken());
				message.getData().putString("id", id);
				mHandler.sendMessage(message);
			}

			@Override
			public void onError(int error, String msg) {

			}

			@Override
			public void onError(String msg) {

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				findAccount(msg.getData().getString("id"), msg.getData()
						.getString("token"));
			}
		}
	};
}
