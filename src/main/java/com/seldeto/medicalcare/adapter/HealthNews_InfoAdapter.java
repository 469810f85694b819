/*
 * Renders health-news articles as list rows and routes taps on a row's title, summary, category
 * and large image to the ListviewCallBack given at construction. Each tappable view carries its
 * row position as its tag, so the callback can find the article in the same list. A row with no
 * image URLs shows a text summary. A row with one or two images shows only the first image large.
 * A row with three or more shows them in a nested grid backed by a new HealthNewsImageGridAdapter.
 * The adapter field holds only the grid adapter of the most recently bound row.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.ResArticle;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthNews_InfoAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * getCount uses this directly, so it must be non-null even though getView checks it for null.
	 */
	private List<ResArticle> list;
	private ListviewCallBack callBack;
	private Context context;
	private HealthNewsImageGridAdapter adapter;

	public HealthNews_InfoAdapter(Context context, List<ResArticle> list,
			ListviewCallBack callBack) {
		this.list = list;
		this.context = context;
		this.callBack = callBack;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_healthy_list_info, parent, false);
			holder = new viewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.info_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.info_title);
			holder.context = (TextView) convertView
					.findViewById(R.id.info_context);
			holder.categoryNames = (TextView) convertView
					.findViewById(R.id.categoryNames);
			holder.bigimg = (ImageView) convertView
					.findViewById(R.id.info_bigImageview);
			holder.gridview = (ExpandGridView) convertView
					.findViewById(R.id.news_gridview);
			holder.office_icon = (CircleImageView) convertView
					.findViewById(R.id.health_office_icon);
			holder.recommend = (LinearLayout) convertView
					.findViewById(R.id.healthnews_from_recommend);
			convertView.setTag(holder);

		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// A row whose article is null is returned as inflated or recycled, still holding whatever
		// content it showed before.
		if (list != null && list.get(position) != null) {
			ResArticle resArticle = list.get(position);
			// A null isrecommend leaves the recommend banner at its previous visibility; 1 shows
			// it and any other value hides it.
			if (resArticle.getIsrecommend() != null) {
				if (resArticle.getIsrecommend() == 1) {
					holder.recommend.setVisibility(View.VISIBLE);
				} else {
					holder.recommend.setVisibility(View.GONE);
				}
			}
			// The fallback drawable replaces a recycled row's old icon when the article has no
			// category icon.
			if (!TextUtils.isEmpty(resArticle.getCategoryIconUrl())) {
				ImageLoader.getInstance().displayImage(resArticle.getCategoryIconUrl(), holder.office_icon);
			} else {
				holder.office_icon.setImageResource(R.drawable.default_avatar);
			}
			holder.title.setText(resArticle.getTitle());
			// The summary text is shown only for articles without images.
			if (resArticle.getImgUrlList() == null || resArticle.getImgUrlList().size() == 0) {
				holder.context.setVisibility(View.VISIBLE);
				// A stored abstract is used as is; otherwise an excerpt is built from the body
				// text.
				if (!TextUtils.isEmpty(resArticle.getAbstracts())) {
					holder.context.setText(resArticle.getAbstracts());
				} else {
					String ll = "";
						// A body that is empty or under 70 characters gives an empty summary. A
						// longer body has its HTML tags stripped, is passed to CommonUtils.SubStr
						// with a limit of 70 and a "..." suffix, and then has three HTML entities
						// removed.
						if ((resArticle.getContext() != null && resArticle.getContext().length() < 70) || TextUtils.isEmpty(resArticle.getContext())){
							ll = "";
						} else{
							ll = CommonUtils.SubStr(resArticle.getContext().replaceAll("<[^>]*>", ""), 70,
									0, 70, "...");
							ll = ll.replaceAll("&ldquo;", "");
							ll = ll.replaceAll("&rdquo;", "");
							ll = ll.replaceAll("&nbsp;", "");

						}
					// replace removes every space character, including those between words, not
					// just the leading and trailing ones.
					ll = ll.trim().replace(" ", "");
					holder.context.setText(ll.trim());

				}
			} else {
				holder.context.setVisibility(View.GONE);
			}
			// The time is set only when the publish date is non-empty, otherwise the time is
			// cleared.
			if (resArticle.getPublishdate() != null
					&& !resArticle.getPublishdate().equals("")) {
				holder.time.setText(DateUtils.SwitchDate(resArticle
						.getPublishdate()));
			} else {
				holder.time.setText("");
			}
			holder.categoryNames.setText(resArticle.getCategorynames());
			// With no images, both image views are hidden and emptied so a recycled row does not
			// keep the previous article's pictures.
			if (resArticle.getImgUrlList() == null || resArticle.getImgUrlList().size() == 0 ) {
				holder.bigimg.setVisibility(View.GONE);
				holder.gridview.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(null, holder.bigimg);
				// A null list makes HealthNewsImageGridAdapter report zero cells, which clears the
				// grid.
				adapter = new HealthNewsImageGridAdapter(
						null, context);
				holder.gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// With two URLs the first is shown in bigimg and the grid is hidden; with three
				// the grid is shown and bigimg is hidden.
				if (resArticle.getImgUrlList().size() < 3) {
					holder.bigimg.setVisibility(View.VISIBLE);
				} else {
					holder.bigimg.setVisibility(View.GONE);
				}

				if (resArticle.getImgUrlList().size() >= 3) {
					holder.gridview.setVisibility(View.VISIBLE);
				} else {
					holder.gridview.setVisibility(View.GONE);
				}

				// The first URL is loaded into bigimg even when bigimg is hidden for three or more
				// images.
				ImageLoader.getInstance().displayImage(resArticle.getImgUrlList().get(0), holder.bigimg);

				adapter = new HealthNewsImageGridAdapter(
						resArticle.getImgUrlList(), context);

				holder.gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			// Tags are reset on every bind because recycled views still carry the position of the
			// row they showed before.
			holder.title.setOnClickListener(this);
			holder.title.setTag(position);
			holder.context.setOnClickListener(this);
			holder.context.setTag(position);
			holder.categoryNames.setOnClickListener(this);
			holder.categoryNames.setTag(position);
			holder.bigimg.setOnClickListener(this);
			holder.bigimg.setTag(position);
			// The nested grid is made inert so it does not take taps; no click listener is set on
			// it here.
			holder.gridview.setClickable(false);
			holder.gridview.setPressed(false);
			holder.gridview.setEnabled(false);
		}
		return convertView;
	}

	class viewHolder {

		TextView time, title, context, categoryNames;
		ImageView bigimg;
		ExpandGridView gridview;
		CircleImageView office_icon;
		LinearLayout recommend;
	}

	@Override
	public void onClick(View v) {
		// The callback receives the tapped view, whose tag holds the row position set in getView.
		callBack.click(v);
	}

}
