/*
 * Wraps the caller's adapter in HeaderAdapter, which puts headers.size() x columns() positions in
 * front of the data and shifts every data call back by that amount. Each header sits in a
 * FullWidthLayout stretched across the grid, and the rest of its row holds fillers. The caller's
 * adapter reports changes through HeaderAdapter.observer. addHeaderView, removeHeaderView and
 * setNumColumns notify HeaderAdapter themselves, so the grid recounts whenever the offset changes.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加表头的 GridView。每个表头占满一整行，即占 numColumns 个位置：第一个位置放表头本身，
 * 其余位置是同高的空白占位。表头自己处理点击；setOnItemClickListener 收到的 position
 * 已减去表头所占的位置，直接对应 setAdapter 传入的 adapter。
 */
public class HeaderGridView extends GridView {

	private final List<View> headers = new ArrayList<View>();
	/**
	 * Same order and size as headers; entry i is the row wrapper for header i.
	 */
	private final List<FrameLayout> headerRows = new ArrayList<FrameLayout>();
	private final HeaderAdapter headerAdapter = new HeaderAdapter();
	private ListAdapter adapter;
	private int requestedColumns;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		FrameLayout row = new FullWidthLayout(getContext());
		row.addView(view);
		headers.add(view);
		headerRows.add(row);
		headerAdapter.notifyDataSetChanged();
		// Before any setAdapter call there is no adapter, so HeaderAdapter is installed to show
		// the headers alone.
		if (getAdapter() == null) {
			super.setAdapter(headerAdapter);
		}
	}

	public void removeHeaderView(View view) {
		int index = headers.indexOf(view);
		if (index < 0) {
			return;
		}
		headers.remove(index);
		// The header is also taken out of its wrapper, so it has no parent left and can be added
		// again.
		headerRows.remove(index).removeView(view);
		headerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The old adapter stops notifying HeaderAdapter before the new one is registered, so
			// its changes no longer trigger refreshes.
			this.adapter.unregisterDataSetObserver(headerAdapter.observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(headerAdapter.observer);
		}
		// The grid always gets HeaderAdapter, never the caller's adapter directly, so getAdapter()
		// returns the wrapper.
		super.setAdapter(headerAdapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
		// GridView 的构造方法也会调用这里，那时字段还没有初始化
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: 2 headers and 3 columns give 6 header positions, so grid position 7
				// reaches the listener as 1; header and filler cells fall below 0 and are dropped.
				int dataPosition = position - headerAdapter.headerPositions();
				if (dataPosition >= 0) {
					listener.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
	}

	private int columns() {
		if (requestedColumns > 0) {
			return requestedColumns;
		}
		// AUTO_FIT and other non-positive requests fall back to the count the grid computed, and
		// to at least 1 before layout, so position % columns() never divides by zero.
		return Math.max(1, getNumColumns());
	}

	/** 表头所在的行：宽度取整个 GridView 的内容宽度，而不是一格的宽度。 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width comes from the grid's measured width minus its padding, so the header
			// spans all columns; the height spec is passed through unchanged.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		int headerPositions() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerPositions() + (adapter == null ? 0 : adapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			int dataPosition = position - headerPositions();
			return dataPosition < 0 ? null : adapter.getItem(dataPosition);
		}

		@Override
		public long getItemId(int position) {
			int dataPosition = position - headerPositions();
			return dataPosition < 0 ? -1 : adapter.getItemId(dataPosition);
		}

		@Override
		public boolean isEnabled(int position) {
			int dataPosition = position - headerPositions();
			// Header cells report disabled, which is also why areAllItemsEnabled returns false.
			return dataPosition >= 0 && adapter.isEnabled(dataPosition);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return adapter == null ? 1 : adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int dataPosition = position - headerPositions();
			// IGNORE_ITEM_VIEW_TYPE keeps header rows and fillers out of view recycling, so a
			// header row is never handed to the caller's adapter as convertView.
			return dataPosition < 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(dataPosition);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int dataPosition = position - headerPositions();
			if (dataPosition >= 0) {
				return adapter.getView(dataPosition, convertView, parent);
			}
			// Example with 3 columns: position 3 is the first cell of row 1 and gets
			// headerRows.get(1); positions 4 and 5 get fillers.
			if (position % columns() == 0) {
				return headerRows.get(position / columns());
			}
			// 同一行其余格子是不可见的占位，行高由表头决定
			View filler = new View(getContext());
			filler.setVisibility(View.INVISIBLE);
			return filler;
		}
	}
}
