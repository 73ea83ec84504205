// Stand-in for fortysevendeg's SwipeListView (not served by any registry): a ListView whose rows
// swipe left to show what lies behind them. A row that is a ViewGroup with two or more children
// swipes its last (topmost) child, its front view; let go past half its width it stays open, fully
// out, otherwise it slides back. Other rows do not swipe.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ListView {

    private final int touchSlop;
    private final List<View> openedViews = new ArrayList<View>();
    private boolean closeAllItemsWhenMoveList;
    private float downX;
    private float downY;
    private float startTranslation;
    private View frontView;
    private boolean swiping;

    /**
     * attrs reach only ListView. The library reads its swipe settings from them, such as the front
     * and back view ids and the swipe mode, but this stub ignores them and always swipes a row's
     * last child.
     */
    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether scrolling the list closes the opened rows. */
    public void setSwipeCloseAllItemsWhenMoveList(boolean close) {
        closeAllItemsWhenMoveList = close;
    }

    /** Closes every opened row (closeOpenedItems). */
    public void i() {
        for (View view : openedViews) {
            view.setTranslationX(0);
        }
        openedViews.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || startsSwipe(ev)) {
                    float width = frontView.getWidth();
                    float x = startTranslation + ev.getX() - downX;
                    frontView.setTranslationX(Math.max(-width, Math.min(0, x)));
                    return true;
                }
                if (closeAllItemsWhenMoveList && Math.abs(ev.getY() - downY) > touchSlop) {
                    i();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row jumps straight to fully open or closed, with no listener told. The
                // library instead animates the row there and reports the change to its listener.
                if (swiping) {
                    swiping = false;
                    if (frontView.getTranslationX() < -frontView.getWidth() / 2f) {
                        frontView.setTranslationX(-frontView.getWidth());
                        if (!openedViews.contains(frontView)) {
                            openedViews.add(frontView);
                        }
                    } else {
                        frontView.setTranslationX(0);
                        openedViews.remove(frontView);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        frontView = null;
        int position = pointToPosition((int) downX, (int) downY);
        if (position == INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            frontView = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
            startTranslation = frontView.getTranslationX();
        }
    }

    /** Starts a swipe once the finger moves sideways more than up or down; the list's press ends. */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (swiping || frontView == null || dx <= touchSlop || dx <= Math.abs(ev.getY() - downY)) {
            return swiping;
        }
        swiping = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }
}
