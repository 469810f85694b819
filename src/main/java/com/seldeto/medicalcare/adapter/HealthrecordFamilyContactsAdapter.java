/*
 * Shows each family contact of the list as a row of name, relation and mobile. Rows are recycled
 * through convertView, but with no holder the three TextViews are looked up on every getView. The
 * list is kept by reference, so changes made to it show after notifyDataSetChanged.
 */
package com.seldeto.medicalcare.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.PatientKinsfolk;

import java.util.List;

/**
 * 健康档案-家属联系人列表：姓名、关系、电话
 */
public class HealthrecordFamilyContactsAdapter extends BaseAdapter {
	private Activity context;
	private List<PatientKinsfolk> list;

	public HealthrecordFamilyContactsAdapter(Activity context, List<PatientKinsfolk> list) {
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
		// Inflated against parent without attaching, so the ListView attaches the row itself while
		// the layout's params still apply.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.item_family_contact, parent, false);
		}
		PatientKinsfolk kinsfolk = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_family_name)).setText(kinsfolk.getUsername());
		((TextView) convertView.findViewById(R.id.tv_family_relation)).setText(kinsfolk.getRelation());
		((TextView) convertView.findViewById(R.id.tv_family_mobile)).setText(kinsfolk.getMobile());
		return convertView;
	}
}
