package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。表头(位置 0)是下拉提示，表尾是“正在加载”。
 * 下拉超过表头高度松手后调用 OnRefreshListener.onRefresh，直到 setOnRefreshComplete；
 * 停在最后一行时调用 OnLoadMoreListener.onLoadMore，直到 setOnLoadMoreComplete。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private LinearLayout footer;

	private int state = STATE_DONE;
	private boolean loadingMore;
	private float startY = -1;

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setPadding(padding, padding, padding, padding);
		header.addView(headerText);
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerText = new TextView(context);
		footerText.setText(R.string.widget_refresh_loading);
		footerText.setPadding(padding, padding, padding, padding);
		footer.addView(footerText);
		footer.setVisibility(View.GONE);
		LinearLayout footerHolder = new LinearLayout(context);
		footerHolder.addView(footer);
		addFooterView(footerHolder, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/** 刷新结束，收起表头。 */
	public void setOnRefreshComplete() {
		setState(STATE_DONE, 0);
	}

	/** 加载更多结束，隐藏表尾。 */
	public void setOnLoadMoreComplete() {
		loadingMore = false;
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				startY = ev.getY();
			}
			int pulled = (int) ((ev.getY() - startY) / 2);
			if (state != STATE_REFRESHING && onRefreshListener != null && getFirstVisiblePosition() == 0) {
				if (pulled > 0) {
					setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL, pulled);
					return true;
				}
				if (state != STATE_DONE) {
					// 手指推回起点之上，放弃这次下拉
					setState(STATE_DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == STATE_RELEASE) {
				setState(STATE_REFRESHING, headerHeight);
				onRefreshListener.onRefresh();
			} else if (state == STATE_PULL) {
				setState(STATE_DONE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state, int visibleHeight) {
		this.state = state;
		header.setPadding(0, visibleHeight - headerHeight, 0, 0);
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_PULL) {
			headerText.setText(R.string.widget_refresh_pull);
		} else if (state == STATE_RELEASE) {
			headerText.setText(R.string.widget_refresh_release);
		} else if (state == STATE_REFRESHING) {
			headerText.setText(R.string.widget_refresh_refreshing);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			loadMoreAtEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 最后一行(表尾)已经可见、列表里有数据且没有在加载时，开始加载更多。 */
	private void loadMoreAtEnd() {
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (onLoadMoreListener != null && !loadingMore && state != STATE_REFRESHING && dataCount > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}
}
