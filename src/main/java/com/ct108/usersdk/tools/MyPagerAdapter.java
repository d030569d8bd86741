/*
 * Gives a ViewPager the caller's list of ready-made page views. Each page is added to the
 * container when it is needed and removed when it is dropped, and the view itself serves as the
 * page key.
 */
package com.ct108.usersdk.tools;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views.
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> listViews;

	public MyPagerAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough here because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = listViews.get(position);
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
