/*
 * Builds its icon, name and unread badge in code instead of inflating a layout, reading the icon
 * and name from the view's own XML attributes through ATTRS; afterwards the public methods only
 * touch the badge.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通讯录顶部的条目(新的朋友、关注我的人……)：图标、名称和右侧的未读数。
 * 图标和名称取自布局里的 android:src 和 android:text。
 */
public class ContactItemView extends LinearLayout {

	/**
	 * Index 0 is read as the drawable and index 1 as the text, so this order must match the
	 * getDrawable(0) and getText(1) calls.
	 */
	private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

	private TextView unreadLabel;

	public ContactItemView(Context context) {
		this(context, null);
	}

	public ContactItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// 10 dp converted to pixels with the screen density; used for the row padding and the
		// name's side padding.
		int padding = (int) (10 * density);
		setPadding(padding, padding, padding, padding);
		setClickable(true);

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		ImageView avatar = new ImageView(context);
		avatar.setImageDrawable(a.getDrawable(0));
		int size = (int) (40 * density);
		addView(avatar, new LayoutParams(size, size));

		TextView name = new TextView(context);
		name.setText(a.getText(1));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		name.setTextColor(0xFF333333);
		name.setPadding(padding, 0, padding, 0);
		// Width 0 with weight 1 lets the name take all the space between icon and badge, which
		// keeps the badge at the right edge.
		addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		a.recycle();

		unreadLabel = new TextView(context);
		unreadLabel.setTextColor(0xFFFFFFFF);
		unreadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		unreadLabel.setBackgroundColor(0xFFE53935);
		unreadLabel.setGravity(Gravity.CENTER);
		unreadLabel.setMinWidth((int) (18 * density));
		unreadLabel.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		// INVISIBLE rather than GONE keeps the badge's space, so the name does not shift when the
		// badge appears.
		unreadLabel.setVisibility(View.INVISIBLE);
		addView(unreadLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setUnreadCount(int unreadCount) {
		// Only the text changes; showUnreadMsgView must be called for the badge to appear.
		// Example: 120 shows "99+", 7 shows "7".
		unreadLabel.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
	}

	public void showUnreadMsgView() {
		unreadLabel.setVisibility(View.VISIBLE);
	}

	public void hideUnreadMsgView() {
		unreadLabel.setVisibility(View.INVISIBLE);
	}
}
