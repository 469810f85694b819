/*
 * Shows a swipeable gallery of pictures. The intent's address list feeds a
 * FragmentStatePagerAdapter, and each page is an ImageDetailFragment built from one address and
 * the shared type. The pager opens at the page named by the "position" extra. The indicator text
 * is set once at start and again on each page change.
 */
package com.seldeto.medicalcare.widget.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

import java.util.ArrayList;

/**
 * 图片浏览: extras "list" (picture addresses), "position" (the first page shown, a String) and
 * "type". The pages are ImageDetailFragment; the indicator shows "page/count".
 */
public class ImagePagerActivity extends FragmentActivity {

    private HackyViewPager pager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        // A missing list makes getCount report zero, so the pager stays empty and getItem is never
        // asked for a page.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("list");
        // type defaults to 1 when the extra is absent and goes unchanged to every page.
        final int type = getIntent().getIntExtra("type", 1);
        String position = getIntent().getStringExtra("position");
        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return urls == null ? 0 : urls.size();
            }

            @Override
            public Fragment getItem(int i) {
                return ImageDetailFragment.newInstance(urls.get(i), type);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showIndicator(i);
            }
        });
        // position arrives as text. A null or empty value opens page 0, and any other value must
        // parse as an int or parseInt throws. For example, "2" opens the third picture and the
        // indicator gets 3 and the count.
        int current = TextUtils.isEmpty(position) ? 0 : Integer.parseInt(position);
        pager.setCurrentItem(current);
        // Sets the indicator for the opening page; later pages reach it through the listener
        // above.
        showIndicator(current);
    }

    private void showIndicator(int page) {
        // Pages count from 0 but are shown from 1, and the total is read from the adapter on each
        // call.
        indicator.setText(getString(R.string.viewpager_indicator, page + 1, pager.getAdapter().getCount()));
    }
}
