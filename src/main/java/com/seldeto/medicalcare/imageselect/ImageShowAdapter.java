/*
 * Adapts a list of ImageFloder entries into list rows showing each folder's name, its count
 * followed by a localized suffix, and a thumbnail. Inflated rows are recycled: each row keeps a
 * ViewHolder in its tag, so the child views are looked up only once. Folders whose directory path
 * contains "doc", "ppt" or "excel" get a fixed icon. Any other folder's first image is loaded
 * asynchronously through the shared ImageLoader.
 */
package com.seldeto.medicalcare.imageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageShowAdapter extends BaseAdapter {
    private Context context;
    private List<ImageFloder> list;
    public ImageShowAdapter(Context context, List<ImageFloder> list) {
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
        ViewHolder viewHolder;
        // A new row is inflated only when the list offers no recycled view; otherwise the holder
        // saved in the recycled view's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_dir_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.num = (TextView) convertView
                    .findViewById(R.id.id_dir_item_count);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.id_dir_item_name);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.id_dir_item_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageFloder imageFloder = list.get(position);

        viewHolder.title.setText(imageFloder.getName());

        // The int count is concatenated with the resource text, so a count of 5 shows as "5"
        // directly followed by the suffix.
        viewHolder.num.setText(imageFloder.getCount()
                + context.getString(R.string.select_file));
        viewHolder.image.setTag(imageFloder.getFirstImagePath());
        if(! viewHolder.image.getTag().toString().equals(imageFloder.getFirstImagePath())){

        }else{
            // The substring checks run in order, so a path containing both "doc" and "ppt" gets
            // the word icon.
            if(imageFloder.getDir().contains("doc")){
                viewHolder.image.setImageResource(R.drawable.word);
            }else if(imageFloder.getDir().contains("ppt")){
                viewHolder.image.setImageResource(R.drawable.ppt);
            }else if(imageFloder.getDir().contains("excel")){
                viewHolder.image.setImageResource(R.drawable.excel);
            }else{
                ImageLoader.getInstance().displayImage("file://" + imageFloder.getFirstImagePath(), viewHolder.image);
            }

        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView num;
    }
}
