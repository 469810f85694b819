/*
 * ViewPager whose scrolling can be switched off: while disabled, scrollTo requests are dropped, so
 * the page offset stays where it is.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ViewPagerCustom extends ViewPager {

    private boolean isCanScroll = true;

    public ViewPagerCustom(Context context) {
        super(context);
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // When scrolling is off, the call is ignored entirely.
        if (isCanScroll) {
            super.scrollTo(x, y);
        }
    }

}
