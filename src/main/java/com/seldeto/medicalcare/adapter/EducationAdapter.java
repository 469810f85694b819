/*
 * Lists a user's education records as rows showing school, major and study period. Each row layout
 * is inflated once, and its three text views are cached in a holder kept as the view tag, so
 * recycled rows skip the lookups. The adapter reads the list it was given directly, so later
 * changes to that list appear once the list view is told to refresh.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.utils.DateUtils;

import java.util.List;

public class EducationAdapter extends BaseAdapter
{
	private Context context;
	private List<UserEducationExperienceCustom> list;

	public EducationAdapter(Context context,
			List<UserEducationExperienceCustom> educationExperiences)
	{
		this.context = context;
		this.list = educationExperiences;
	}

	@Override
	public int getCount()
	{
		// The list must be non-null, since its size sets the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_me_details_education_item, parent, false);
			viewHolder = new viewHolder();
			viewHolder.schoolname = (TextView) convertView
					.findViewById(R.id.me_education_schoolname);
			viewHolder.zyname = (TextView) convertView
					.findViewById(R.id.me_education_zyname);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.me_education_time);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (viewHolder) convertView.getTag();
		}
		viewHolder.schoolname.setText(list.get(position).getSchool());
		viewHolder.zyname.setText(list.get(position).getMajor());
		// The period joins two dates around a tilde, giving a "start~end" form; the enrolment date
		// and the graduation date are each reformatted by DateUtils with a null second argument.
		viewHolder.time.setText(DateUtils.stringToDateString(list.get(position)
				.getEnroldate(), null)
				+ "~"
				+ DateUtils.stringToDateString(list.get(position)
						.getGraduatedate(), null));
		return convertView;
	}

	class viewHolder
	{
		TextView schoolname;
		TextView zyname;
		TextView time;
	}
}
