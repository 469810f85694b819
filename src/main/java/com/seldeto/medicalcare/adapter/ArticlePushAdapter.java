/*
 * Lists groups of pushed articles; each row shows a category icon, name and push time above a
 * nested list of that group's articles. getView binds one ResPushdateCustom per row and, when the
 * group has articles, gives the nested ScrollListView a new ArticlePushDetailsNewsAdapter. Tapping
 * a nested item opens HealthNews_WebContentActivity with that article's id when a network is
 * available and shows a toast otherwise. The adapter and rCustom fields only hold whatever row was
 * bound last.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.HealthNews_WebContentActivity;
import com.seldeto.medicalcare.domain.ResPushdateCustom;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 文章推送适配器
 */
public class ArticlePushAdapter extends BaseAdapter {
    private Context context;
    private List<ResPushdateCustom> list;
    /**
     * Overwritten on every getView call, so it does not refer to any particular row.
     */
    private ArticlePushDetailsNewsAdapter adapter;
    private ResPushdateCustom rCustom;

    public ArticlePushAdapter(Context context, List<ResPushdateCustom> list) {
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
    public View getView(final int p, View convertview, ViewGroup parent) {
        viewHolder holder;
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.act_pusharticle_listitem, parent, false);
            holder = new viewHolder();
            holder.icon = (CircleImageView)convertview.findViewById( R.id.img_icon);
            holder.tx_tltle = (TextView) convertview.findViewById(R.id.tx_tltle);
            holder.tx_time = (TextView) convertview.findViewById(R.id.tx_time);
            holder.view = convertview.findViewById(R.id.view_line);
            holder.push_listview = (ScrollListView) convertview.findViewById(R.id.push_listview);
            convertview.setTag(holder);
        } else {
            holder = (viewHolder) convertview.getTag();
        }
        rCustom = list.get(p);
        if (rCustom != null) {
            holder.view.setVisibility(View.VISIBLE);
            // Empty or missing dates clear the time text, so a recycled row does not keep the
            // previous row's time.
            if (rCustom.getPushdate()!=null && !TextUtils.isEmpty(rCustom.getPushdate())) {
                holder.tx_time.setText(DateUtils.SwitchDate(rCustom.getPushdate()));
            } else {
                holder.tx_time.setText("");
            }
            holder.tx_tltle.setText(rCustom.getCategoryname());
            ImageLoader.getInstance().displayImage(rCustom.getCategoryImgUrl(), holder.icon);
            // When there are no articles the nested adapter and listener are cleared, so a
            // recycled row does not keep the previous group's items or clicks.
            if (rCustom.getArticlePushCustomList() != null && rCustom.getArticlePushCustomList().size() != 0) {
                adapter = new ArticlePushDetailsNewsAdapter(context, rCustom.getArticlePushCustomList());
                holder.push_listview.setAdapter(adapter);
                holder.push_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> paramAdapterView,
                                            View paramView, int paramInt, long paramLong) {
                        // The network check runs when the item is tapped, not when the row is
                        // bound.
                        if (NetUtils.hasNetwork(context)) {
                            // The tapped position is clamped into 0..size-1 before use; for
                            // example, with 3 articles a position of 5 becomes 2 and -1 becomes 0.
                            // The list is read through p at click time, so it reflects the data as
                            // it is then.
                            int size = list.get(p).getArticlePushCustomList().size();
                            if (paramInt < 0) {
                                paramInt = 0;
                            } else if (paramInt > size - 1) {
                                paramInt = size - 1;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("id", list.get(p).getArticlePushCustomList().get(paramInt).getArticleid());
                            intent.setClass(context, HealthNews_WebContentActivity.class);
                            context.startActivity(intent);
                        } else {
                            ToastUtil.show(context,
                                    context.getString(R.string.net_connect_error));
                        }

                    }
                });
                adapter.notifyDataSetChanged();
            } else {
                holder.push_listview.setAdapter(null);
                holder.push_listview.setOnItemClickListener(null);
            }
        }

        return convertview;
    }

    /**
     * Child views looked up once per inflated row and reused through the row's tag.
     */
    class viewHolder {
        ScrollListView push_listview;
        CircleImageView icon;
        TextView tx_tltle;
        TextView tx_time;
        View view;

    }

}
