/*
 * Wraps a PopupWindow whose content is fixed by the type passed to the constructor. Type 2
 * inflates the praise/comment strip into topicView; any other type builds a ListView fed by
 * ItemAdapter from three parallel lists. Each method works only with its own type, since topicView
 * stays null for list menus and listView stays null for type 2. The window is focusable and closes
 * on outside touches, and dismiss() closes it directly.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.lib.callback.TopicListViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单。type 2 是话题的“赞/评论”横条(addTopicItem、setOnItemClickCallBack、showAtLeft)，
 * 其他 type 是下拉列表(addItems/addItem、setOnItemClickListener、showAsDropDown)，
 * 列表的 position 即加入的顺序。
 */
public class PopMenu {

	private final Context context;
	private final PopupWindow popupWindow;
	private ListView listView;
	private View topicView;
	/**
	 * titles, icons and ids are filled together by addItem, so entry i of each describes the same
	 * row; icon 0 means no icon.
	 */
	private final List<String> titles = new ArrayList<String>();
	private final List<Integer> icons = new ArrayList<Integer>();
	private final List<Integer> ids = new ArrayList<Integer>();
	private final ItemAdapter adapter = new ItemAdapter();

	public PopMenu(Context context, int type) {
		this.context = context;
		View content;
		if (type == 2) {
			topicView = LayoutInflater.from(context).inflate(R.layout.widget_popmenu_topic, null);
			content = topicView;
			popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			listView = new ListView(context);
			listView.setBackgroundColor(0xFF4C4C4C);
			listView.setAdapter(adapter);
			content = listView;
			// List menus are 150 dp wide and as tall as their rows; type 2 wraps its content in
			// both directions.
			int width = (int) (150 * context.getResources().getDisplayMetrics().density);
			popupWindow = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// As a focusable window it takes key events, so Back dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 有背景时点击菜单外部才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/** titles 与 icons 按下标对应；icons 为 null 时不显示图标。 */
	public void addItems(String[] titles, int[] icons) {
		for (int i = 0; i < titles.length; i++) {
			// The id is the current list size, so with addItems alone ids equal positions.
			// Example: three titles get ids 0, 1, 2, and a later addItem("x", 9) sits at position
			// 3 with id 9. A non-null icons array must be at least as long as titles.
			addItem(titles[i], icons == null ? 0 : icons[i], this.titles.size());
		}
	}

	/** 加一项，id 即点击回调里的 id。 */
	public void addItem(String title, int id) {
		addItem(title, 0, id);
	}

	private void addItem(String title, int icon, int id) {
		titles.add(title);
		icons.add(icon);
		ids.add(id);
		adapter.notifyDataSetChanged();
	}

	/** praised 为 1 表示已赞过，左边显示“取消”，否则显示“赞”。 */
	public void addTopicItem(int praised) {
		((TextView) topicView.findViewById(R.id.widget_popmenu_praise))
				.setText(praised == 1 ? R.string.widget_popmenu_cancel_praise : R.string.widget_popmenu_praise);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Only for list menus; the listener's id argument comes from ItemAdapter.getItemId, which
		// is the id given when the item was added.
		listView.setOnItemClickListener(listener);
	}

	/** 点“赞”或“评论”时把被点的 rl_popview_left / rl_popview_right 交给 callBack。 */
	public void setOnItemClickCallBack(final TopicListViewCallBack callBack) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.click(v);
			}
		};
		// Only for type 2; both areas share one listener, so callBack tells them apart by the view
		// it receives.
		topicView.findViewById(R.id.rl_popview_left).setOnClickListener(listener);
		topicView.findViewById(R.id.rl_popview_right).setOnClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	/** 显示在 anchor 左侧，竖直方向与 anchor 居中对齐。 */
	public void showAtLeft(View anchor) {
		View content = popupWindow.getContentView();
		// Measured at natural size before showing, because its width and height are needed to
		// place the window.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Example: an anchor at screen (600, 300) that is 40 high, with content of 200x60, gives x
		// = 400 and y = 300 + (40 - 60) / 2 = 290.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - content.getMeasuredWidth(),
				location[1] + (anchor.getHeight() - content.getMeasuredHeight()) / 2);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ids.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call and convertView is not reused; the padding is 12
			// dp.
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			if (icons.get(position) != 0) {
				ImageView icon = new ImageView(context);
				icon.setImageResource(icons.get(position));
				icon.setPadding(0, 0, padding, 0);
				row.addView(icon);
			}
			TextView title = new TextView(context);
			title.setText(titles.get(position));
			title.setTextColor(0xFFFFFFFF);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			row.addView(title);
			return row;
		}
	}
}
