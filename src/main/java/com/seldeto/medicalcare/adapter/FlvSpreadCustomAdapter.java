/*
 * Feeds a grid of FlvSpreadCustom entries, inflating each cell from gridview_item and reusing
 * cells through a ViewHolder kept in the view tag. Rows come only from addData, which swaps in a
 * copy of the caller's list. The constructor keeps just the context, so the grid stays empty until
 * addData is called and the caller notifies the adapter. Each cell loads its cover through the
 * shared ImageLoader and switches four badge views on the entry's recommend flag, password, fee
 * and object type.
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
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlvSpreadCustomAdapter extends BaseAdapter {

	Context mcontext;

	/**
	 * Starts empty so getCount returns 0 before addData; addData replaces this list rather than
	 * adding to it.
	 */
	private List<FlvSpreadCustom> list = new ArrayList<FlvSpreadCustom>();

	public FlvSpreadCustomAdapter(Context context,
			List<FlvSpreadCustom> datanews) {
		this.mcontext = context;
	}

	/**
	 * Replaces the rows held with the given list (the caller holds all pages). This does not
	 * refresh the view by itself.
	 */
	public void addData(List<FlvSpreadCustom> datanews) {
		// Because this is a copy, later changes to the caller's list do not reach the adapter
		// until addData is called again.
		this.list = new ArrayList<FlvSpreadCustom>(datanews);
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
		ViewHolder holder;
		// A null convertView means no recycled cell is available, so the layout is inflated and
		// its child views are looked up once and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.gridview_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.tx_allpeople = (TextView) convertView.findViewById(R.id.tx_allpeople);
			holder.tx_pwd = (TextView) convertView.findViewById(R.id.tx_pwd);
			holder.tx_fee = (TextView) convertView.findViewById(R.id.tx_fee);
			holder.tx_setPeople = (TextView) convertView.findViewById(R.id.tx_setPeople);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FlvSpreadCustom f = list.get(position);
		// Only exceptions thrown synchronously by displayImage land here; a load that fails later
		// in the background does not fall back to the default image.
		try {
			ImageLoader.getInstance().displayImage(f.getCoverurl(), holder.imageView);

		} catch (Exception e) {
			holder.imageView.setImageResource(R.drawable.em_default_image);
		}
		holder.title.setText(f.getTitle());
		holder.textView.setText(f.getNickname());
		// Every badge is set both ways, visible or gone, because a recycled cell keeps the
		// visibility of the entry it last showed.
		if(f.getIsrecommend().toString().equals("1")){
			holder.tx_allpeople.setVisibility(View.VISIBLE);
			// Background alpha runs from 0 to 255, so 100 makes the badge background about 39%
			// opaque.
			holder.tx_allpeople.getBackground().setAlpha(100);
		}else{
			holder.tx_allpeople.setVisibility(View.GONE);
		}
		if(f.getPwd()==null||TextUtils.isEmpty(f.getPwd())){
			holder.tx_pwd.setVisibility(View.GONE);
		}else{
			holder.tx_pwd.setVisibility(View.VISIBLE);
			holder.tx_pwd.getBackground().setAlpha(100);
		}
		// The fee badge is hidden for null, empty or "0" text. A fee of "5" shows the fixed prefix
		// followed by "5". Text such as "0.0" is not equal to "0", so it would show.
		if(f.getFee()==null||TextUtils.isEmpty(f.getFee().toString())||f.getFee().toString().equals("0")){
			holder.tx_fee.setVisibility(View.GONE);
		}else{
			holder.tx_fee.setVisibility(View.VISIBLE);
			holder.tx_fee.getBackground().setAlpha(100);
			holder.tx_fee.setText("\u00A5 "+f.getFee().toString());
		}
		// Object type "4" is the only value that shows the tx_setPeople badge.
		if(f.getObjecttype().toString().equals("4")){
			holder.tx_setPeople.setVisibility(View.VISIBLE);
			holder.tx_setPeople.getBackground().setAlpha(100);
		}else{
			holder.tx_setPeople.setVisibility(View.GONE);
		}
		return convertView;

	}

	/**
	 * Caches the seven child views of one cell so that getView skips findViewById when a cell is
	 * reused.
	 */
	class ViewHolder{
		public TextView textView;
		public ImageView imageView;
		public TextView title;
		public TextView tx_allpeople;
		public TextView tx_pwd;
		public TextView tx_fee;
		public TextView tx_setPeople;
	}

}
