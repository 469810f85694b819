/*
 * Lists chat groups after an extra leading row for creating a group. Adapter position 0 is that
 * fixed row, and position p shows the group at list index p - 1. getCount adds one to the backing
 * list size. The two view types keep the two row layouts from being recycled into each other.
 * Group rows show the group name and load its avatar URL into groudIcon through the shared
 * ImageLoader.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.widget.NineGridImageViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<ChatGroupCustom> {

	private LayoutInflater inflater;
	private String newGroup;

	public GroupAdapter(Context context, int resource,
			List<ChatGroupCustom> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		// Resolved once here so each bind of row 0 reuses the same label.
		newGroup = context.getResources().getString(R.string.contact_group_new);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on getItemViewType so that any convertView passed in was inflated from the layout
		// this branch needs.
		if (getItemViewType(position) == 0) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.chat_row_add_group,
						null);
			((ImageView) convertView.findViewById(R.id.avatar))
					.setImageResource(R.drawable.em_create_group);
			((TextView) convertView.findViewById(R.id.name)).setText(newGroup);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_row_group, null);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(getItem(
					position - 1).getGroupname());
			final ImageView groudIcon = (ImageView) convertView
					.findViewById(R.id.groudIcon);

			NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
				@Override
				protected void onDisplayImage(Context context,
						ImageView imageView, String s) {
					ImageLoader.getInstance().displayImage(s, imageView);
				}

				@Override
				protected ImageView generateImageView(Context context) {
					return super.generateImageView(context);
				}
			};
			// Index p - 1 matches the name set above; with two groups, rows 1 and 2 show items 0
			// and 1.
			ImageLoader.getInstance().displayImage(getItem(position -1).getAvatarurl(), groudIcon);
			}
		return convertView;
	}
	@Override
	public int getCount() {
		// The extra row is the create-group entry, so an empty list still yields one row.
		return super.getCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, because ListView sizes its view
		// recycler from this count.
		return 2;
	}
}
