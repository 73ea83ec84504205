/*
 * Behaves as a plain ViewPager: both constructors pass through, and inflation from a layout uses
 * the two-argument one.
 */
package me.calveren.poems.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager on top of the square's list (hot_viewpager layout).
 */
public class mViewPager extends ViewPager {

    public mViewPager(Context context) {
        super(context);
    }

    public mViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
