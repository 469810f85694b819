/*
 * Binds a list of appointment records into rows that show the visit date, a time range, the
 * patient's name and a round avatar. Name and avatar come first from the appointment fields and
 * the local contact table. When those are missing, findToken fetches a token and posts a Message
 * to mHandler, and the handler starts a server lookup by patient id. Each reply is written into
 * its view only if that view's tag still holds the same patient id, because a recycled row may
 * have moved on to another patient. Message what 0 drives the name lookup and 1 the avatar lookup.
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
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Me_AppointmentAdapter extends BaseAdapter {

	private Context context;

	private List<DocAppointmentCustom> list;

	public Me_AppointmentAdapter(Context context,
			List<DocAppointmentCustom> list) {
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
		// A row is inflated only when no recycled view is offered; the holder caches the four
		// child views in the row's tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_me_appointment_item, parent, false);
			holder = new viewHolder();

			holder.date = (TextView) convertView
					.findViewById(R.id.txt_appointment_date);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_appointment_time);
			holder.name = (TextView) convertView
					.findViewById(R.id.txt_appointment_name);
			holder.icon = (MyRoundImageView) convertView
					.findViewById(R.id.iv_appointment_icon);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		DocAppointmentCustom info = list.get(position);
		// Both the name and the icon are tagged with the patient id so late server replies can be
		// matched against the row: a row reused from patient A to patient B ignores A's reply.
		holder.name.setTag(info.getPatientid());
		holder.icon.setTag(info.getPatientid());

		if (info.getVisitdate() != null) {

			holder.date.setText(DateUtils.stringToDateString(
					info.getVisitdate(), null));
		}
		String name = null;

		if (!TextUtils.isEmpty(info.getPatientRemarkName())) {
			name = info.getPatientRemarkName();
		} else {
			name = info.getPatientnickname();
		}

		if (!TextUtils.isEmpty(name)) {
			// A remark name wins over the nickname, and names over nine characters are cut to the
			// first nine plus "...", so a 12-character name shows nine characters and the
			// ellipsis.
			if (name.length() > 9) {
				name = name.substring(0, 9) + "...";
			}
			holder.name.setText(name);
		} else {
			
			// In this branch the remark name and nickname are tried again with the same
			// nine-character cut before falling back to a server lookup.
			String makeName =null;
			if (TextUtils.isEmpty(info.getPatientRemarkName())) {
				makeName = info.getPatientnickname();
			} else {
				makeName = info.getPatientRemarkName();
			}
			holder.name.setText(makeName);
			
			if(!TextUtils.isEmpty(info.getPatientRemarkName())){
				if(info.getPatientRemarkName().length()>9){
					makeName = info.getPatientRemarkName().substring(0, 9)+"...";
				}else{
					makeName = info.getPatientRemarkName();
				}
				holder.name.setText(makeName);
				
			}else if(!TextUtils.isEmpty(info.getPatientnickname())){
				if(info.getPatientnickname().length()>9){
					makeName = info.getPatientnickname().substring(0, 9)+"...";
				}else{
					makeName = info.getPatientnickname();
				}
				holder.name.setText(makeName);
				
			}else{

				// The name comes from the server after a token fetch. The TextView is captured
				// now, and the reply is written into it only if the row still shows this patient.
				findToken(0, info.getPatientid(), holder.name);
			}
		}
		// The time line is the localized label, a colon, then start and end joined by a hyphen,
		// for example label:09:00-09:30.
		holder.time.setText(context
				.getString(R.string.visitschedule_appointment_date)
				+ ":"
				+ info.getStarttime()
				+ "-"
				+ info.getEndtime());

		// A new UserDao is made on every bind; the local contact record decides the avatar, and a
		// patient missing from it triggers the remote lookup.
		UserDao mDao = new UserDao(context);
		Account contactAccount = mDao.getContactById(info.getPatientid());
		if (contactAccount != null) {

			if (!TextUtils.isEmpty(contactAccount.getShrinkavatar())) {
				ImageLoader.getInstance().displayImage(
						contactAccount.getShrinkavatar(), holder.icon);
			} else {
				// Without a stored avatar URL, account type 0, 1 or 2 picks the dazong, doctor or
				// jingjiren drawable; any other type sets no image here.
				if (contactAccount.getType() == 0) {
					ImageLoader
							.getInstance()
							.displayImage(
									"drawable://" + R.drawable.dazong,
									holder.icon);
				} else if (contactAccount.getType() == 1) {
					ImageLoader
							.getInstance()
							.displayImage(
									"drawable://" + R.drawable.doctor,
									holder.icon);
				} else if (contactAccount.getType() == 2) {
					ImageLoader
							.getInstance()
							.displayImage(
									"drawable://" + R.drawable.jingjiren,
									holder.icon);
				}
			}

		}else{

			// Cancelling any pending load and clearing the image first keeps an earlier request
			// for this recycled view from painting over it, and leaves the icon empty until the
			// reply arrives.
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
			findToken(1, info.getPatientid(), holder.icon);
		}
		return convertView;

	}

	/**
	 * Requests the account with this id for the current user, using the token handed over by
	 * findToken. On a matching reply the true name is preferred over the nickname, each cut to
	 * nine characters plus "..."; errors are ignored, so the view keeps what it showed.
	 */
	private void findAccountName(final String id, final TextView view, String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", id);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

					@Override
					public void onSuccess(Account object) {
						if(object == null || !TextUtils.equals(id, (String) view.getTag())){
							return;
						}
						if(!TextUtils.isEmpty(object.getTruename())){
								if(object.getTruename().length()>9){
									view.setText(object.getTruename().substring(0, 9)+"...");
						
								}else{
									view.setText(object.getTruename());
						
								}
						}else if(!TextUtils.isEmpty(object.getNickname())){
							if(object.getNickname().length()>9){
								view.setText(object.getNickname().substring(0, 9)+"...");
					
							}else{
								view.setText(object.getNickname());
					
							}
						}
					}

					@Override
					public void onError(int errorcode, String message) {

					}

					@Override
					public void onSuccessMsg(String message) {
					}

					@Override
					public void onSuccess(List<Account> object) {
					}

				});
	}

	/**
	 * Same request as findAccountName, but the reply sets the avatar: the shrunk avatar URL when
	 * present, else a drawable chosen by type 0, 1 or 2, behind the same tag check.
	 */
	private void findAccountAvatar(final String id, final ImageView imageView,
			String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", id);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

					@Override
					public void onSuccess(Account object) {
						if (object != null && TextUtils.equals(id, (String) imageView.getTag())) {
							if (!TextUtils.isEmpty(object.getShrinkavatar())) {
								ImageLoader.getInstance().displayImage(
										object.getShrinkavatar(), imageView);
							} else {
								if (object.getType() == 0) {
									imageView
											.setImageResource(R.drawable.dazong);
								} else if (object.getType() == 1) {
									imageView.setImageResource(R.drawable.doctor);
								} else if (object.getType() == 2) {
									imageView.setImageResource(R.drawable.jingjiren);
								}
							}
						}
					}

					@Override
					public void onError(int errorcode, String message) {

					}

					@Override
					public void onSuccessMsg(String message) {
					}

					@Override
					public void onSuccess(List<Account> object) {
					}

				});
	}

	/**
	 * Created without a Looper, this handler is bound to the thread that builds the adapter, so
	 * the server requests start there rather than inside the token callback; data carries id and
	 * token, obj the target view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				findAccountName(msg.getData().getString("id"),
						(TextView) msg.obj, msg.getData().getString("token"));
				break;
			case 1:

				findAccountAvatar(msg.getData().getString("id"),
						(ImageView) msg.obj, msg.getData().getString("token"));
				break;

			default:
				break;
			}

		};
	};

	/**
	 * optType becomes the message's what; token errors are ignored, so no lookup happens and the
	 * row stays as bound.
	 */
	private void findToken(final int optType, final String id,
			final Object object) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo info) {

				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", info.getToken());
				msg.getData().putString("id", id);
				msg.obj = object;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String object) {

			}

			@Override
			public void onError(int errorcode, String message) {

			}
		});
	}

	class viewHolder {
		TextView date, time, name;
		MyRoundImageView icon;
	}
}
