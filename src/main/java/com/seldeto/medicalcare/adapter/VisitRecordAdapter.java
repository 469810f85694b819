/*
 * Binds visit records to list rows that show the other person's name, role and avatar, plus the
 * formatted visit date. The res mode chosen at construction decides whose id identifies that
 * person: 0 uses the record's user id, and any other value uses the patient id. That id is looked
 * up in the local database, as the current account when it matches the logged-in user and as a
 * contact otherwise. A found Account supplies the name and avatar; otherwise the record's own
 * fields are used.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VisitRecordAdapter extends BaseAdapter {
	private Context context;
	private List<PatientHealrecordVisitrecordCustom> list;
	private int res;
	/**
	 * Shared across rows but reassigned on every getView before use, so it holds only the account
	 * of the row bound most recently.
	 */
	private Account account = null;

	public VisitRecordAdapter(Context context, List<PatientHealrecordVisitrecordCustom> list, int res) {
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		View view;
		if (convertView == null) {
			holder = new viewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.act_me_appointmentlist_item, parent, false);

			holder.date = (TextView) view.findViewById(R.id.me_appointment_date);
			holder.jobname = (TextView) view.findViewById(R.id.me_appointment_div);
			holder.name = (TextView) view.findViewById(R.id.me_appointment_name);
			holder.time = (TextView) view.findViewById(R.id.me_appointment_time);
			holder.icon = (MyRoundImageView) view.findViewById(R.id.me_appointment_img);

			view.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
			view = convertView;
		}

		PatientHealrecordVisitrecordCustom data = list.get(position);
		Log.d("PatientName ", String.valueOf(data.getType()));
		Log.d("Patientavatar ", String.valueOf(data.getUserAvatar()));
		// The visit date is converted for display by DateUtils.SwitchDate.
		holder.time.setText(DateUtils.SwitchDate(data.getVisitdate()));

		if (res == 0) {
			if (HtkHelper.getInstance().getCurrentUsernID().equals(data.getUserid())) {
				account = DBManager.getInstance().getAccountById(data.getUserid());
			} else {
				account = DBManager.getInstance().getContactById(data.getUserid());
			}
		}
		else {
			if (HtkHelper.getInstance().getCurrentUsernID().equals(data.getPatientid())) {
				account = DBManager.getInstance().getAccountById(data.getPatientid());
			} else {
				account = DBManager.getInstance().getContactById(data.getPatientid());
			}
		}

		// The name falls back from remark name to nickname to empty text. Without a local account,
		// the record's own nickname for the side chosen by res is shown.
		if (account != null) {
			if (!TextUtils.isEmpty(account.getRemarkname())) {
				holder.name.setText(account.getRemarkname());
			} else if (!TextUtils.isEmpty(account.getNickname())) {
				holder.name.setText(account.getNickname());
			} else {
				holder.name.setText("");
			}
		}
		else {
			if(res == 0){
				holder.name.setText(data.getUsernickname());
			}
			else {
				holder.name.setText(data.getPatientNickname());
			}
		}

		if (account != null) {
			// The avatar falls back to a drawable chosen by record type "1" or "0", and to a fixed
			// default image for other types. With no local account, a fixed default image is used.
			if (!TextUtils.isEmpty(account.getShrinkavatar())) {
				ImageLoader.getInstance().displayImage(account.getShrinkavatar(), holder.icon);
			} else if (data.getType().equals("1")) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.doctor, holder.icon);
			} else if (data.getType().equals("0")) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dazong, holder.icon);
			} else {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dazong, holder.icon);
			}
		}
		else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dazong, holder.icon);
		}

		// The role label follows the record's type string. "1" shows the account's job title when
		// it is known and a doctor label otherwise, "2" shows a broker label, and any other value
		// shows the common-user label.
		if (data.getType().equals("1")) {
			if (account != null && !TextUtils.isEmpty(account.getJobtitlename())) {
				holder.jobname.setText(account.getJobtitlename());
			} else {
				holder.jobname.setText(context.getString(R.string.regist_doctor));
			}
		} else if (data.getType().equals("2")) {
			holder.jobname.setText(context.getString(R.string.broker_objtype));
		} else {
			holder.jobname.setText(context.getString(R.string.regist_common_user));
		}

		return view;
	}

	class viewHolder {
		TextView date;
		TextView name;
		TextView jobname;
		TextView time;
		MyRoundImageView icon;
	}

}
