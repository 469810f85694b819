/*
 * Binds broker search results into rows with a name, a code line and an avatar. The name comes
 * from the local contact name found through AccountUtils when there is one, otherwise from the
 * result's own names. Everything else is read straight from the list items, with no server calls.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DocAgentCustom;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Me_BrokerSearchAdapter extends BaseAdapter {

	private Context context;

	private List<DocAgentCustom> list;

	public Me_BrokerSearchAdapter(Context context, List<DocAgentCustom> list) {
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
		viewHolder holder;
		// Views are inflated only when no recycled row is offered, and their children are cached
		// in a holder kept as the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_me_details_broker_item, parent, false);
			holder = new viewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.me_broker_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.me_broker_phone);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.me_broker_icon);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// The result's id keys the local contact lookup below.
		String id = list.get(position).getId();

		// 数据库里好友名称
		String remarkName = AccountUtils.getContactNickName(false, null, id);

		if (TextUtils.isEmpty(remarkName)) {

			// The true name is set after the nickname, so it wins when both exist. If both are
			// empty, the text is cleared.
			holder.name.setText("");
			if (!TextUtils.isEmpty(list.get(position).getNickname())) {
				holder.name.setText(list.get(position).getNickname());
			}
			if (!TextUtils.isEmpty(list.get(position).getTruename())) {
				holder.name.setText(list.get(position).getTruename());
			}
		} else {
			holder.name.setText(remarkName);
		}
		// The second line is the localized label, a colon and the broker's code.
		holder.phone.setText(context.getString(R.string.far_me_code) + ":"
				+ list.get(position).getCode());

		// Results without an avatar URL show the bundled jingjiren drawable, which also replaces
		// any image left from a recycled row.
		if (!TextUtils.isEmpty(list.get(position).getAvatar())) {
			ImageLoader.getInstance().displayImage(
					list.get(position).getAvatar(), holder.icon);
		} else {

			ImageLoader.getInstance().displayImage(
					"drawable://" + R.drawable.jingjiren,
					holder.icon);
		}
		return convertView;
	}

	class viewHolder {
		TextView name, phone;
		ImageView icon;
	}
}
