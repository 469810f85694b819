/*
 * Binds a list of doctors into rows with a job-title line, a display name, an avatar and an
 * application result. When res is 0 the row also shows the doctor's appointment count. The name
 * comes from the local contact nickname if one exists, then the doctor's real name, then the
 * doctor's nickname.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DoctorCustom;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会诊邀请
 */
public class Me_MyDoctorAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorCustom> list;
	/**
	 * 0 turns on the appointment-count text in the status view; other values leave that view as
	 * inflated or as last bound.
	 */
	private int res;

	public Me_MyDoctorAdapter(Context context, int res, List<DoctorCustom> list) {
		this.context = context;
		this.list = list;
		this.res = res;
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

	/**
	 * 设置数据
	 */
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		viewHolder viewholder = null;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.act_me_appointmentlist_item, parent, false);
			viewholder = new viewHolder();
			viewholder.time = (TextView) convertview
					.findViewById(R.id.me_appointment_date);
			viewholder.name = (TextView) convertview
					.findViewById(R.id.me_appointment_name);
			viewholder.div = (TextView) convertview
					.findViewById(R.id.me_appointment_div);
			viewholder.icon = (ImageView) convertview
					.findViewById(R.id.me_appointment_img);
			viewholder.status = (TextView) convertview
					.findViewById(R.id.invite_status);
			viewholder.check = (TextView) convertview
					.findViewById(R.id.me_appointment_time);
			convertview.setTag(viewholder);
		} else {
			viewholder = (viewHolder) convertview.getTag();
		}
		DoctorCustom custom = list.get(position);
		// A missing job title still shows the label, followed by the "not set" string, e.g.
		// "label:notset" instead of an empty value.
		if (!TextUtils.isEmpty(custom.getJobtitlename())) {
			viewholder.div.setText(context
					.getString(R.string.fra_me_job_jbname)
					+ ":"
					+ custom.getJobtitlename());
		} else {
			viewholder.div.setText(context
					.getString(R.string.fra_me_job_jbname)
					+ ":"
					+ context.getString(R.string.fra_me_job_noset));
		}

		// 通讯录
		String nickName = AccountUtils.getContactNickName(false, null,
				custom.getId());
		if (!TextUtils.isEmpty(nickName)) {
			viewholder.name.setText(nickName);
		} else if (!TextUtils.isEmpty(custom.getTruename())) {
			viewholder.name.setText(custom.getTruename());
		} else {
			viewholder.name.setText(custom.getNickname());
		}
		if (res == 0) {
			viewholder.status.setText(custom.getAppointmentSum()
					+ context.getString(R.string.fra_me_quiry_num));
		}
		// The icon is tagged with the doctor id, and the image is loaded only when the tag's
		// string form matches that id.
		viewholder.icon.setTag(custom.getId());
		if (!TextUtils.isEmpty(custom.getAvatar())) {
			if (viewholder.icon.getTag().toString()
					.equals(custom.getId())) {
				ImageLoader.getInstance().displayImage(custom.getAvatar(),
						viewholder.icon);
			}
		} else {
			if (viewholder.icon.getTag().toString()
					.equals(custom.getId())) {
				ImageLoader.getInstance()
						.displayImage(
								"drawable://" + R.drawable.doctor,
								viewholder.icon);
			}
		}

		// Pass state 1 shows success, 2 shows failure, and anything else clears the text so a
		// recycled row does not show the previous doctor's result.
		if (custom.getIspass() == 1) {
			viewholder.check.setText(context
					.getString(R.string.fra_me_jingjiren_hezuo_applysuccess));
		} else if (custom.getIspass() == 2) {
			viewholder.check.setText(context
					.getString(R.string.fra_me_jingjiren_hezuo_applyfalse));
		} else {
			viewholder.check.setText("");
		}

		return convertview;
	}

	class viewHolder {
		TextView time;
		TextView name;
		TextView div;
		ImageView icon;
		TextView check;
		TextView status;
	}

}
