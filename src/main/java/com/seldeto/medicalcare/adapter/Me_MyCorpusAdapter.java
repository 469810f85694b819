/*
 * Builds rows for a user's articles: title, shortened text, update time, category names, category
 * icon and either one large image or an image grid. When type is 0 each row also shows a
 * review-status label. Title, text, category and large image are tagged with the row position and
 * use this adapter as their click listener. Each click is passed on to the ListviewCallBack, which
 * can read the tag to find the item.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.ResUserarticleCustom;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 我的文章
 */
public class Me_MyCorpusAdapter extends BaseAdapter implements
		OnClickListener {
	private List<ResUserarticleCustom> list;
	private Context context;
	/**
	 * 0 shows the review-status label on every row; any other value hides it.
	 */
	private int type;
	/**
	 * Replaced on each bind with a new grid adapter for that row, so it always refers to the most
	 * recently bound row's grid.
	 */
	private HealthNewsImageGridAdapter adapter;

	private ListviewCallBack callBack;

	public Me_MyCorpusAdapter(Context context,
			List<ResUserarticleCustom> list, ListviewCallBack llListView,
			int type) {
		this.list = list;
		this.context = context;
		callBack = llListView;
		this.type = type;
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

	/**
	 * 设置数据
	 */
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		viewHolder holder = null;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.act_healthy_list_info, parent, false);
			holder = new viewHolder();
			holder.time = (TextView) convertview.findViewById(R.id.info_time);
			holder.title = (TextView) convertview
					.findViewById(R.id.info_title);
			holder.context = (TextView) convertview
					.findViewById(R.id.info_context);
			holder.categoryNames = (TextView) convertview
					.findViewById(R.id.categoryNames);
			holder.bigimg = (ImageView) convertview
					.findViewById(R.id.info_bigImageview);
			holder.gridview = (ExpandGridView) convertview
					.findViewById(R.id.news_gridview);
			holder.office_icon = (CircleImageView) convertview
					.findViewById(R.id.health_office_icon);
			holder.corpus_status = (TextView) convertview
					.findViewById(R.id.corpus_status);
			convertview.setTag(holder);
		} else {
			holder = (viewHolder) convertview.getTag();
		}

		// A null item leaves the row as it was inflated or last bound.
		if (list != null && list.get(position) != null) {
			ResUserarticleCustom custom = list.get(position);
			if (type == 0) {
				// 状态：未提交，待审核，审核通过，审核未通过
				holder.corpus_status.setVisibility(View.VISIBLE);
				// Status 0 to 3 map to not submitted, awaiting review, passed and failed; other
				// values set no text.
				switch (custom.getStatus()) {
				case 0:
					holder.corpus_status.setText(context
							.getString(R.string.no_submit));
					break;
				case 1:
					holder.corpus_status.setText(context
							.getString(R.string.is_submit));
					break;
				case 2:
					holder.corpus_status.setText(context
							.getString(R.string.pass_submit));
					break;
				case 3:
					holder.corpus_status.setText(context
							.getString(R.string.error_submit));
					break;
				}
			} else {
				holder.corpus_status.setVisibility(View.GONE);
			}
			// A null or empty URL is still passed to the loader, which clears the icon so a
			// recycled row does not keep the previous article's icon.
			if (custom.getCategoryIconUrl() != null
					&& !custom.getCategoryIconUrl().equals("")) {
				ImageLoader.getInstance().displayImage(
						custom.getCategoryIconUrl(), holder.office_icon);
			} else {
				ImageLoader.getInstance().displayImage(null, holder.office_icon);
			}

			holder.title.setText(custom.getTitle());
			String content = "";
			// Articles with image URLs hide the body text and show images instead; only articles
			// without images show the excerpt.
			if (!TextUtils.isEmpty(custom.getPushurl())) {
				holder.context.setVisibility(View.GONE);
			} else {
				holder.context.setVisibility(View.VISIBLE);
				// Text under 70 characters is used as is. Longer text has HTML tags stripped, is
				// cut by SubStr to 70 with "..." added, and then has the quote and
				// non-breaking-space entities removed.
				if (custom.getContext() != null
						&& custom.getContext().length() < 70) {
					content = custom.getContext();
				} else if (custom.getContext() != null) {
					content = CommonUtils
							.SubStr(custom.getContext().replaceAll("<[^>]*>", ""),
									70, 0, 70, "...")
									.replaceAll("&ldquo;", "")
									.replaceAll("&rdquo;", "")
									.replaceAll("&nbsp;", "");
				}
			}

			// Removes every ordinary space, not only leading and trailing ones, so "a b " becomes
			// "ab".
			String content1 = content.trim().replace(" ", "");
			holder.context.setText(content1.trim());
			if (!TextUtils.isEmpty(custom.getUpdatedate())) {
				holder.time.setText(DateUtils
						.SwitchDate(custom.getUpdatedate()));
			}
			holder.categoryNames.setText(custom.getCategorynames());

			// Image URLs are separated by ";". Fewer than three show the first URL as one large
			// image; three or more show all of them in the grid. For example "x.jpg;y.jpg" splits
			// into 2, so only the large image appears.
			if (!TextUtils.isEmpty(custom.getPushurl())) {
				String[] imgurl = custom.getPushurl().split(";");

				if (imgurl.length < 3) {
					holder.bigimg.setVisibility(View.VISIBLE);
				} else {
					holder.bigimg.setVisibility(View.GONE);
				}
				if (imgurl.length >= 3) {
					holder.gridview.setVisibility(View.VISIBLE);
				} else {
					holder.gridview.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(imgurl[0],
						holder.bigimg);
				// This local list shadows the field of the same name within this block.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < imgurl.length; i++) {
					list.add(imgurl[i]);
				}
				adapter = new HealthNewsImageGridAdapter(list, context);
				holder.gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				holder.bigimg.setVisibility(View.GONE);
				holder.gridview.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(null, holder.bigimg);
				// The grid still gets a fresh adapter, with a null list, so a recycled row does
				// not keep the previous article's images.
				adapter = new HealthNewsImageGridAdapter(null, context);
				holder.gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			holder.title.setOnClickListener(this);
			// The tag carries the row position, which the callback can read from the clicked view.
			holder.title.setTag(position);

			holder.context.setOnClickListener(this);
			holder.context.setTag(position);

			holder.categoryNames.setOnClickListener(this);
			holder.categoryNames.setTag(position);

			holder.bigimg.setOnClickListener(this);
			holder.bigimg.setTag(position);
		}
		return convertview;

	}

	@Override
	public void onClick(View v) {
		// Every click on a tagged view goes to the same callback; the callback tells the views
		// apart by the view itself.
		callBack.click(v);

	}

	class viewHolder {
		TextView time;
		TextView title;
		TextView context;
		TextView categoryNames;
		TextView corpus_status;
		ImageView bigimg;
		ExpandGridView gridview;
		CircleImageView office_icon;
	}

}
