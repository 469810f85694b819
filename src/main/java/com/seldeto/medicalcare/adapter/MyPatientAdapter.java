/*
 * Lists a doctor's paid appointments as patient rows showing avatar, display name, payment time
 * and total fee. Inflated rows are reused through a viewHolder kept in the view tag.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyPatientAdapter extends BaseAdapter {
    private List<DocAppointmentCustom> customList;
    private Context context;


    /**
     * Swaps the backing list without notifying. The caller must call notifyDataSetChanged, because
     * getCount and getView read the field directly.
     */
    public void setCustomList(List<DocAppointmentCustom> customList) {
        this.customList = customList;
    }

    public MyPatientAdapter(Context context, List<DocAppointmentCustom> lists) {
        this.customList = lists;
        this.context = context;
    }


    @Override
    public int getCount() {
        return customList.size();
    }

    @Override
    public Object getItem(int i) {
        return customList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        viewHolder holder = null;
        if (view == null) {
            holder = new viewHolder();
            // Inflating with a null root drops the layout root's own layout parameters, and the
            // ListView supplies default ones.
            view =LayoutInflater.from(context).inflate(R.layout.act_all_patient,null);
            holder.tx_name=(TextView)view.findViewById(R.id.tx_name);
            holder.tx_time=(TextView)view.findViewById(R.id.tx_time);
            holder.tx_num=(TextView)view.findViewById(R.id.tx_num);
            holder.img_avatar=(CircleImageView)view.findViewById(R.id.img_avatar);
            view.setTag(holder);
        } else {
            holder = (viewHolder) view.getTag();
        }
        DocAppointmentCustom custom = customList.get(i);
        // A null entry leaves the row untouched, so a recycled row keeps the previous patient's
        // content.
        if(custom!=null){
            String patientavatar = custom.getPatientavatar(); //头像
            ImageLoader.getInstance().displayImage(patientavatar,holder.img_avatar);
            String patientnickname = custom.getPatientnickname();//名字
            String patientRemarkName = custom.getPatientRemarkName();//备注名
            // The remark name wins when it is non-empty. For example, an empty remark and the
            // nickname "Li" show "Li".
            holder.tx_name.setText(TextUtils.isEmpty(patientRemarkName)?patientnickname:patientRemarkName);
            // Payment date string is parsed by DateUtils with a null second argument and then
            // formatted as display text.
            holder.tx_time.setText(DateUtils.getTimestampString(DateUtils.StringToDate(custom.getPaydate(), null)));  //时间
            // Prefixing an empty string hands setText a String, so the fee shows as its value and
            // is never read as a resource id by the int overload.
            holder.tx_num.setText(""+custom.getTotalfee()); //获取总金额
        }

        return view;
    }
    public class viewHolder {
        TextView tx_name,tx_time,tx_num;
        CircleImageView img_avatar;
    }
}
