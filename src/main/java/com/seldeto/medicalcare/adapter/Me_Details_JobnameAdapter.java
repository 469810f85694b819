/*
 * Lists job titles, each row showing a title name and a checkbox image that is on when the title's
 * isJob() is true. Every newly inflated row view is also recorded in a list that callers get
 * through the no-argument getView(), so they can reach the row views directly.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.SysJobtitleCustom;

import java.util.ArrayList;
import java.util.List;

public class Me_Details_JobnameAdapter extends BaseAdapter {
	private Context context;
	private List<SysJobtitleCustom> list;
	/**
	 * Holds each row view inflated by getView, in inflation order. Recycled rows are not added a
	 * second time, so its size is the number of distinct row views created, not the item count.
	 */
	private List<View> views = new ArrayList<View>();

	public Me_Details_JobnameAdapter(Context context,
			List<SysJobtitleCustom> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Overload with no arguments, not the adapter callback; returns the recorded row views.
	 */
	public List<View> getView() {
		return views;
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
	public View getView(int position, View convertview, ViewGroup parent) {
		viewHolder holder = null;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.me_details_jobname_item, parent, false);
			holder = new viewHolder();
			holder.name = (TextView) convertview
					.findViewById(R.id.me_job_jbname);
			holder.icon = (ImageView) convertview
					.findViewById(R.id.me_details_jobname_choose);
			convertview.setTag(holder);
			// Recorded only on first inflation; rows reused later are already in the list.
			views.add(convertview);
		} else {
			holder = (viewHolder) convertview.getTag();
		}
		SysJobtitleCustom jobtitle = list.get(position);
		holder.name.setText(jobtitle.getName());
		// The checkbox is redrawn on every bind from the item's flag, so a recycled row never
		// keeps the previous item's state.
		if (jobtitle.isJob())
			holder.icon.setBackgroundResource(R.drawable.dx_checkbox_on);
		else
			holder.icon.setBackgroundResource(R.drawable.dx_checkbox_off);
		return convertview;
	}

	class viewHolder {
		TextView name;
		ImageView icon;
	}
}
