/*
 * Binds a user's favorites into rows with a date, title, category, optional preview image,
 * optional permission label and category icon. The from value given to the constructor decides
 * whether the permission label appears. All data comes from the list items, and remote images load
 * through the shared ImageLoader.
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
import com.seldeto.medicalcare.domain.ResUserfavoriteCustom;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Me_CollectListAdapter extends BaseAdapter {

	private Context context;

	private List<ResUserfavoriteCustom> list;
	
	/**
	 * Only the value 1 has an effect; any other value hides the permission label.
	 */
	private int from=0;
	
	public Me_CollectListAdapter(Context context,List<ResUserfavoriteCustom> list,int from){
		   this.context=context;
		   this.list=list;
		   this.from=from;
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
          // Child views are looked up once per inflated row and kept in a holder stored as the
          // row's tag.
          if(convertView == null){
        	   convertView = LayoutInflater.from(context).inflate(R.layout.act_me_mycollect_item, parent,false);
        	   holder = new viewHolder();
        	   
        	   holder.time = (TextView) convertView.findViewById(R.id.me_collect_time);
        	   holder.title = (TextView) convertView.findViewById(R.id.me_collect_title);
        	   holder.div = (TextView) convertView.findViewById(R.id.me_collect_div);
        	   holder.image = (ImageView) convertView.findViewById(R.id.me_collect_img);
        	   holder.power = (TextView) convertView.findViewById(R.id.me_collect_power);
        	   holder.icon = (ImageView) convertView.findViewById(R.id.me_collect_icon);
        	   
        	   convertView.setTag(holder);
          }else{
        	  
        	  holder = (viewHolder)convertView.getTag();
          }
          
          ResUserfavoriteCustom custom = list.get(position);
          
          // The creation date is formatted by DateUtils.SwitchDate, and the category names pass
          // through CommonUtils.SubStr with a "..." suffix argument.
          holder.time.setText(DateUtils.SwitchDate(custom.getCreatedate()));//日期
          holder.title.setText(custom.getTitle());//标题
          holder.div.setText(CommonUtils.SubStr(custom.getCategorynames(), 8, 0, 8, "..."));//分类
          
          // Image URLs are held as one semicolon-separated string and only the first is shown, so
          // "a.jpg;b.jpg" loads "a.jpg"; a null or empty string hides the image view.
          if(custom.getImgurls()!=null&&!custom.getImgurls().equals("")){
        	  
        	  holder.image.setVisibility(View.VISIBLE);
        	  String imgurls = custom.getImgurls();
        	  String[] img = imgurls.split(";");
       
        	  ImageLoader.getInstance().displayImage(img[0],holder.image);
          }else{
        	  
        	  holder.image.setVisibility(View.GONE);
          }
          
          // Only callers passing from 1 see the permission label, and for them every bind sets its
          // text, so a recycled row never keeps an old label.
          if(from==1){
        	  
        	  holder.power.setVisibility(View.VISIBLE);
        	  // The null checks guard the Integer unboxing. Label order: commonage and domain both
        	  // 1 gives "open", commonage alone gives "patient", domain alone gives "doctor",
        	  // secrecy gives "private". With none set, the text is cleared.
        	  if(custom.getIscommonage()!=null&&custom.getIscommonage()==1){
        		  
        		  holder.power.setText(context.getString(R.string.comm_power_ispaitent));
        		  if(custom.getIsdomain()!=null&&custom.getIsdomain()==1){
        		
        			  holder.power.setText(context.getString(R.string.comm_power_isopen));
        		  }
        	  }else if(custom.getIsdomain()!=null&&custom.getIsdomain()==1){
        		  
        		  holder.power.setText(context.getString(R.string.comm_power_isdoctor));
        		  
        	  }else if(custom.getIssecrecy()!=null&&custom.getIssecrecy()==1){
        		  
        		  holder.power.setText(context.getString(R.string.empower_Private));
        	  }else{
        		  holder.power.setText("");
        	  }
        	  
          }else{
        	  holder.power.setVisibility(View.GONE);
          }
          
          // Without a category icon URL the default avatar resource is set directly, replacing any
          // image left on a recycled row.
          if(!TextUtils.isEmpty(custom.getCategoryiconurl())){
        	  
        	  ImageLoader.getInstance().displayImage(custom.getCategoryiconurl(), holder.icon);
        	  
          }else{
        	  holder.icon.setImageResource(R.drawable.default_avatar);
          }
		return convertView;
	}

	class viewHolder{
		
		TextView  time,title,div,power;
		ImageView image,icon;
	}
}
