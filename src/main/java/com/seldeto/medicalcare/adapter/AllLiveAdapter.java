/*
 * Turns a list of SysParameter items into category rows and highlights the row whose position
 * equals the index given at construction. getView inflates a row only when no recycled view is
 * offered, keeps its child views in a ViewHolder stored as the row's tag, and on every call sets
 * the name and either the selected or the gray styling.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.SysParameter;

import java.util.ArrayList;
import java.util.List;

public class AllLiveAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this initial list, so the list passed in must be non-null for
	 * getCount to work.
	 */
	private List<SysParameter> list=new ArrayList<SysParameter>();
	/**
	 * Position of the highlighted row, fixed for the adapter's lifetime since nothing else assigns
	 * it.
	 */
	private int index;
	public AllLiveAdapter(Context context,List<SysParameter> list ,int index){
		this.list=list;
		this.context=context;
		this.index=index;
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
		 ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adp_flv_category_item, null);
			holder.tx_classify=(TextView) convertView.findViewById(R.id.tx_classify);
			
			holder.view_line=convertView.findViewById(R.id.view_line);
			holder.rel_rool=(RelativeLayout) convertView.findViewById(R.id.rel_rool);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tx_classify.setText(list.get(position).getName());
		// Both branches set the background and line visibility, so a recycled row that was
		// highlighted is reset when it shows another position.
		if (index==position) {
			holder.rel_rool.setBackgroundResource(R.drawable.mm_listitem_simple);
			holder.view_line.setVisibility(android.view.View.VISIBLE);
		}else {
			holder.rel_rool.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
			holder.view_line.setVisibility(android.view.View.GONE);
		}
		return convertView;
	}
	public class ViewHolder {
		public TextView tx_classify;
 		public RelativeLayout rel_rool;
 		public View view_line;
	}
}
