/*
 * Binds appointment records into rows showing a doctor's job title, time range, name, visit date
 * and avatar. Job title and name come from the appointment or the local contact table, and only a
 * missing name goes to the server. That path runs through findToken, mHandler and findAccount,
 * which writes the reply into the name view only if its tag still holds the same doctor id. The
 * avatar never waits on the server: it uses the local contact's avatar or a bundled doctor image.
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
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Me_AppointmentListAdapter extends BaseAdapter {

	private Context context;
	
	private List<DocAppointmentCustom> list;

	public Me_AppointmentListAdapter(Context context,List<DocAppointmentCustom> list) {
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
					R.layout.act_me_appointmentlist_item, parent, false);
			holder = new viewHolder();
			
			holder.date = (TextView) convertView.findViewById(R.id.me_appointment_date);
			holder.div = (TextView) convertView.findViewById(R.id.me_appointment_div);
			holder.name = (TextView) convertView.findViewById(R.id.me_appointment_name);
			holder.time = (TextView) convertView.findViewById(R.id.me_appointment_time);
			holder.icon = (ImageView) convertView.findViewById(R.id.me_appointment_img);
			
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		
		DocAppointmentCustom info = list.get(position);
		// The job title view is tagged with the appointment id before the title is chosen.
		holder.div.setTag(info.getId());
		//设置身份
		if(!TextUtils.isEmpty(info.getDocjobtitle())){
			// The title stored on the appointment wins; titles over seven characters become the
			// first seven plus "...", so a ten-character title shows seven and the ellipsis.
			holder.div.setVisibility(View.VISIBLE);
			if(holder.div.getTag().toString().equals(info.getId())){
				
				if(info.getDocjobtitle().length()>7){
					holder.div.setText(info.getDocjobtitle().substring(0, 7)+"...");
				}else{
					holder.div.setText(info.getDocjobtitle());
				}
			}
		}else{
			// Without it, the doctor's local contact record supplies the title, and the view is
			// hidden when neither the record nor its title exists.
			UserDao userDao = new UserDao(context);
			Account account = userDao.getContactById(info.getDoctorid());
			if(account!=null){
				if(!TextUtils.isEmpty(account.getJobtitlename())){
					
					holder.div.setVisibility(View.VISIBLE);
					if(holder.div.getTag().toString().equals(info.getId())){
						
						if(account.getJobtitlename().length()>7){
							holder.div.setText(account.getJobtitlename().substring(0, 7)+"...");
						}else{
							holder.div.setText(account.getJobtitlename());
						}
					}
					
				}else{
					
					holder.div.setVisibility(View.GONE);
				}
			}else{
			
				holder.div.setVisibility(View.GONE);
			}
		}
		
		// An empty visit date clears the text so a recycled row does not keep the previous date.
		if(!TextUtils.isEmpty(info.getVisitdate())){
			
			holder.time.setText(DateUtils.stringToDateString(info.getVisitdate(), null));
		}else{
			holder.time.setText("");
		}
		// The doctor id tag lets findAccount drop a reply that arrives after this row was rebound
		// to another doctor.
		holder.name.setTag(info.getDoctorid());
		// Name order: the local contact name from AccountUtils, then the appointment's remark
		// name, then its nickname, each cut to five characters plus "...".
		String name = AccountUtils.getContactNickName(false, null, info.getDoctorid());
		if(!TextUtils.isEmpty(name)){
			if(name.length()>5){
				name = name.substring(0, 5)+"...";
			}
			holder.name.setText(name);
		}else{
			
			String makeName =null;
			if(!TextUtils.isEmpty(info.getDoctorRemarkName())){
				makeName = info.getDoctorRemarkName();
			}else if(!TextUtils.isEmpty(info.getDocnickname())){
				makeName = info.getDocnickname();
			}else{

				// With no name anywhere, the text is cleared at once and filled later by the
				// server lookup.
				holder.name.setText("");
				findToken(0, info.getDoctorid(), holder.name);
			}
			
			if(!TextUtils.isEmpty(makeName)){
				if(makeName.length()>5){
					makeName = makeName.substring(0, 5)+"...";
				}
				
				holder.name.setText(makeName);
			}
		}
		holder.date.setText(context.getString(R.string.visitschedule_appointment_date)+":"+
				 info.getStarttime()+"-"+info.getEndtime());
		
		UserDao mDao = new UserDao(context);
		// A missing contact and a missing avatar URL both fall back to the bundled doctor image,
		// so every bind issues one image call.
		Account account = mDao.getContactById(info.getDoctorid());
		if(account!=null){
			if(!TextUtils.isEmpty(account.getShrinkavatar())){
				ImageLoader.getInstance().displayImage(account.getShrinkavatar(), holder.icon);
				
			}else{
				
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.doctor, holder.icon);
			}
		}else{

			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.doctor, holder.icon);
		}
		return convertView;

	}

	/**
	 * Bound to the looper of the thread that creates the adapter; only what 0 is handled, starting
	 * the name lookup with the id and token from the message data.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				
				findAccount(msg.getData().getString("id"), (TextView)msg.obj, msg.getData().getString("token"));
				
				break;

			default:
				break;
			}
			
		};
		
	};
	
	/**
	 * Requests the doctor's account with the current user id and token. A null reply, or a tag no
	 * longer equal to id, compared null-safely, is dropped; otherwise the true name, or else the
	 * nickname, is shown cut to five characters. Errors leave the text empty.
	 */
	private void findAccount(final String id, final TextView view, String token) {
		RequestParams params = new RequestParams();
		params.put("frienduserid", id);
		params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID,
				new ObjectCallBack<Account>() {

					@Override
					public void onSuccess(Account object) {
						if(object == null || (id == null ? view.getTag() != null : !id.equals(view.getTag()))){
							return;
						}
						if(!TextUtils.isEmpty(object.getTruename())){
							if(object.getTruename().length()>5){
								view.setText(object.getTruename().substring(0, 5)+"...");
							}else{
								view.setText(object.getTruename());
							}
						}else if(!TextUtils.isEmpty(object.getNickname())){
							
							if(object.getNickname().length()>5){
								view.setText(object.getNickname().substring(0, 5)+"...");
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
	 * Fetches a token and passes it, the id and the target view to mHandler as a Message whose
	 * what is optType; token errors end the chain silently.
	 */
	private void findToken(final int optType,final String id,final Object object){
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			
			@Override
			public void onSuccess(TokenInfo info) {
				  
				Message msg = new Message();
				msg.what=optType;
				msg.getData().putString("token", info.getToken());
				msg.getData().putString("id", id);
				msg.obj=object;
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
		TextView date, div,name,time;
		ImageView icon;
	}
}
