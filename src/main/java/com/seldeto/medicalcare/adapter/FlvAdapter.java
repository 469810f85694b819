/*
 * Builds rows for a list of FlvSpreadCustom items, each showing a cover image, title, author
 * nickname and intro. The row layout is inflated once per view, and its four child views are
 * cached in a ViewHolder kept as the view tag, so recycled rows only rebind data. The constructor
 * replaces the empty default list with the caller's list, which the adapter then reads directly.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlvAdapter extends BaseAdapter
{

	private List<FlvSpreadCustom> flvList = new ArrayList<FlvSpreadCustom>();
	private Context context;

	public FlvAdapter(Context context, List<FlvSpreadCustom> list)
	{
		this.flvList = list;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return flvList.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return flvList.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	public class ViewHolder
	{
		public ImageView img_icon;
		public TextView tx_title;
		public TextView tx_nickname;
		public TextView tx_about;
	}

	@Override
	public View getView(int pos, View v, ViewGroup arg2)
	{
		ViewHolder vh = null;
		if (v == null)
		{
			vh = new ViewHolder();
			// Inflating with a null parent drops the layout_ attributes of the row's root from the
			// XML, so the row takes the list view's default layout parameters.
			v = LayoutInflater.from(context).inflate(R.layout.adp_flv_item,
					null);
			vh.img_icon = (ImageView) v.findViewById(R.id.img_icon);
			vh.tx_title = (TextView) v.findViewById(R.id.tx_title);
			vh.tx_nickname = (TextView) v.findViewById(R.id.tx_nickname);
			vh.tx_about = (TextView) v.findViewById(R.id.tx_about);
			v.setTag(vh);
		} else
		{
			vh = (ViewHolder) v.getTag();
		}
		FlvSpreadCustom flv = flvList.get(pos);
		String title = flv.getTitle();
		String nickname = flv.getNickname();
		String intro = flv.getIntro();
		ImageLoader.getInstance().displayImage(flv.getCoverurl(), vh.img_icon);

		vh.tx_title.setText(title);
		// The author label resource is prefixed directly to the nickname with no separator, so the
		// text reads as the label followed straight by the name.
		vh.tx_nickname.setText(context.getString(R.string.healthynews_author)
				+ nickname);

		vh.tx_about.setText(intro);

		return v;
	}
}
