/*
 * Shows the images of a health topic in a grid, one cell per TopicFile, each loading its URL into
 * the cell's image view through ImageLoader. Cells are recycled through a holder kept in the
 * view's tag, and no click handling is set here.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.TopicFile;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthTopicImageGridAdapter extends BaseAdapter {
	private List<TopicFile> topicFileList;
	private LayoutInflater mLayoutInflater;

	public HealthTopicImageGridAdapter(List<TopicFile> topicFileList,
			Context context) {
		this.topicFileList = topicFileList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null file list gives a count of 0, so the grid renders empty rather than failing.
		return topicFileList == null ? 0 : topicFileList.size();
	}

	@Override
	public String getItem(int i) {
		return topicFileList.get(i).getUrl();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		MyGridViewHolder holder = null;
		if (convertView == null) {
			holder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.act_me_details_inds_imageview, viewGroup, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.me_details_img);
			convertView.setTag(holder);
		} else {
			holder = (MyGridViewHolder) convertView.getTag();
		}
		// The URL comes from getItem, so a TopicFile with a null URL passes null to ImageLoader.
		String url = this.getItem(i);
		ImageLoader.getInstance().displayImage(url, holder.imageView);
		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
	}
}
