/*
 * A week strip from Monday to Sunday. weekStart is that week's Monday and selectedIndex the chosen
 * day, 0 to 6. Arrows, horizontal flings and day taps change these two values and then call
 * refresh to redraw the title, the day numbers and the highlight. Week changes are limited to the
 * current week and later unless setActivity(1) is called. Each show*Status call writes marks for
 * the seven dates from getDate. A week change clears those marks and reports onfild(true), so the
 * caller can load and show the marks for the new week.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DocNetscheduleCustom;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 一周(周一到周日)的日期条。左右滑动或点两侧箭头换周，点某天选中它；换周或选中别的一天时
 * OnTouchCallBack.onfild(true)，点已选中的那天为 false。日期都是 "yyyy-MM-dd"：getDate(0..6)
 * 是这周七天，getSelectDate() 是选中的那天。iconVisibility() 之后，show*Status 在各天下方标出状态。
 */
public class CalendarSlide extends LinearLayout {

	public interface OnTouchCallBack {
		void onfild(boolean fild);
	}

	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_SELECTED = 0xFF1DA6DD;

	/**
	 * Locale.CHINA keeps the digits and separators fixed, so the strings can be matched by prefix
	 * in find.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private final Calendar weekStart = Calendar.getInstance();
	/**
	 * This week's Monday; slide refuses to move before it unless activity is 1.
	 */
	private final Calendar currentWeekStart;
	/**
	 * Monday-based index of the selected day. It is kept across week changes, so flipping weeks
	 * keeps the same weekday selected.
	 */
	private int selectedIndex;
	// 0：不能翻到本周之前；1：可以翻看以前的周
	private int activity;
	private boolean iconVisible;
	private OnTouchCallBack callBack;

	private TextView title;
	private TextView add;
	private final TextView[] days = new TextView[7];
	private final TextView[] marks = new TextView[7];
	private final GestureDetector gestureDetector;

	public CalendarSlide(Context context) {
		this(context, null);
	}

	public CalendarSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

		// 本周一
		Calendar today = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. Monday gives (2+5)%7 = 0 and Sunday
		// gives (1+5)%7 = 6, so today starts out selected.
		selectedIndex = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		weekStart.set(Calendar.HOUR_OF_DAY, 0);
		// Moves back to Monday of the current week.
		weekStart.add(Calendar.DAY_OF_MONTH, -selectedIndex);
		currentWeekStart = (Calendar) weekStart.clone();

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		// The arrows move the week by 7 days back or forward.
		TextView prev = arrow(context, "<", -7);
		top.addView(prev);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(COLOR_TEXT);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		top.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		top.addView(arrow(context, ">", 7));
		add = new TextView(context);
		add.setText(R.string.widget_calendar_add);
		add.setTextColor(COLOR_SELECTED);
		add.setPadding(padding, padding, padding, padding);
		// Hidden until setCalendarAddVisibility(true).
		add.setVisibility(GONE);
		top.addView(add);
		addView(top);

		// The weekday array needs at least seven entries, Monday first, to line up with the day
		// indices.
		String[] weekdays = context.getResources().getStringArray(R.array.widget_calendar_weekdays);
		LinearLayout week = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(0, padding / 2, 0, padding / 2);
			TextView weekday = new TextView(context);
			weekday.setText(weekdays[i]);
			weekday.setTextColor(0xFF999999);
			cell.addView(weekday);
			days[i] = new TextView(context);
			days[i].setGravity(Gravity.CENTER);
			days[i].setPadding(padding, padding / 2, padding, padding / 2);
			days[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			cell.addView(days[i]);
			marks[i] = new TextView(context);
			marks[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			marks[i].setTextColor(0xFFE53935);
			marks[i].setVisibility(GONE);
			cell.addView(marks[i]);
			final int index = i;
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// changed is false when the day tapped is already selected. The redraw and the
					// callback still run.
					boolean changed = index != selectedIndex;
					selectedIndex = index;
					refresh();
					if (callBack != null) {
						callBack.onfild(changed);
					}
				}
			});
			week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are left to others. For example, dx 120 and dy 30 counts
				// as horizontal.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// 向左滑看下一周，向右滑看上一周
				return slide(e2.getX() < e1.getX() ? 7 : -7);
			}
		});
		refresh();
	}

	private TextView arrow(Context context, String text, final int days) {
		TextView arrow = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		arrow.setPadding(padding, padding / 2, padding, padding / 2);
		arrow.setText(text);
		arrow.setTextColor(COLOR_TEXT);
		arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slide(days);
			}
		});
		return arrow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the day cells do, so a swipe that starts on a cell
		// still changes the week.
		if (gestureDetector.onTouchEvent(ev)) {
			// 已经换了周，这次抬起不再算作点击某一天
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 翻 days 天(±7)；翻到本周之前而又不允许时不动，返回 false。 */
	private boolean slide(int days) {
		// Works on a copy, so a refused move leaves weekStart unchanged. For example, with
		// activity 0 on the current week, slide(-7) returns false.
		Calendar target = (Calendar) weekStart.clone();
		target.add(Calendar.DAY_OF_MONTH, days);
		if (activity != 1 && target.before(currentWeekStart)) {
			return false;
		}
		weekStart.setTime(target.getTime());
		// The old marks belonged to the previous week's dates. New ones appear only after another
		// show*Status call.
		for (TextView mark : marks) {
			mark.setText("");
		}
		refresh();
		if (callBack != null) {
			callBack.onfild(true);
		}
		return true;
	}

	private void refresh() {
		Calendar day = (Calendar) weekStart.clone();
		day.add(Calendar.DAY_OF_MONTH, selectedIndex);
		// The title uses the selected day's year and month, not Monday's, so a week that crosses
		// into the next month shows the month of the chosen day. MONTH is zero-based, hence the
		// +1.
		title.setText(getContext().getString(R.string.widget_calendar_month, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1));
		day.setTime(weekStart.getTime());
		for (int i = 0; i < 7; i++) {
			days[i].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			days[i].setTextColor(i == selectedIndex ? 0xFFFFFFFF : COLOR_TEXT);
			days[i].setBackgroundColor(i == selectedIndex ? COLOR_SELECTED : 0x00000000);
			// Marks stay hidden until iconVisibility has been called.
			marks[i].setVisibility(iconVisible ? VISIBLE : GONE);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	public void TouchListener(OnTouchCallBack callBack) {
		this.callBack = callBack;
	}

	/** 这周第 index 天(0 为周一)的日期，"yyyy-MM-dd"。 */
	public String getDate(int index) {
		// index is not bounded; for example, 7 gives the next Monday.
		Calendar day = (Calendar) weekStart.clone();
		day.add(Calendar.DAY_OF_MONTH, index);
		return format.format(day.getTime());
	}

	public String getSelectDate() {
		return getDate(selectedIndex);
	}

	/** 显示各天下方的状态标记。 */
	public void iconVisibility() {
		iconVisible = true;
		refresh();
	}

	/** 0(默认)：不能翻到本周之前；1：可以翻看以前的周。 */
	public void setActivity(int activity) {
		this.activity = activity;
	}

	public void setCalendarAddVisibility(boolean visible) {
		add.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnCalendarAddListener(OnClickListener listener) {
		add.setOnClickListener(listener);
	}

	/** 医生的出诊安排：有安排的天标“出诊”，约满的标“约满”。 */
	public void showVisitStatus(List<DocNetscheduleCustom> list) {
		showStatus(list, R.string.widget_calendar_visit);
	}

	/** 患者看医生的安排：有安排的天标“可约”，约满的标“约满”。 */
	public void showPatientAppointmentStatus(List<DocNetscheduleCustom> list) {
		showStatus(list, R.string.widget_calendar_free);
	}

	/** 医生的预约汇总：有预约的天标出预约数。 */
	public void showAppointmentStatus(List<DocNetscheduleCustom> list) {
		for (int i = 0; i < 7; i++) {
			DocNetscheduleCustom item = find(list, getDate(i));
			// A count of 0 or less, or no item for that date, leaves the mark blank.
			marks[i].setText(item != null && item.getAppointSum() > 0 ? String.valueOf(item.getAppointSum()) : "");
		}
	}

	private void showStatus(List<DocNetscheduleCustom> list, int scheduledText) {
		for (int i = 0; i < 7; i++) {
			DocNetscheduleCustom item = find(list, getDate(i));
			if (item == null) {
				marks[i].setText("");
			} else {
				// getIsFullAppoint equal to 1 shows the full-text string; any other value shows
				// scheduledText. Both are string resource ids.
				marks[i].setText(item.getIsFullAppoint() == 1 ? R.string.widget_calendar_full : scheduledText);
			}
		}
	}

	/** visitdate 以 date 开头(可能带时间)的那一项。 */
	private DocNetscheduleCustom find(List<DocNetscheduleCustom> list, String date) {
		if (list != null) {
			for (DocNetscheduleCustom item : list) {
				// The date must be a prefix of visitdate, so a date followed by a time still
				// matches; the first matching item in the list wins.
				if (item.getVisitdate() != null && item.getVisitdate().startsWith(date)) {
					return item;
				}
			}
		}
		return null;
	}
}
