/*
 * Lists withdrawal application records, showing the amount, handling status, apply time and the
 * balance recorded with the request. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DocDrawMoneyApplyRecordCustom;
import com.seldeto.medicalcare.utils.DateUtils;

import java.util.List;

public class MyPurseMoneyAdapter extends BaseAdapter {
    private List<DocDrawMoneyApplyRecordCustom> customlist;
    private Context context;

    public MyPurseMoneyAdapter(Context context, List<DocDrawMoneyApplyRecordCustom> lists) {
        this.customlist = lists;
        this.context = context;
    }
    //替换数据列表
    public void setList(List<DocDrawMoneyApplyRecordCustom> lists){
        // Does not notify; call notifyDataSetChanged afterwards so that getCount and getView use
        // the new list.
        this.customlist=lists;
    }

    @Override
    public int getCount() {
        return customlist.size();
    }

    @Override
    public Object getItem(int i) {
        return customlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.act_apply_item, null);
            holder.tx_how_much = (TextView) view.findViewById(R.id.tx_how_much);
            holder.tx_statu = (TextView) view.findViewById(R.id.tx_statu);
            holder.tx_time = (TextView) view.findViewById(R.id.tx_time);
            holder.tx_curbalance = (TextView) view.findViewById(R.id.tx_curbalance);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DocDrawMoneyApplyRecordCustom custom = customlist.get(position);
        // A null record leaves the row untouched, so a recycled row keeps the previous record's
        // values.
        if (custom != null) {

            // Both amounts are shown as the yen sign, a space and the object's toString, e.g. a
            // total whose toString is 50.00 shows as "¥ 50.00".
            holder.tx_how_much.setText("¥ " + custom.getTotal().toString());
            // Only status 0 gives the waiting-for-handling text; every other value shows the
            // finished text.
            if (custom.getStatus() == 0) {
                holder.tx_statu.setText(R.string.waite_handler);
            } else {
                holder.tx_statu.setText(R.string.finish_handler);
            }
            // Apply date string is parsed by DateUtils with a null second argument, then formatted
            // as display text.
            holder.tx_time.setText(DateUtils.getTimestampString(DateUtils.StringToDate(custom.getApplydate(), null)));
            holder.tx_curbalance.setText("¥ " + custom.getCurbalance().toString());

        }
        return view;
    }

    public class ViewHolder {
        TextView tx_how_much, tx_statu, tx_time, tx_curbalance;
    }
}
