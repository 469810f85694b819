/*
 * Lays out every adapter item as a fixed child of a vertical LinearLayout instead of recycling
 * views. An optional footer view is kept as the last child and is toggled by mayHaveMorePages and
 * noMorePages. setAdapter clears the children, restores the footer if it was attached, and builds
 * all rows. notifyChange later appends only the positions not yet shown, inserting them ahead of
 * the footer. A static helper also sets a ListView's height to the sum of its item heights.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * <strong>列表宽布局控件</strong><br>
 */
public class ScrollTopicListView extends LinearLayout {

    /**
     * Must be set through setAdapter before notifyChange runs, because notifyChange reads its
     * count.
     */
    private BaseAdapter adapter;
    // 是否已附加footerView
    boolean footerViewAttached = false;
    /**
     * Stored by initFooterView and only placed in the layout by mayHaveMorePages or setAdapter.
     */
    private View footerview;

    private MyOnItemClickListener onItemClickListener;

    public ScrollTopicListView(Context context) {
        super(context);
        initAttr(null);
    }

    public ScrollTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
    }

    /**
     * Treats the current row count as the next adapter position and appends rows up to the
     * adapter's count. Example: 3 rows plus the footer give 4 children, so index starts at 3; with
     * 5 items, positions 3 and 4 are inserted and the footer moves to the end. Rows already
     * present keep their views.
     */
    public void notifyChange() {
        int index = getChildCount();
        if (footerViewAttached) {
            index = index - 1;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        while (index < adapter.getCount()) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Passes no convertView, so every item view is created fresh.
            View view = adapter.getView(index, null, null);

            // 意思是将下标传进去;不能直接传进去
            final int tempIndex = index;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after the rows are
                    // built.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(ScrollTopicListView.this, layout, tempIndex, adapter.getItem(tempIndex));
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemLongClick(ScrollTopicListView.this, layout, tempIndex, adapter.getItem(tempIndex));
                    // Returning true marks the long press as handled.
                    return true;
                }
            });

            // An empty full-width ImageView placed under each item as a separator.
            ImageView divider = new ImageView(getContext());
            divider.setLayoutParams(params);
            layout.addView(view);
            layout.addView(divider);
            // Inserting at index keeps the new row ahead of an attached footer.
            addView(layout, index);

            index++;
        }
    }

    /**
     * The attributes are ignored; only the vertical orientation is applied.
     */
    public void initAttr(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void initFooterView(View footerview) {
        // 这里初始化footerview
        this.footerview = footerview;
    }

    /**
     * 设置加载更多Listener
     *
     * @param onClickListener
     */
    public void setFooterViewListener(OnClickListener onClickListener) {
        // Requires initFooterView to have been called first, or footerview is null here.
        footerview.setOnClickListener(onClickListener);

    }

    /**
     * Always reports focused, whatever the view's real focus state.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Removing all views also drops the footer, so it is re-added before notifyChange fills in
     * rows from position 0.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        this.removeAllViews();
        if (footerViewAttached) {
            addView(footerview);
        }
        notifyChange();
    }

    public void setOnItemClickListener(MyOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface MyOnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, Object item);

        void onItemLongClick(ViewGroup parent, View view, int position, Object item);
    }

    // 取消加载更多
    public void noMorePages() {
        // The flag and the footer's presence in the layout change together, so repeated calls do
        // nothing.
        if (footerview != null && footerViewAttached) {

            removeView(footerview);
            footerViewAttached = false;
        }
    }

    // 显示加载更多
    public void mayHaveMorePages() {

        if (!footerViewAttached && footerview != null) {

            addView(footerview);
            footerViewAttached = true;
        }
    }

    /**
     * Measures each item with unspecified width and height, then adds one divider between each
     * pair. Example: three 100px items with a 2px divider give 304px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int numColumns) {
        // 得到ListView对应的ListAdapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // 如果没有为该ListView设置任何数据，则返回
            return;
        }
        // 设置该列的高度为0
        int totalHeight = 0;
        // 获取所有的项的个数
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // 获取指定位置的View项
            View listItem = listAdapter.getView(i, null, listView);
            // 测量项的宽和高
            listItem.measure(0, 0);
            // 将所有项的高度叠加起来
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取LayoutParams布局大小的参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置控件实际的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

        // 设置控件的宽度大小及高度大小
        listView.setLayoutParams(params);
    }
}
