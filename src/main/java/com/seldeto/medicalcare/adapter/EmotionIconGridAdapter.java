/*
 * Fills a grid of emoticon cells and picks each cell's image from its emoticon record. The large
 * or normal cell layout is chosen from the type given at construction. Items come from the
 * ArrayAdapter's own list, and a layout is inflated only when no recycled view is passed in.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.utils.Types;

import java.util.List;

public class EmotionIconGridAdapter extends ArrayAdapter<SysEmoticon> {

	private Types emotioniconType;

	public EmotionIconGridAdapter(Context context, int textViewResourceId,
			List<SysEmoticon> objects, Types emotioniconType) {
		super(context, textViewResourceId, objects);
		this.emotioniconType = emotioniconType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The type is fixed in the constructor, so every cell of one adapter uses the same
			// layout.
			if (emotioniconType == Types.BIG_EXPRESSION)
				convertView = View.inflate(getContext(),
						R.layout.chat_row_big_expression, null);
			else
				convertView = View.inflate(getContext(),
						R.layout.chat_row_expression, null);
		}

		ImageView iv = ((ImageView) convertView
				.findViewById(R.id.iv_expression));
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		SysEmoticon info = getItem(position);
		if (tv != null && info.getName() != null) {
			tv.setText(null);
		}
		// The delete entry is matched by its emotion text and always shows the delete drawable,
		// before any icon fields are checked.
		if ("em_delete_delete_expression".equals(info.getEmotionText())) {
			iv.setImageResource(R.drawable.em_delete_expression);
		} else {
			// A nonzero resource id wins over a path. Only when the id is 0 is the path loaded
			// through Glide, which shows the default drawable while loading and on failure.
			if (info.getIcon() != 0) {
				iv.setImageResource(info.getIcon());
			} else if (info.getIconPath() != null) {
				Glide.with(getContext())
						.load(info.getIconPath())
						.placeholder(R.drawable.em_default_expression)
						.error(R.drawable.em_default_expression).into(iv);
			}
		}
		return convertView;
	}
}
