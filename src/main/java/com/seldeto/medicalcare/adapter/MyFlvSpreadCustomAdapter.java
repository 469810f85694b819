/*
 * Shows FlvSpreadCustom records as rows with a cover image, title, play time and category name.
 * Each row keeps a ViewHolder in its tag, so recycled rows skip the findViewById lookups.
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
import com.seldeto.medicalcare.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyFlvSpreadCustomAdapter extends BaseAdapter {
    private List<FlvSpreadCustom> list = new ArrayList<FlvSpreadCustom>();
    private Context context;

    /**
     * The given list replaces the empty default and is used by reference, so later changes to it
     * appear after notifyDataSetChanged.
     */
    public MyFlvSpreadCustomAdapter(Context ctx, List<FlvSpreadCustom> lists) {
        this.list = lists;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        FlvSpreadCustom custom = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root drops the layout root's own layout parameters, and the
            // ListView supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.adp_flv_mylist_item, null);
            holder.img_ioce = (ImageView) convertView.findViewById(R.id.img_ioce);
            holder.tx_title = (TextView) convertView.findViewById(R.id.tx_title);
            holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
            holder.tx_about = (TextView) convertView.findViewById(R.id.tx_about);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title=custom.getTitle();
        String time=custom.getPlaydate();
        String icoimg=custom.getCoverurl();
        String about=custom.getFlvCategoryName();
        // ImageLoader loads the cover URL into the holder's image view, which also rebinds a
        // recycled row to the new item's image.
        ImageLoader.getInstance().displayImage(icoimg,holder.img_ioce);
        // The play-date string passes through DateUtils twice: it is parsed to a Date with a null
        // second argument, then turned into display text.
        String timestampString = DateUtils.getTimestampString(DateUtils.StringToDate(time, null));
        holder.tx_title.setText(title);
        holder.tx_time.setText(timestampString);
        holder.tx_about.setText(about);
        return convertView;
    }

    class ViewHolder {
        public ImageView img_ioce;
        public TextView tx_title, tx_time, tx_about;
    }
}
