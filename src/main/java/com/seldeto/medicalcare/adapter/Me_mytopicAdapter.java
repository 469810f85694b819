/*
 * Lists a user's topics, giving each row a date header plus either a shared-article preview or the
 * topic text with a thumbnail of its first attachment. Each header is decided by comparing the two
 * date parts that DateUtils.getSingleTime extracts (indices 2 and 3) from the row's update date
 * with the same parts of today and of the previous row. Headers therefore appear only where the
 * date changes, and this grouping assumes the list is ordered by update date. Row views are cached
 * in viewHolder and reused, so each branch resets the views it controls. The res flag changes only
 * the first row's header rule.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.domain.TopicFile;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Me_mytopicAdapter extends BaseAdapter {
	private Context context;
	private List<TopicCustom> list;
	/**
	 * Not a layout id: getView only checks whether it equals 1, and only for the first row.
	 */
	private int res;

	public Me_mytopicAdapter(Context context, List<TopicCustom> list, int res) {
		super();
		this.context = context;
		this.list = list;
		this.res = res;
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
		viewHolder holderView = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated against parent without attaching, so the row's layout params come from the
			// list.
			convertView = inflater.inflate(R.layout.act_me_mytopic_item, parent,
					false);
			holderView = new viewHolder();
			holderView.time = (TextView) convertView
					.findViewById(R.id.topic_time);
			holderView.context = (TextView) convertView
					.findViewById(R.id.topic_context);
			holderView.icon = (ImageView) convertView
					.findViewById(R.id.topic_img);
			holderView.time_month = (TextView) convertView
					.findViewById(R.id.topic_time_month);
			holderView.view = (LinearLayout) convertView
					.findViewById(R.id.camre);
			holderView.rl_imageview = (RelativeLayout) convertView
					.findViewById(R.id.rl_imageview);
			holderView.iv_video_image = (ImageView) convertView
					.findViewById(R.id.iv_video_image);

			holderView.rl_topicshareview = (RelativeLayout) convertView
					.findViewById(R.id.rl_topicshareview);
			holderView.share_img = (ImageView) convertView
					.findViewById(R.id.share_img);
			holderView.share_title = (TextView) convertView
					.findViewById(R.id.share_title);
			holderView.rl_dateView = (RelativeLayout) convertView
					.findViewById(R.id.rl_dateView);
			convertView.setTag(holderView);
		} else {
			holderView = (viewHolder) convertView.getTag();
		}
		TopicCustom list_data = list.get(position);

		String date_list;
		Date date = new Date();
		// Today's date parts are recomputed on every getView call from the current time, in a
		// format matching the update dates, so rows rendered after midnight compare against the
		// new day.
		DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time2 = DateUtils.getSingleTime(timeFormat.format(date), 2);
		String time3 = DateUtils.getSingleTime(timeFormat.format(date), 3);
		// The first row has no predecessor, so it is compared only with today, in three cases. If
		// res is 1 and the topic is from today, the header is hidden. For the current user's own
		// topic, the header is hidden when it is from today and shows its date otherwise. For
		// anyone else's topic, it shows the comm_today label or its date.
		if (position == 0) {
			//index == 0 为最新一条日志记录故不加上前边一条日志来进行比较
			if (DateUtils.getSingleTime(list_data.getUpdatedate(), 3).equals(time3)
					&& DateUtils.getSingleTime(list_data.getUpdatedate(), 2)
							.equals(time2) && res == 1) {
				//如果此条时间是当日的则不显示日期栏
				holderView.time.setText("");
				holderView.time_month.setText("");
				holderView.rl_dateView.setVisibility(View.GONE);
			} else if (list_data.getUserid().equals(
					HtkHelper.getInstance().getCurrentUsernID())) {
				if (DateUtils.getSingleTime(list_data.getUpdatedate(), 3)
						.equals(time3)
						&& DateUtils.getSingleTime(list_data.getUpdatedate(),
								2).equals(time2)) {
					//如果是本用户并且为当日则不显示日期栏
					holderView.time.setText("");
					holderView.time_month.setText("");
					holderView.rl_dateView.setVisibility(View.GONE);
				} else {
					holderView.time.setText(DateUtils.getSingleTime(
							list_data.getUpdatedate(), 3));
					holderView.time_month.setText(DateUtils.getSingleTime(
							list_data.getUpdatedate(), 2));
					holderView.rl_dateView.setVisibility(View.VISIBLE);
				}
			} else {
				// Unlike the branches above, another user's topic from today still shows the
				// header, with comm_today in the day slot and an empty month slot.
				if (DateUtils.getSingleTime(list_data.getUpdatedate(), 3)
						.equals(time3)
						&& DateUtils.getSingleTime(list_data.getUpdatedate(),
								2).equals(time2)) {
					//如果当前时间及是当天直接显示为"当日"
					holderView.rl_dateView.setVisibility(View.VISIBLE);
					holderView.time.setText(context.getString(R.string.comm_today));
					holderView.time_month.setText("");
				} else {
					holderView.time.setText(DateUtils.getSingleTime(
							list_data.getUpdatedate(), 3));
					holderView.time_month.setText(DateUtils.getSingleTime(
							list_data.getUpdatedate(), 2));
					holderView.rl_dateView.setVisibility(View.VISIBLE);
				}

			}
		} else {
			//如果第一条之后的日志日期有改变时则显示当前item下的具体日期
			if (DateUtils.getSingleTime(list_data.getUpdatedate(), 3).equals(
					DateUtils.getSingleTime(
							list.get(position - 1).getUpdatedate(), 3))
					&& DateUtils.getSingleTime(list_data.getUpdatedate(), 2)
							.equals(DateUtils.getSingleTime(
									list.get(position - 1).getUpdatedate(), 2))) {
				// When both date parts match the previous row, the header is hidden, so a run of
				// same-day topics shares the header of its first row. For example, dates A, A, B
				// show a header on rows 0 and 2 only.
				holderView.time.setText("");
				holderView.time_month.setText("");
				holderView.rl_dateView.setVisibility(View.GONE);
			} else {
				date_list = list_data.getUpdatedate();
				// This compares both date parts against today's. On a match the header is
				// hidden.
				if (DateUtils.getSingleTime(date_list, 3).equals(time3)
						&& DateUtils.getSingleTime(date_list, 2).equals(time2)) {
					holderView.rl_dateView.setVisibility(View.GONE);
				} else {
					holderView.time.setText(DateUtils.getSingleTime(
							list_data.getUpdatedate(), 3));
					holderView.time_month.setText(DateUtils.getSingleTime(
							list_data.getUpdatedate(), 2));
					holderView.rl_dateView.setVisibility(View.VISIBLE);
				}
			}
		}
		String img_list;
		// A non-null, non-empty shareid marks a shared article: the text and attachment areas are
		// hidden and the share preview is shown instead.
		if (list_data.getShareid() != null
				&& !(list_data.getShareid().equals(""))) {
			holderView.context.setVisibility(View.GONE);
			holderView.rl_imageview.setVisibility(View.GONE);
			holderView.rl_topicshareview.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(list_data.getArticleImgUrls())) {
				img_list = list_data.getArticleImgUrls();
				// The article image list is separated by semicolons, and only the first entry is
				// loaded. For example, "a.jpg;b.jpg" displays a.jpg.
				String[] array = img_list.split(";");
				ImageLoader.getInstance().displayImage(array[0],
						holderView.share_img);
				holderView.share_img.setVisibility(View.VISIBLE);
			} else {
				holderView.share_img.setVisibility(View.GONE);
			}
			if (list_data.getArticleTitle() != null
					&& !list_data.getArticleTitle().equals("")) {
				holderView.share_title.setText(list_data.getArticleTitle());
			} else {
				// Cleared explicitly so that a reused row does not keep the previous article's
				// title.
				holderView.share_title.setText("");
			}
		} else {
			holderView.rl_topicshareview.setVisibility(View.GONE);
			// getContext() must be non-null. Non-empty text is shortened by CommonUtils.SubStr
			// before it is shown.
			if (list_data.getContext().equals("")) {
				holderView.context.setVisibility(View.GONE);
			} else {
				holderView.context.setVisibility(View.VISIBLE);
				holderView.context.setText(CommonUtils.SubStr(
						list_data.getContext(), 40, 0, 39, "..."));
			}
			// Without attachments the image area is hidden and the text gets the bg_gray
			// background. Otherwise the background is made transparent after the thumbnail is set.
			if (list_data.getTopicFileList() == null
					|| list_data.getTopicFileList().size() == 0) {
				holderView.rl_imageview.setVisibility(View.GONE);
				holderView.context.setBackgroundResource(R.color.bg_gray);
			} else {
				holderView.rl_imageview.setVisibility(View.VISIBLE);
				// Only the first attachment is shown. If it has a video thumbnail, the thumbnail
				// is loaded, the iv_video_image overlay is shown and the file's URL is stored as
				// the icon's tag. Otherwise the file URL itself is loaded and the overlay is
				// hidden.
				if (!TextUtils.isEmpty(((TopicFile) list_data.getTopicFileList().get(0))
						.getVideothimbimgurl())) {
					holderView.iv_video_image.setVisibility(View.VISIBLE);
					holderView.icon.setTag(((TopicFile) list_data.getTopicFileList().get(0))
							.getUrl());
					ImageLoader.getInstance().displayImage(
							((TopicFile) list_data.getTopicFileList().get(0))
									.getVideothimbimgurl(), holderView.icon);
				} else {
					holderView.iv_video_image.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(
							((TopicFile) list_data.getTopicFileList().get(0)).getUrl(),
							holderView.icon);
				}
				holderView.context.setBackgroundResource(R.color.transparent);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once per inflated row and kept in the row's tag.
	 */
	class viewHolder {
		TextView time;
		TextView context;
		ImageView icon;
		ImageView iv_video_image;
		TextView time_month;
		LinearLayout view;
		RelativeLayout rl_imageview;
		RelativeLayout rl_topicshareview;
		ImageView share_img;
		TextView share_title;
		RelativeLayout rl_dateView;
	};

}
