/*
 * Feeds a ListView with one row per practice place, caching the row's TextViews in a ViewHolder
 * kept in the view's tag. Each row prefers the sys hospital and division names and falls back to
 * the free-text ones, adding the job title after two spaces when there is one. The address line is
 * hidden when empty. The schedule hint appears only when the adapter was built with type 0 and the
 * place reports no schedule.
 */
package com.seldeto.medicalcare.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DocPracticeplaceCustom;

import java.util.List;

/**
 * 医生执业点列表：医院、科室、职称与地址。type 0 为自己的执业点（未排班时提示），1 为查看别人的
 */
public class ContactIntroAdapter extends BaseAdapter {
	private Activity context;
	private List<DocPracticeplaceCustom> list;
	private int type;

	public ContactIntroAdapter(Activity context, List<DocPracticeplaceCustom> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
		ViewHolder holder;
		// Inflate and look up the four TextViews once per new row; a recycled row reads its holder
		// back from the tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_contact_intro, parent, false);
			holder = new ViewHolder();
			holder.hospital = (TextView) convertView.findViewById(R.id.tv_intro_hospital);
			holder.division = (TextView) convertView.findViewById(R.id.tv_intro_division);
			holder.address = (TextView) convertView.findViewById(R.id.tv_intro_address);
			holder.schedule = (TextView) convertView.findViewById(R.id.tv_intro_schedule);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DocPracticeplaceCustom place = list.get(position);
		// An empty or null sys name falls back to the plain name. Example: division "Cardiology"
		// with job title "Chief" shows "Cardiology  Chief"; with no title just "Cardiology".
		holder.hospital.setText(TextUtils.isEmpty(place.getSyshospitalname()) ? place.getHospitalname() : place.getSyshospitalname());
		String division = TextUtils.isEmpty(place.getSysdivisionname()) ? place.getDivisionname() : place.getSysdivisionname();
		holder.division.setText(TextUtils.isEmpty(place.getJobtitlename()) ? division : division + "  " + place.getJobtitlename());
		holder.address.setText(place.getAddress());
		// GONE rather than INVISIBLE, so an empty address leaves no blank line in the row.
		holder.address.setVisibility(TextUtils.isEmpty(place.getAddress()) ? View.GONE : View.VISIBLE);
		// Visibility is set on every call, not only when showing, because a recycled row may still
		// carry the state of an earlier place.
		holder.schedule.setVisibility(type == 0 && place.getIsHavaSchedule() == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView hospital;
		TextView division;
		TextView address;
		TextView schedule;
	}
}
