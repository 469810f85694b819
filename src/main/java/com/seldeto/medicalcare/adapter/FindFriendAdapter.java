/*
 * Shows a list of people as rows with name, job title, short intro and avatar. Rows come either
 * from education-experience records or from doctor records, depending on the mode passed in. For
 * an education row whose name is not known locally, getView starts a two-step lookup. findToken
 * fetches a token and posts it, with the user id and the name TextView, to the handler. The
 * handler then calls findAccount, which requests the account and writes its nickname only if the
 * TextView still carries that user id as its tag. Row views are recycled through a holder kept in
 * the view tag.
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
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindFriendAdapter extends BaseAdapter
{
	private Context context;
	private List<UserEducationExperienceCustom> list;
	private List<DoctorCustom> dCustomslist;
	private int res; // 判断是普通病友还是医生病友

	public FindFriendAdapter(Context context,
			List<UserEducationExperienceCustom> list, int res,
			List<DoctorCustom> dCustomslist)
	{
		this.context = context;
		this.list = list;
		this.res = res;
		this.dCustomslist = dCustomslist;
	}

	@Override
	public int getCount()
	{
		// Mode 1 reads the education list; any other value reads the doctor list, so only the list
		// for the active mode has to be non-null.
		if (res == 1)
		{
			return list.size();
		} else
		{
			return dCustomslist.size();
		}
	}

	@Override
	public Object getItem(int position)
	{
		if (res == 1)
		{
			return list.get(position);
		} else
		{
			return dCustomslist.get(position);
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		viewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_findfriend_listitem, parent, false);
			viewHolder = new viewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_find_name);
			viewHolder.jobname = (TextView) convertView
					.findViewById(R.id.tv_find_jobname);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.iv_find_usericon);
			viewHolder.intro = (TextView) convertView
					.findViewById(R.id.tv_find_intro);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (viewHolder) convertView.getTag();
		}
		if (res == 1)
		{
			UserEducationExperienceCustom eduexp = list.get(position);
			// The record id is put on the icon tag and compared below before the avatar is loaded.
			viewHolder.icon.setTag(eduexp.getId());
			String nickname = AccountUtils.getContactNickName(false, null,
					eduexp.getUserid());
			// The user id on the name view is the key the async nickname reply is checked against,
			// because a recycled row may have been rebound to another user by the time the reply
			// arrives.
			viewHolder.name.setTag(eduexp.getUserid());
			if (!TextUtils.isEmpty(nickname))
			{
				viewHolder.name.setText(nickname);
			} else
			{
				// Blank text clears any name left over from a recycled row while the server lookup
				// runs; if the lookup fails, the name stays blank.
				viewHolder.name.setText("");
				findToken(0, eduexp.getUserid(), viewHolder.name);
			}
			if (!TextUtils.isEmpty(eduexp.getJobtitle()))
			{
				viewHolder.jobname.setText(eduexp.getJobtitle());
			} else
			{
				// A missing job title shows the job label followed by the not-set text.
				viewHolder.jobname.setText(context
						.getString(R.string.fra_me_job_jbname)
						+ ":"
						+ context.getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(eduexp.getIntro()))
			{
				// Intros over 20 characters pass through CommonUtils.SubStr with bounds 0 and 19
				// and an ellipsis suffix; shorter ones are shown whole after the summary label.
				if (eduexp.getIntro().length() > 20)
				{
					viewHolder.intro.setText(context
							.getString(R.string.chat_msg_summary)
							+ ":"
							+ CommonUtils.SubStr(eduexp.getIntro(), 20,
									Integer.valueOf(0), Integer.valueOf(19),
									"..."));
				} else
				{
					viewHolder.intro.setText(context
							.getString(R.string.chat_msg_summary)
							+ ":" + eduexp.getIntro());
				}
			} else
			{
				viewHolder.intro.setText(context
						.getString(R.string.chat_msg_summary)
						+ ":"
						+ context.getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(eduexp.getAvatar()))
			{
				// 必须写上下面这一行，否则会出现listview滑动，图片会自动改变的情况
				if (viewHolder.icon.getTag().toString().equals(eduexp.getId()))
				{
					ImageLoader.getInstance().displayImage(eduexp.getAvatar(),
							viewHolder.icon);
				}

			} else
			{
				if (viewHolder.icon.getTag().toString().equals(eduexp.getId()))
				{
					ImageLoader
							.getInstance()
							.displayImage(
									"drawable://" + R.drawable.doctor,
									viewHolder.icon);
				}

			}
		} else
		{
			DoctorCustom dCustom = dCustomslist.get(position);
			viewHolder.icon.setTag(dCustom.getId());
			// Doctor rows use the local contact nickname when present and otherwise the nickname
			// in the record, so no network lookup starts in this branch.
			String nickname = AccountUtils.getContactNickName(false, null,
					dCustom.getId());
			if (!TextUtils.isEmpty(nickname))
			{
				viewHolder.name.setText(nickname);
			} else
			{
				viewHolder.name.setText(dCustom.getNickname());
			}

			if (!TextUtils.isEmpty(dCustom.getJobtitlename()))
			{
				viewHolder.jobname
						.setText(context.getString(R.string.fra_me_job_jbname)
								+ ":" + dCustom.getJobtitlename());
			} else
			{
				viewHolder.jobname
						.setText(context.getString(R.string.fra_me_job_jbname)
								+ ":"
								+ context.getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(dCustom.getIntro()))
			{
				if (dCustom.getIntro().length() > 20)
				{
					viewHolder.intro.setText(context
							.getString(R.string.chat_msg_summary)
							+ ":"
							+ CommonUtils.SubStr(dCustom.getIntro(), 20,
									Integer.valueOf(0), Integer.valueOf(19),
									"..."));
				} else
				{
					viewHolder.intro.setText(context
							.getString(R.string.chat_msg_summary)
							+ ":" + dCustom.getIntro());
				}
			} else
			{
				viewHolder.intro.setText(context
						.getString(R.string.chat_msg_summary)
						+ ":"
						+ context.getString(R.string.fra_me_job_noset));
			}
			if (!TextUtils.isEmpty(dCustom.getAvatar()))
			{
				// 必须写上下面这一行，否则会出现listview滑动，图片会自动改变的情况
				if (viewHolder.icon.getTag().toString()
						.equals(dCustom.getId()))
				{
					ImageLoader.getInstance().displayImage(
							dCustom.getAvatar(), viewHolder.icon);
				}

			} else
			{
				if (viewHolder.icon.getTag().toString()
						.equals(dCustom.getId()))
				{
					// The pending load is cancelled first, so a late avatar cannot overwrite the
					// cleared view; the default then goes in as the background, with no foreground
					// image.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.icon);
					viewHolder.icon.setImageDrawable(null);
					viewHolder.icon.setBackgroundResource(R.drawable.doctor);
				}

			}
		}
		return convertView;
	}

	class viewHolder
	{
		TextView name;
		TextView jobname;
		TextView intro;
		ImageView icon;
	}

	/**
	 * Built with the no-argument constructor, the handler is bound to the looper of the thread
	 * that creates the adapter, so findAccount is started there rather than on the token
	 * callback's thread. Only what 0 is handled, which is the type getView passes to findToken.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				findAccount(msg.getData().getString("id"), (TextView) msg.obj,msg.getData().getString("token"));
			}
		}				
	};
	
	/**
	 * 获取token，并将id和组件对象通过handler交给后续处理
	 * 
	 * @param optType
	 *            消息的类型
	 * @param id
	 *            账号id
	 * @param o
	 *            组件对象
	 */
	private void findToken(final int optType, final String id, final Object o)
	{
		// Both error callbacks do nothing, so a failed token fetch leaves the name as getView set
		// it.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>()
		{

			@Override
			public void onError(int errCode, String errMsg)
			{
			}

			@Override
			public void onError(String errMsg)
			{

			}

			@Override
			public void onSuccess(TokenInfo tokenInfo)
			{
				Message msg = new Message();
				msg.what = optType;
				// getData creates the message bundle when it is absent; the token and id travel in
				// the bundle, while the target TextView travels in obj.
				msg.getData().putString("token", tokenInfo.getToken());
				msg.getData().putString("id", id);
				msg.obj = o;
				handler.sendMessage(msg);
			}
		});
	}
	
	private void findAccount(final String askuid, final TextView Tx_usernickname,
			String token)
	{
		// The request names the friend, the current user from HtkHelper and the token, and goes to
		// UrlManager.FIND_ACCOUNTBYID through GetDataFromServer.getSingle.
		RequestParams params = new RequestParams();
		params.put("frienduserid", askuid);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>()
				{

					@Override
					public void onError(int errCode, String errMsg)
					{

					}

					@Override
					public void onSuccess(Account result)
					{
						// The tag check drops replies for a TextView that has since been rebound
						// to another user id, so a slow reply cannot label the wrong row. Errors,
						// list results and message callbacks are ignored.
						if (askuid.equals(Tx_usernickname.getTag()))
						{
							Tx_usernickname.setText(result.getNickname());
						}
					}

					@Override
					public void onSuccess(List<Account> result)
					{

					}

					@Override
					public void onSuccessMsg(String msg)
					{
					}

				});
	}
}
