/*
 * Fills an image grid with the URLs of health-log attachments, loading each cell through
 * ImageLoader. The res value from the constructor picks the cell layout (1 uses the details
 * layout, anything else the plain one), and unless it is 8 a tap on a cell opens
 * ImagePagerActivity. The tap passes every attachment URL in order, the tapped index as a string
 * and a type extra of 1.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.PatientHealthlogFile;
import com.seldeto.medicalcare.widget.viewpager.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HealthRecordLogGridViewAdapter extends BaseAdapter {
	/**
	 * Holds the URL of whichever cell was bound last, overwritten on every getView call.
	 */
	String url = null;
	private List<PatientHealthlogFile> list;
	private LayoutInflater mLayoutInflater;
	private int res;
	private Context context;

	public HealthRecordLogGridViewAdapter(List<PatientHealthlogFile> list,
			Context context, int res) {
		this.list = list;
		mLayoutInflater = LayoutInflater.from(context);
		this.res = res;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null attachment list yields an empty grid instead of a NullPointerException.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int i) {
		return list.get(i).getUrl();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyGridViewHolder holder = null;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			if (res == 1) {
				convertView = mLayoutInflater.inflate(
						R.layout.act_me_details_inds_imageview, parent, false);
			} else {
				convertView = mLayoutInflater.inflate(R.layout.act_imageview,
						parent, false);
			}
			// Both cell layouts must contain an image view with id me_details_img, because the
			// lookup is the same for either layout.
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.me_details_img);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}
		url = this.getItem(position);
		ImageLoader.getInstance().displayImage(url, holder.imageView);
		if (res != 8) {
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> temp = new ArrayList<String>();
					// The URL list is built at tap time, so it reflects the attachment list as it
					// is when the cell is tapped.
					for (int i = 0; i < list.size(); i++) {
						temp.add(list.get(i).getUrl());
					}
					Intent intent = new Intent();
					intent.putStringArrayListExtra("list", (ArrayList<String>) temp);
					intent.putExtra("position", String.valueOf(position));
					intent.putExtra("type", 1);
					intent.setClass(context, ImagePagerActivity.class);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
	}

}
