/*
 * Renders each Chat_GRQ request as a list row with the requester's avatar, code, nickname and a
 * status label, reusing row views through a ViewHolder kept in the view's tag. Only the status
 * label gets a click listener, and every click goes straight to the TopicListViewCallBack given at
 * construction. Status 1 and 2 show fixed texts in the default colour; any other status shows an
 * action text in a darker colour.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.lib.callback.TopicListViewCallBack;
import com.seldeto.medicalcare.widget.MyRoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 申请与通知消息
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<Chat_GRQ> implements View.OnClickListener {

	/**
	 * Receives the tapped status view on every click, through onClick.
	 */
	private TopicListViewCallBack callBack;
	private Context context;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<Chat_GRQ> objects,
			TopicListViewCallBack callBack) {
		super(context, textViewResourceId, objects);
		this.callBack = callBack;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.row_invite_msg, null);
			holder.avator = (MyRoundImageView) convertView.findViewById(R.id.invite_icon);
			holder.reason = (TextView) convertView.findViewById(R.id.tv_invite_msg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_invite_name);
			holder.status = (TextView) convertView.findViewById(R.id.tv_invite_status);
			// Captured once per inflated row so that a reused row can be reset after an earlier
			// bind set the darker action colour.
			holder.defaultStatusColor = holder.status.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Chat_GRQ entity = getItem(position);

		// The entity id is stored as a tag because the click callback receives only the view and
		// needs it to identify the request.
		holder.status.setTag(entity.getId());
		holder.name.setTag(entity.getId());

		if (!TextUtils.isEmpty(entity.getRequesterAvatar())) {
			ImageLoader.getInstance().displayImage(entity.getRequesterAvatar(), holder.avator);
		} else {
			// With no requester avatar, a bundled drawable is loaded through the same loader, so a
			// reused row does not keep the previous avatar.
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dazong, holder.avator);
		}
		holder.reason.setText(context.getString(R.string.far_me_code) + ":" + entity.getRequesterCode());
		holder.name.setText(entity.getRequesterNickname());

		// This reset must come first, because only the pending branch below changes the colour.
		holder.status.setTextColor(holder.defaultStatusColor);
		if (entity.getStatus() == 1) {

			if (entity.getId().equals(holder.status.getTag().toString())) {
				holder.status.setText(context.getResources().getString(R.string.contact_msg_have_agreed));
			}

		} else if (entity.getStatus() == 2) {

			if (entity.getId().equals(holder.status.getTag().toString())) {
				holder.status.setText(context.getResources().getString(R.string.Refused));
			}
		} else {
			if (entity.getId().equals(holder.status.getTag().toString())) {
				holder.status.setTextColor(getContext().getResources().getColor(R.color.text_dark));
				holder.status.setText(context.getResources().getString(R.string.do_something));
			}
		}

		// The adapter itself is the listener, so one instance serves all rows.
		holder.status.setOnClickListener(this);
		return convertView;
	}

	private static class ViewHolder {
		MyRoundImageView avator;
		TextView name;
		TextView reason;
		TextView status;
		ColorStateList defaultStatusColor;
	}

	@Override
	public void onClick(View v) {
		callBack.click(v);
	}

}
