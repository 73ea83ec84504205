/*
 * Adds nothing to SwipeRefreshLayout; both constructors pass straight through, and the
 * two-argument one is the one layout inflation uses.
 */
package me.calveren.poems.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the square and anthology lists, used from their layouts.
 */
public class MySwipeRefresh extends SwipeRefreshLayout {

    public MySwipeRefresh(Context context) {
        super(context);
    }

    public MySwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
