/*
 * Backs the online-consultation appointment list: each row shows the patient's name, the
 * appointment time range, a handling status and an avatar. Items are stored and fetched by
 * ArrayAdapter, while getView picks the layout from res and binds the fields. The name and avatar
 * both come from the local contact data, keyed by the patient id.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 在线问诊患者预约列表
 */
public class Me_NetHealthInquiry_AppointmentAdapter extends
		ArrayAdapter<VDocNetscheDocnetschetimeCustom> {

	private static final String TAG = "Me_NetHealthInquiry_AppointmentAdapter";
	private LayoutInflater layoutInflater;

	// app列表适配器数据源
	List<VDocNetscheDocnetschetimeCustom> appointmentCustomList;
	private Context context;
	/**
	 * Layout resource for rows; 0 selects the default appointment layout.
	 */
	int res;

	// 数据持有者
	private static class ViewHolder {
		ImageView txtAvatar;
		TextView txtUsername;
		TextView txtDate;
		TextView txtStatus;
	}

	public Me_NetHealthInquiry_AppointmentAdapter(Context context, int res,
			List<VDocNetscheDocnetschetimeCustom> objects) {
		// ArrayAdapter keeps the objects list, and getItem below reads from it; row inflation is
		// done only by the overridden getView.
		super(context, res, objects);
		this.res = res;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			if (0 == res) {
				// Inflated without a parent, so layout parameters from the row's root element are
				// not applied by the parent.
				view = this.layoutInflater.inflate(R.layout.adp_appointment_userlist, null);
			} else {
				view = this.layoutInflater.inflate(res, null);
			}
			holder.txtAvatar = (ImageView) view .findViewById(R.id.txt_appintment_avatar);
			holder.txtUsername = (TextView) view .findViewById(R.id.txt_appintment_username);
			holder.txtDate = (TextView) view .findViewById(R.id.txt_appintment_createdate);
			holder.txtStatus = (TextView) view .findViewById(R.id.txt_appintment_handler_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		VDocNetscheDocnetschetimeCustom appointment = this.getItem(position);
		
		// Name order: contact nickname, then the patient's real name if not empty, then the
		// patient's nickname.
		String nickName=AccountUtils.getContactNickName(false, null, appointment.getPatientid());
		if (!TextUtils.isEmpty(nickName)) {
			holder.txtUsername.setText(nickName);
		}else{
			holder.txtUsername.setText(TextUtils.isEmpty(appointment.getPatientTruename())?appointment.getPatientNickname():appointment.getPatientTruename());
		}
		
		// Shows the label, a colon, then start and end joined by "-", e.g. "label:09:00-09:30".
		holder.txtDate.setText(getContext()
				.getString(R.string.visitschedule_appointment_date)+":"+appointment.getStarttime()+"-"+appointment.getEndtime());
		// Handling status 0 unhandled, 1 handled, 2 in progress, 3 out of date; other values leave
		// the text as inflated or last bound.
		if (appointment.getHandleStatus() == 0) {
			holder.txtStatus.setText(R.string.me_unhandledAppointCount);
		}
		if (appointment.getHandleStatus() == 1) {
			holder.txtStatus.setText(R.string.me_handled_appointment);
		}
		if (appointment.getHandleStatus() == 2) {
			holder.txtStatus.setText(R.string.processing_string);
		}
		if (appointment.getHandleStatus() == 3) {
			holder.txtStatus.setText(R.string.me_outOfDateAppointCount);
		}
		// The avatar comes from the local contact database, queried once per bound row. When the
		// patient is not a stored contact, the default image is shown.
		UserDao userDao = new UserDao(context);
		Account user = userDao.getContactById(appointment
				.getPatientid());
		
		// A stored contact with an empty thumbnail URL gets the same default drawable as an
		// unknown patient.
		if (user!=null) {
			if (!TextUtils.isEmpty(user.getShrinkavatar()))
				ImageLoader.getInstance().displayImage(
						user.getShrinkavatar(), holder.txtAvatar);
	        else
	        	ImageLoader.getInstance().displayImage(
	        			"drawable://" + R.drawable.dazong,
	        			holder.txtAvatar);
		} else {
			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.dazong,
					holder.txtAvatar);
		}
		
		return view;
	}
}
