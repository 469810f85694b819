/*
 * Shows a list of image URLs as grid cells, each an act_imageview layout whose image is loaded by
 * the shared ImageLoader. getCount treats a null list as empty, so the adapter can be built with
 * null to clear a grid. Cells are recycled through a holder kept in the view tag.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldeto.medicalcare.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthNewsImageGridAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater mLayoutInflater;
	private Context context;

	public HealthNewsImageGridAdapter(List<String> list, Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields 0, so getItem and getView are not reached for it.
		return list == null? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyGridViewHolder holder;
		View view;
		if(convertView == null){
			holder = new MyGridViewHolder();
			// Passing parent with attachToRoot false applies the grid's layout params without
			// adding the view to the parent.
			view = mLayoutInflater.inflate(R.layout.act_imageview ,parent , false);
			holder.imageView  =  (ImageView)view.findViewById(R.id.me_details_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (MyGridViewHolder) view.getTag();
		}
		
		final String imageView  = getItem(position);
		// Calling displayImage on a recycled ImageView replaces any load still pending for that
		// view's previous URL.
		ImageLoader.getInstance().displayImage(imageView, holder.imageView);
		 
		return view;
	}

	private class MyGridViewHolder {
		ImageView imageView;
	}

}
