/*
 * Lists invitation records with an avatar, invite code, name and type-specific labels, where type
 * "0", "1" and "2" pick the default avatar and the label. When the current user is a doc agent,
 * doctor rows (type "1") also show a certification status, and tapping that status runs a flow. If
 * the agent's own account status is not 2, a dialog offers to open Me_JingJiRenSetActivity.
 * Otherwise a related doctor with status 3 is looked up in the local database. If it is not there,
 * a token is fetched, then the wait-approve doctor list is downloaded and saved. Each step hands
 * off through handler, which uses what 0 for the list request and what 1 to open
 * Me_MyDoctorGetIdentficationActivity.
 */
package com.seldeto.medicalcare.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Me_JingJiRenSetActivity;
import com.seldeto.medicalcare.activity.Me_MyDoctorGetIdentficationActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncDoctor;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserInviterecordCustom;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendAdapter extends BaseAdapter {
	private Context context;
	private List<UserInviterecordCustom> list;
	/**
	 * Loaded once when the adapter is built, so later changes to the agent's own status are not
	 * seen until a new adapter exists; each status click reads its status.
	 */
	private Account myaccount;
	
	public InviteFriendAdapter(Context context, List<UserInviterecordCustom> list) {
		this.context = context;
		this.list = list;
		myaccount = DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID());
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the record itself, unlike getItemId, which returns the position.
		return list.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_queryaccount, parent, false);
			holder = new viewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.job = (TextView) convertView.findViewById(R.id.signature);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.status = (TextView) convertView.findViewById(R.id.tv_identification);
			holder.intro = (TextView)convertView.findViewById(R.id.intro);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		UserInviterecordCustom account = list.get(position);
		// The avatar is tagged with the record id, and the tag is compared against that id before
		// any image is loaded into it.
		holder.avatar.setTag(account.getId());
		// The intro line is hidden on every row.
		holder.intro.setVisibility(View.GONE);
		// An empty code shows the not-set label, and a null code leaves the code view untouched.
		if(account.getCode()!=null){
			if (!TextUtils.isEmpty(account.getCode()))
				holder.code.setText(context.getString(R.string.far_me_code)
						+ ":" + account.getCode());
			else
				holder.code.setText(context.getString(R.string.far_me_code)
						+ ":"
						+ context.getString(R.string.fra_me_job_noset));
		}
		
		if (!TextUtils.isEmpty(account.getAvatar())) {
			if (holder.avatar.getTag().toString().equals(account.getId()))
				ImageLoader.getInstance().displayImage(account.getAvatar(),
						holder.avatar);
		} else {
			// Without an avatar URL the default drawable is chosen by type; for any other type
			// nothing is loaded.
			if (holder.avatar.getTag().toString().equals(account.getId())){
				if(account.getType().equals("0")){
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.dazong, holder.avatar);
				}else if(account.getType().equals("1")){
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.doctor, holder.avatar);
				}else if(account.getType().equals("2")){
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.jingjiren, holder.avatar);	
				}
				
			}
				
		}
		if (!TextUtils.isEmpty(account.getNickname())){
			holder.nameView.setText(account.getNickname());
		}	
		else
			holder.nameView.setText(context
					.getString(R.string.fra_me_job_noset));
		// Doctors get a job-title line; types "0" and "2" instead get a role label added to the
		// name.
		if(account.getType().equals("1")){
			if (!TextUtils.isEmpty(account.getDocJobtitle()))
				holder.job.setText(context.getString(R.string.fra_me_job_jbname)
						+ ":" + account.getDocJobtitle());
			else
				holder.job.setText(context.getString(R.string.fra_me_job_jbname)
						+ ":" + context.getString(R.string.fra_me_job_noset));				
			holder.job.setVisibility(View.VISIBLE);
			holder.nickname.setVisibility(View.GONE);
		}else if(account.getType().equals("0")){
			// Reads back the name just set above, so a nickname "nick" becomes "nick(<common user
			// label>)".
			holder.nameView.setText(String.format("%s(%s)",holder.nameView.getText(),context.getString(R.string.regist_common_user)));
			holder.job.setVisibility(View.GONE);
			holder.nickname.setVisibility(View.GONE);
		}else if(account.getType().equals("2")){
			holder.nameView.setText(String.format("%s(%s)",holder.nameView.getText(),context.getString(R.string.broker_objtype)));
			holder.job.setVisibility(View.GONE);
			holder.nickname.setVisibility(View.GONE);
		}

		// Users who are not doc agents get no status listener, and the status view's visibility is
		// not changed for them.
		if(HtkHelper.getInstance().isDocAgent()){
			if(account.getType().equals("1")){
				holder.status.setVisibility(View.VISIBLE);
				// Status 2 shows the apply-false text, 3 shows go-to-identification, 1 shows
				// passed, and any other value shows not submitted.
				if(account.getStatus()==2){
					holder.status.setText(context.getString(R.string.fra_me_jingjiren_hezuo_applyfalse));
				}else if(account.getStatus()==3){
					holder.status.setText(context.getString(R.string.fra_goto_identication));
				}else if(account.getStatus()==1){
					holder.status.setText(context.getString(R.string.fra_me_details_identication_ispass));
				}else{
					holder.status.setText(context.getString(R.string.not_submit_idents));
				}
			}else{
				holder.status.setVisibility(View.GONE);
			}
			// Attached on every row for agents, although the status view is visible only on doctor
			// rows.
			holder.status.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only an agent whose own account status is 2 may act on a doctor; any other
					// status gets the prompt dialog instead.
					if (myaccount.getStatus() != 2) {
						final Dialog dialog = new Dialog(context,
								R.style.MyDialogStyle);
						View view = LayoutInflater.from(context).inflate(
								R.layout.act_contact_userset_setmsg, null);
						dialog.setCanceledOnTouchOutside(true);

						final TextView msg = (TextView) view
								.findViewById(R.id.chat_msg_context);
						msg.setText(context
								.getString(R.string.far_invite_hezuo_tips));
						Button btn_ok = (Button) view
								.findViewById(R.id.chat_msg_ok);
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										Me_JingJiRenSetActivity.class);
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
						Button btn_cancel = (Button) view
								.findViewById(R.id.chat_msg_cancel);
						btn_cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true);
						dialog.setContentView(view);
						dialog.show();
					}else{
						// Only status 3 with isRelated 1 opens the identification screen; status 2
						// and unrelated status-3 rows do nothing.
						if(list.get(position).getStatus()==3 && list.get(position).getIsRelated() == 1){
							// A doctor cached by an earlier getWaitApproveDoctorList call skips
							// both network requests.
							DoctorCustom doctorCustom = DBManager.getInstance().getIdentificationDoctor(list.get(position).getInviteeuserid());
							if(doctorCustom==null || TextUtils.isEmpty(doctorCustom.getId()) ){
								// optType 0 becomes the message's what, which makes handler call
								// getWaitApproveDoctorList with the fetched token.
								findToken(0, position);
							}else{
								// A cached hit goes through the same what-1 handler path as a
								// downloaded one, so the launch code exists only once.
								Message msg = new Message();
								msg.what=1;
								Bundle bundle = new Bundle();
								bundle.putSerializable("doctorCustom", doctorCustom);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}else if(list.get(position).getStatus()==1){
							ToastUtil.show(context, context.getString(R.string.doctor_identication_ispass));
						}else if(list.get(position).getStatus()==0){
							ToastUtil.show(context, context.getString(R.string.doctor_identication_not_submit));
						}
					}
				}
			});
		}
		
		return convertView;
	}
	class viewHolder {
		ImageView avatar;
		TextView nameView;
		TextView job;
		TextView code;
		TextView nickname;
		TextView status;
		TextView intro;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
	 * messages from the network callbacks run there. In handleMessage, what 0 carries "token" and
	 * "position", and what 1 carries a serialized DoctorCustom under "doctorCustom".
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				getWaitApproveDoctorList(msg.getData().getInt("position"), msg.getData().getString("token"));
			}
			if(msg.what==1){
				// The "position" extra holds the list index set by setPosition in
				// getWaitApproveDoctorList, or whatever value the cached object held.
				DoctorCustom doctorCustom = (DoctorCustom)msg.getData().getSerializable("doctorCustom");
				context.startActivity(new Intent(context, Me_MyDoctorGetIdentficationActivity.class)
				
			.putExtra("good", doctorCustom.getGoodat())
			.putExtra("intro", doctorCustom.getIntro())
			.putStringArrayListExtra("list", (ArrayList<String>)doctorCustom.getSqcUrlList())
			.putExtra("name", !TextUtils.isEmpty(doctorCustom.getTruename())?doctorCustom.getTruename():doctorCustom.getNickname())
			.putExtra("job", doctorCustom.getJobtitlename())
			.putExtra("id", doctorCustom.getId())
			.putExtra("position", doctorCustom.getPosition())
			.putExtra("avatar", doctorCustom.getAvatar())
			.putExtra("code", doctorCustom.getCode()));
			}
		};
	};
	
	/**
	 * Saves every returned doctor to the database for later clicks, then searches for the one
	 * whose id matches this row's invitee. If several match, the last one wins; if none match,
	 * nothing opens.
	 */
	private void getWaitApproveDoctorList(final int position, String token){
		AsyncDoctor.getWaitApproveDoctorList(HtkHelper.getInstance().getCurrentUsernID(), token, new ValueCallBack<List<DoctorCustom>>() {

			@Override
			public void onSuccess(List<DoctorCustom> value) {
				DBManager.getInstance().saveIdentificationDoctorList(value);
				DoctorCustom dd = null;
				String id = list.get(position).getInviteeuserid();
				for(DoctorCustom doctorCustom : value){
					if(id.equals(doctorCustom.getId())){
						doctorCustom.setPosition(position);
						dd = doctorCustom;
					}	
				}
				if(dd!=null){
					Message msg = new Message();
					msg.what=1;
					Bundle bundle = new Bundle();
					bundle.putSerializable("doctorCustom", dd);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtil.show(context, msg);
			}
			
			@Override
			public void onError(String errorMsg) {}
		});
	}
	
	/**
	 * optType becomes the message's what for handler. Both error overloads are empty, so a failed
	 * token request gives the user no feedback.
	 */
	private void findToken(final int optType, final int position) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo value) {
				Message msg = new Message();
				msg.what=optType;
				// getData() creates the message's Bundle if it has none, so values put here travel
				// with the message without calling setData.
				msg.getData().putString("token", value.getToken());
				msg.getData().putInt("position", position);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int code, String msg) {
			}

			@Override
			public void onError(String errorMsg) {
			}

		});

	}
}
