/*
 * Pager adapter that serves the image views WelcomeActivity has already built instead of creating
 * new ones. The page count comes from the bitmaps array, and each page object is the view itself,
 * which is why isViewFromObject compares by identity.
 */
package me.calveren.poems.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class WelcomePagerAdapter extends PagerAdapter {

	final WelcomeActivity activity;

	WelcomePagerAdapter(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.bitmaps.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(activity.imageViews[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(activity.imageViews[position]);
		return activity.imageViews[position];
	}
}
