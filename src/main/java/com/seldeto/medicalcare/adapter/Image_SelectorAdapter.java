/*
 * Shows local file paths in a list, drawing images as thumbnails and, when isShowAllFile is
 * positive, other files as a type icon plus file name. Selection state lives in two places:
 * listclick holds a per-position flag that drives the checkbox and overlay, and urls holds the
 * chosen paths in the order they were tapped. When type is 0, tapping a row adds or removes its
 * path, updates the flag and checkbox, and passes the whole urls list to the callback. The number
 * of picks is capped at 1 when one is set and at 9 otherwise.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Image_SelectorAdapter extends BaseAdapter {
	private ArrayList<String> listImgPath;
	/**
	 * Parallel to listImgPath: "0" means unselected and any other value means selected; it needs
	 * an entry for every row position, or listclick.get(position) throws.
	 */
	private ArrayList<String> listclick;
	private Context context;
	/**
	 * Seeded with the preselected paths. It is the same list object handed to callBack on every
	 * change, so the receiver sees later edits through that reference.
	 */
	private List<String> urls = new ArrayList<String>();
	private ImageView img_word;
	private boolean one;
	/**
	 * A positive value switches on icon-and-name rows for files that are not .jpg or .png; zero or
	 * below treats every path as an image.
	 */
	private int isShowAllFile;
	/**
	 * Any non-zero value makes the grid read-only: the checkbox is hidden and no click listener is
	 * attached.
	 */
	private int type;
	private Image_SelectorActivity.urlListCallBack callBack;

	public Image_SelectorAdapter(int type, Context context,
			ArrayList<String> listImgPath, ArrayList<String> listclick,
			ArrayList<String> arrayList, boolean one, int isShowAllFile,
			Image_SelectorActivity.urlListCallBack callBack) {
		this.listImgPath = listImgPath;
		this.context = context;
		this.listclick = listclick;
		this.callBack = callBack;
		this.type = type;
		this.one = one;
		this.isShowAllFile = isShowAllFile;
		// A null arrayList simply starts with nothing selected.
		if (arrayList != null)
			for (int i = 0; i < arrayList.size(); i++) {
				urls.add(arrayList.get(i));
			}

	}

	@Override
	public int getCount() {
		return listImgPath.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the path.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final viewHolder holder;

		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.image_selector_item, parent, false);
			holder = new viewHolder();
			holder.iv = ((ImageView) convertView.findViewById(R.id.picture));
			holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
			holder.lin_root = (LinearLayout) convertView
					.findViewById(R.id.lin_root);
			holder.img_word = (ImageView) convertView
					.findViewById(R.id.img_word);
			holder.tx_doc = (TextView) convertView.findViewById(R.id.tx_doc);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// Final locals so the click listener below can repaint this row's checkbox and overlay
		// directly.
		final ImageView box = (ImageView) convertView
				.findViewById(R.id.choosebox);
		final ImageView backview = (ImageView) convertView
				.findViewById(R.id.backview);
		final String imageUrl = listImgPath.get(position);
		

		// Applied before the file-type branch so that a recycled view always shows this position's
		// state.
		if (listclick.get(position).equals("0")) {
			box.setBackgroundResource(R.drawable.btn_unselected);
			backview.setVisibility(View.GONE);
		} else {
			box.setBackgroundResource(R.drawable.btn_selected);
			backview.setVisibility(View.VISIBLE);
		}

		if (isShowAllFile > 0) {
			// endsWith is case-sensitive, so a path such as "a.JPG" falls through to the document
			// branch and gets the wenhao icon.
			if (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".png")) {
				box.setVisibility(View.VISIBLE);
				holder.lin_root.setVisibility(View.GONE);
				holder.iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + imageUrl,
						holder.iv);

			} else {
				holder.lin_root.setVisibility(View.VISIBLE);
				holder.iv.setVisibility(View.GONE);

				if (imageUrl.endsWith(".doc")) {
					holder.img_word.setImageResource(R.drawable.word);

				} else if (imageUrl.endsWith(".ppt")) {
					holder.img_word.setImageResource(R.drawable.ppt);

				} else if (imageUrl.endsWith(".xls")) {
					holder.img_word.setImageResource(R.drawable.excel);

				} else if (imageUrl.endsWith(".apk")) {
					holder.img_word.setImageResource(R.drawable.apk);

				} else {
					holder.img_word.setImageResource(R.drawable.wenhao);
				}
				// Shows the part after the last slash, so "/sdcard/docs/report.doc" displays as
				// "report.doc"; a path with no slash gives lastIndexOf -1 + 1 = 0, which is the
				// whole string.
				holder.tx_doc.setText(imageUrl.substring(imageUrl
						.lastIndexOf("/") + 1));

			}

		} else {
			
			// Every path is loaded as an image here, with no extension check.
			ImageLoader.getInstance().displayImage("file://" + imageUrl,
					holder.iv);
		}

		if (type != 0) {
			box.setVisibility(View.GONE);
		} else {
			// A fresh listener replaces the old one each time the view is bound, so it always
			// captures the current position and imageUrl.
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 0) {
						// each branch replaces the selection flag stored at this position
						if (urls.contains(imageUrl)) {
							urls.remove(imageUrl);
							box.setBackgroundResource(R.drawable.btn_unselected);
							backview.setVisibility(View.GONE);
							listclick.add(position, "0");
							listclick.remove(position + 1);
							callBack.onclick(urls);
						} else {
							// In single-pick mode a second pick is ignored with no message; the
							// user must deselect the current one first.
							if (one) {
								if (urls.size() < 1) {
									urls.add(imageUrl);
									box.setBackgroundResource(R.drawable.btn_selected);
									backview.setVisibility(View.VISIBLE);
									listclick.add(position, "1");
									listclick.remove(position + 1);
									callBack.onclick(urls);
								}
							} else {
								// With 9 already chosen, a tenth tap only shows the
								// the_biggest_num toast and leaves flags and urls unchanged.
								if (urls.size() < 9) {
									urls.add(imageUrl);
									box.setBackgroundResource(R.drawable.btn_selected);
									backview.setVisibility(View.VISIBLE);
									listclick.add(position, "1");
									listclick.remove(position + 1);
									callBack.onclick(urls);
								} else {
									ToastUtil.show(
											context,
											R.string.the_biggest_num);
								}
							}

						}
					}
				}
			});
		}
		return convertView;
	}

	class viewHolder {
		public LinearLayout lin_root;
		public ImageView img_word;
		public TextView tx_doc;
		public RelativeLayout root;
		public ImageView iv;
		public ImageView box;
		public ImageView backview;
	}

}
