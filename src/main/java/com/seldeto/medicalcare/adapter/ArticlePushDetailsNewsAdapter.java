/*
 * Binds each ResArticlePushCustom to a row with its title and at most one of its first image or
 * its abstract text. ArticlePushAdapter creates one of these per group for the nested list, and
 * rows are recycled through a viewHolder kept in each view's tag.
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
import com.seldeto.medicalcare.domain.ResArticlePushCustom;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticlePushDetailsNewsAdapter extends BaseAdapter{
	private Context context;
	private List<ResArticlePushCustom> list;
	private String time;

	public ArticlePushDetailsNewsAdapter(Context ctx,List<ResArticlePushCustom> list){
		this.context=ctx;
		this.list=list;
		this.time = time;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int p, View convertview, ViewGroup parenter) {
		viewHolder holder;
		if (convertview==null) {
			convertview=LayoutInflater.from(context).inflate(R.layout.act_pusharticle_item_details, parenter,false);
			holder=new viewHolder();	
			holder.push_title=(TextView) convertview.findViewById(R.id.push_title);
			holder.push_image=(ImageView) convertview.findViewById(R.id.push_image);
			holder.push_context=(TextView) convertview.findViewById(R.id.push_context);
			convertview.setTag(holder);
		}else {
			holder=(viewHolder) convertview.getTag();
		}
		ResArticlePushCustom artpush=new ResArticlePushCustom();		
		artpush=list.get(p);

		String[] data;
		// Image addresses arrive as one string separated by semicolons, and only the first is
		// displayed; for example "a.jpg;b.jpg" shows a.jpg, while a string without a semicolon is
		// used whole.
		if (!TextUtils.isEmpty(artpush.getImgurls()))
		{
			if (artpush.getImgurls().contains(";")) {
				String imgurls=artpush.getImgurls();			
				data=imgurls.split(";");
			}
			else {
				data=new String[]{artpush.getImgurls()};
			}
			holder.push_image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(data[0], holder.push_image);
		}else {
			holder.push_image.setVisibility(View.GONE);
		}

		// The abstract is shown only for items with no image string, and a null abstract hides the
		// text even then.
		if (artpush.getAbstracts()!=null && TextUtils.isEmpty(artpush.getImgurls())) {
			holder.push_context.setVisibility(View.VISIBLE);
			
			holder.push_context.setText(artpush.getAbstracts());
		}else {
			holder.push_context.setVisibility(View.GONE);
		}
		holder.push_title.setText(artpush.getTitle());
		return convertview;
	}


	class viewHolder{
		TextView push_title;
		TextView push_context;
		ImageView push_image;
	}
}
