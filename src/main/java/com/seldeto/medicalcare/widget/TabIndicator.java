package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 主界面底部的一个 Tab：图标、标题，右上角是未读数角标或小红点。
 */
public class TabIndicator extends RelativeLayout {

	private static final int COLOR_NORMAL = 0xFF999999;
	private static final int COLOR_FOCUS = 0xFF1DA6DD;
	// 角标相对图标定位用，只需在本控件的子 View 中唯一
	private static final int CONTENT_ID = 1;

	private ImageView icon;
	private TextView hint;
	private TextView unread;
	private View topicDot;
	private int iconNormal, iconFocus;
	private boolean isCurrentFocus;
	// 为 true 时角标显示数字，否则未读只显示成一个小红点
	private boolean showUnreadCount;
	private int unreadCount;

	public TabIndicator(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (4 * density);
		setPadding(padding, padding, padding, padding);

		LinearLayout content = new LinearLayout(context);
		content.setId(CONTENT_ID);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		icon = new ImageView(context);
		int size = (int) (26 * density);
		content.addView(icon, new LinearLayout.LayoutParams(size, size));
		hint = new TextView(context);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		hint.setTextColor(COLOR_NORMAL);
		content.addView(hint);
		LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentParams.addRule(CENTER_IN_PARENT);
		addView(content, contentParams);

		unread = new TextView(context);
		unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		unread.setTextColor(0xFFFFFFFF);
		unread.setBackgroundColor(0xFFE53935);
		unread.setGravity(Gravity.CENTER);
		unread.setMinWidth((int) (16 * density));
		unread.setMinHeight((int) (16 * density));
		unread.setVisibility(View.GONE);
		LayoutParams unreadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		unreadParams.addRule(RIGHT_OF, content.getId());
		unreadParams.addRule(ALIGN_TOP, content.getId());
		addView(unread, unreadParams);

		topicDot = new View(context);
		topicDot.setBackgroundColor(0xFFE53935);
		topicDot.setVisibility(View.GONE);
		int dot = (int) (8 * density);
		LayoutParams dotParams = new LayoutParams(dot, dot);
		dotParams.addRule(RIGHT_OF, content.getId());
		dotParams.addRule(ALIGN_TOP, content.getId());
		addView(topicDot, dotParams);
	}

	public void setTabHint(int resId) {
		hint.setText(resId);
	}

	public void setTabIcon(int normalResId, int focusResId) {
		iconNormal = normalResId;
		iconFocus = focusResId;
		icon.setImageResource(isCurrentFocus ? iconFocus : iconNormal);
	}

	/**
	 * @param focus           是否为当前选中的 Tab
	 * @param showUnreadCount 角标是否显示未读数字(为 false 时只显示小红点)
	 */
	public void setCurrentFocus(boolean focus, boolean showUnreadCount) {
		isCurrentFocus = focus;
		this.showUnreadCount = showUnreadCount;
		icon.setImageResource(focus ? iconFocus : iconNormal);
		hint.setTextColor(focus ? COLOR_FOCUS : COLOR_NORMAL);
		setUnread(unreadCount);
	}

	public boolean getIsCurrentFocus() {
		return isCurrentFocus;
	}

	public void setUnread(int count) {
		unreadCount = count;
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		if (showUnreadCount) {
			unread.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			unread.setText("");
		}
	}

	/** 话题有新消息时显示小红点。 */
	public void setTopicUnread(int count) {
		topicDot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
