/*
 * Draws a row of page-indicator dots for a ScrollLayout, showing the current page's group of up to
 * six dots. It adds one extra black dot in front when the current page is past the first group,
 * and one grey dot at the end when later pages exist. bindScrollViewGroup reads the page count
 * once, draws the dots, and redraws them on every screen change. Until it is called, the view has
 * no children.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldeto.medicalcare.R;

public class ScrollPageControlView extends LinearLayout {

    private Context context;

    /**
     * The child count is stored only here, so later redraws use the page count from bind time.
     */
    public void bindScrollViewGroup(final ScrollLayout scrollViewGroup) {
        count = scrollViewGroup.getChildCount();
        System.out.println("count=" + count);
        generatePageControl(scrollViewGroup.getCurrentScreenIndex());
        scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
            @Override
            public void onScreenChange(int currentIndex) {
                generatePageControl(currentIndex);
            }
        });
    }

    private int count;

    public ScrollPageControlView(Context context) {
        super(context);
        init(context);
    }

    public ScrollPageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds every dot from scratch. For example, with count 14 and currentIndex 7, the 1-based
     * page is 8, indexCount is 6, and the result is a leading black dot, pages 7 to 12 with page 8
     * black, and a trailing grey dot.
     */
    private void generatePageControl(int currentIndex) {
        removeAllViews();
        // Group size: at most this many page dots appear between the edge dots.
        int currentCount = 6;
        currentIndex += 1;
        // With zero or one page, the view is left empty after removeAllViews.
        if (count > 1) {
            // Start of the current group, taken from the 1-based page. Page 6 gives 0 and page 7
            // gives 6, because an exact multiple still belongs to the group that ends on it.
            int indexCount = (currentIndex % currentCount == 0 ? currentIndex / currentCount - 1 : currentIndex / currentCount) * currentCount;
            // Only an input index of -1 makes this negative, since page 0 gives (0 - 1) * 6 = -6.
            indexCount = indexCount < 0 ? 0 : indexCount;
            LinearLayout item;
            ImageView pageControlItem;
            LayoutParams layoutParams;
            // Pages beyond the first group get one extra dot marking the earlier groups.
            if (currentIndex > currentCount) {
                item = new LinearLayout(context);
                pageControlItem = new ImageView(context);
                pageControlItem.setImageResource(R.drawable.circle_black);
                item.addView(pageControlItem);

                // The ImageView was added to a LinearLayout first, so it already carries
                // LinearLayout params that this cast and setMargins can change.
                layoutParams = (LinearLayout.LayoutParams) pageControlItem.getLayoutParams();
                layoutParams.setMargins(10, 0, 10, 0);
                pageControlItem.setLayoutParams(layoutParams);
                addView(item);
            }
            for (int i = 0; i < currentCount; i++) {
                // The last group may be short, so the loop stops at the first position past count.
                if (indexCount + i + 1 <= count) {
                    if (count < 2) {
                        return;
                    }
                    item = new LinearLayout(context);
                    pageControlItem = new ImageView(context);
                    if (indexCount + i + 1 == currentIndex) {
                        pageControlItem.setImageResource(R.drawable.circle_black);
                    } else {
                        pageControlItem.setImageResource(R.drawable.circle_hui);
                    }
                    item.addView(pageControlItem);

                    layoutParams = (LinearLayout.LayoutParams) pageControlItem.getLayoutParams();
                    layoutParams.setMargins(10, 0, 10, 0);
                    pageControlItem.setLayoutParams(layoutParams);
                    addView(item);
                } else {
                    break;
                }
            }
            // Adds the trailing dot when pages exist past the current group's six slots.
            if (count > indexCount + currentCount) {
                item = new LinearLayout(context);
                pageControlItem = new ImageView(context);
                pageControlItem.setImageResource(R.drawable.circle_hui);
                item.addView(pageControlItem);

                layoutParams = (LinearLayout.LayoutParams) pageControlItem.getLayoutParams();
                layoutParams.setMargins(10, 0, 10, 0);
                pageControlItem.setLayoutParams(layoutParams);
                addView(item);
            }
        }
    }
}
