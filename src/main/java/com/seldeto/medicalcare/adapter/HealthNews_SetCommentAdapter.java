/*
 * Lists comments on an article, showing time, author name, text and an avatar. For a logged-in
 * user the name is the contact's remark name when one exists, else the username stored with the
 * comment. The avatar comes first from the comment's own URL, then from a local account record,
 * then from a drawable picked by account type 0 to 2. If no local account exists, findToken
 * fetches a token and posts a message to the handler, and findAccountAvatar then asks the server
 * for the account. The avatar view's tag holds the comment id and is compared with that id before
 * each image is set.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ResArticlecomment;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthNews_SetCommentAdapter extends BaseAdapter {
	private List<ResArticlecomment> list;
	private Context context;
	/**
	 * Bound to the looper of the thread that builds the adapter; it turns findToken's result into
	 * a server lookup, and what 0 is the only message it handles.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The bundle carries the comment author's userid, the comment id and the token,
				// and msg.obj is the avatar ImageView.
				findAccountAvatar(msg.getData().getString("userid"),(ImageView) msg.obj,msg.getData().getString("id"),msg.getData().getString("token"));
			}
		};
	};
	public HealthNews_SetCommentAdapter(Context context, List<ResArticlecomment> list) {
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
		viewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_healyh_comment_listview, parent, false);
			holder = new viewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.hea_comment_time);
			holder.name = (TextView) convertView
					.findViewById(R.id.hea_comment_name);
			holder.comment = (TextView) convertView
					.findViewById(R.id.hea_comment_context);
			holder.commentUserAvatar = (CircleImageView) convertView.findViewById(R.id.comment_useravatar);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		ResArticlecomment resArticlecomment = list.get(position);
		// Tagging with the comment id lets later asynchronous callbacks tell whether this view
		// still belongs to the same comment.
		holder.commentUserAvatar.setTag(resArticlecomment.getId());
		holder.time.setText(DateUtils.SwitchDate(resArticlecomment.getUpdatedate()));
		// Remark names are looked up only when logged in; otherwise the comment's stored username
		// is shown.
		if (HtkHelper.getInstance().isLoggedIn()) {
			String remarkName = AccountUtils.getContactNickName(false, null,
					resArticlecomment.getUserid());
			if (!TextUtils.isEmpty(remarkName)) {
				holder.name.setText(remarkName);
			} else {
				holder.name.setText(resArticlecomment.getUsername());
			}
		} else {
			holder.name.setText(resArticlecomment.getUsername());
		}
		Account account = null;
		if(!TextUtils.isEmpty(resArticlecomment.getAvatar())){
			if (holder.commentUserAvatar.getTag().toString().equals(resArticlecomment.getId())) {
				ImageLoader.getInstance().displayImage(resArticlecomment.getAvatar(),holder.commentUserAvatar);
			}
		}else{
			// The current user's own record is read from AccountDao; any other author is looked up
			// among contacts in UserDao.
			if(resArticlecomment.getUserid().equals(HtkHelper.getInstance().getCurrentUsernID())){
				AccountDao accountDao = new AccountDao(context);
				account = accountDao.getAccountById(resArticlecomment.getUserid());
			}else{
				UserDao userDao = new UserDao(context);
				account = userDao.getContactById(resArticlecomment.getUserid());
			}
			if(account!=null){
				if(!TextUtils.isEmpty(account.getShrinkavatar())){
					if (holder.commentUserAvatar.getTag().toString().equals(resArticlecomment.getId())) {
						ImageLoader.getInstance().displayImage(account.getShrinkavatar(),holder.commentUserAvatar);
					}
				}else {
					// An account type other than 0, 1 or 2 leaves the avatar as it was.
					if (account.getType() == 0) {
						if (holder.commentUserAvatar.getTag().toString().equals(resArticlecomment.getId())) {
							ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dazong, holder.commentUserAvatar);
						}
					} else if (account.getType() == 1) {
						if (holder.commentUserAvatar.getTag().toString().equals(resArticlecomment.getId())) {
							ImageLoader.getInstance().displayImage("drawable://" + R.drawable.doctor, holder.commentUserAvatar);
						}
					} else if (account.getType() == 2) {
						if (holder.commentUserAvatar.getTag().toString().equals(resArticlecomment.getId())) {
							ImageLoader.getInstance().displayImage("drawable://" + R.drawable.jingjiren,holder.commentUserAvatar);
						}
					}
				}
			}else{
				// Cancelling the pending load and clearing the drawable stops a recycled row from
				// showing the previous comment's avatar while the server lookup runs.
				ImageLoader.getInstance().cancelDisplayTask(holder.commentUserAvatar);
				holder.commentUserAvatar.setImageDrawable(null);
				// Operation type 0 becomes msg.what, the only value the handler acts on.
				findToken(0,resArticlecomment.getUserid(),holder.commentUserAvatar,resArticlecomment.getId());
			}
		}
		holder.comment.setText(resArticlecomment.getContext());
		return convertView;
	}

	/**
	 * Requests the account for userid as seen by the current user, then applies the same avatar
	 * rules as getView but sets drawables directly.
	 */
	private void findAccountAvatar(String userid,final ImageView imageView,final String id,String token){
		RequestParams params = new RequestParams();
		params.put("frienduserid", userid);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		GetDataFromServer server = new GetDataFromServer();
		server.getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
			@Override
			public void onSuccess(Account account) {
				if (account != null) {
					if(!TextUtils.isEmpty(account.getShrinkavatar())){
						// Checked because the response may arrive after the row has been rebound
						// to another comment.
						if (imageView.getTag().toString().equals(id)) {
							ImageLoader.getInstance().displayImage(account.getShrinkavatar(),imageView);
						}
					}else {
						if (account.getType() == 0) {
							if (imageView.getTag().toString().equals(id)) {
								imageView.setImageResource(R.drawable.dazong);
							}
						} else if (account.getType() == 1) {
							if (imageView.getTag().toString().equals(id)) {
								imageView.setImageResource(R.drawable.doctor);
							}
						} else if (account.getType() == 2) {
							if (imageView.getTag().toString().equals(id)) {
								imageView.setImageResource(R.drawable.jingjiren);
							}
						}
					}
				}
			}
			// Errors and list results are ignored, so the avatar stays empty when the lookup
			// fails.
			@Override
			public void onError(int code, String msg) {
				
			}
			
			@Override
			public void onSuccessMsg(String msg) {
				
			}
			
			@Override
			public void onSuccess(List<Account> list) {
				
			}
		});
	
	}
	class viewHolder {
		TextView time, name, comment;
		CircleImageView commentUserAvatar;
	}
	/**
	 * Fetches a token asynchronously and passes optType, userid, the view and the comment id to
	 * the handler in one Message.
	 */
	private void findToken(final int optType, final String userid, final Object obj,final String id){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo value) {
				// msg.getData() creates the bundle on its first call and returns the same one
				// afterwards, so all three puts land together.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token",
						value.getToken());
				msg.obj = obj;
				msg.getData().putString("userid", userid);
				msg.getData().putString("id", id);
				handler.sendMessage(msg);
			}
			// Neither error path posts a message, so the avatar stays cleared.
			@Override
			public void onError(String msg) {

			}
			
			@Override
			public void onError(int id, String msg) {
				
			}
		});
	}
}
