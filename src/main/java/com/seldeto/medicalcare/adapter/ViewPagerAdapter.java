/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page is added to the container
 * when it is instantiated and removed when it is destroyed, and each view is its own page key,
 * which isViewFromObject compares by identity.
 */
package com.seldeto.medicalcare.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	List<View> list = new ArrayList<View>();
	
	
	public ViewPagerAdapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		((ViewPager)container).removeView(list.get(position));
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(list.get(position));
		return list.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

}
