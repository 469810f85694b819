/*
 * Turns SysParameter items into category rows, marking the row whose position equals the fixed
 * index with the selected drawable and a visible line, and giving every other row a gray
 * background with the line hidden. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.SysParameter;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
	private Context context;
	private List<SysParameter> strList;
	private int index;

	public ClassifyAdapter(Context context, List<SysParameter> strList, int index) {
		this.context = context;
		this.strList = strList;
		this.index = index;
	}

	public int getCount() {
		return strList.size();
	}

	public Object getItem(int position) {
		return strList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int p, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adp_flv_category_item, null);
			holder.tx_classify = (TextView) convertView
					.findViewById(R.id.tx_classify);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.rel_rool = (RelativeLayout) convertView
					.findViewById(R.id.rel_rool);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and styling are set on every call, so recycled rows never keep another position's
		// state.
		holder.tx_classify.setText(strList.get(p).getName());

		// For example, with index 2 only the third row is highlighted; an index outside 0..count-1
		// highlights none.
		if (index == p) {
			holder.rel_rool
					.setBackgroundResource(R.drawable.mm_listitem_simple);
			holder.view_line.setVisibility(View.VISIBLE);
		} else {
			holder.rel_rool.setBackgroundColor(context.getResources()
					.getColor(R.color.bg_gray));
			holder.view_line.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout lin_root;
		public TextView tx_classify;
		public View view_line;
		public RelativeLayout rel_rool;
	}
}
