/*
 * SwipeMenuListView's adapter creates one per row view and calls setContent, setPosition and
 * setMenu on it. The list's touch code then moves it with setOffset, open, close and reset. The
 * single offset field drives both children: setOffset translates the content and the menu by the
 * same amount, so the menu slides in as the content slides out. Measuring and layout read the
 * content view, so setContent must be called before the row is measured.
 */
package me.calveren.poems.app.swipedelete;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of a SwipeMenuListView: the adapter's row view, with its menu laid out just past its
 * right edge (out of sight). Swiping moves both left by up to the menu's width, which uncovers
 * the menu.
 */
final class SwipeMenuLayout extends ViewGroup {

    /**
     * Length of each open and close slide, in milliseconds.
     */
    private static final int ANIMATION_MILLIS = 250;

    private View content;
    private LinearLayout menuView;
    private SwipeMenu menu;
    /**
     * The creator the menu came from, so a row built before setMenuCreator gets its menu later.
     */
    private SwipeMenuCreator creator;
    private int position;
    /**
     * 0 when closed, minus the menu width when open.
     */
    private int offset;
    private ValueAnimator animator;

    SwipeMenuLayout(Context context) {
        super(context);
    }

    View getContent() {
        return content;
    }

    /**
     * Skips the swap when the adapter handed back the same view, so a recycled row keeps its
     * child. Index 0 keeps the content ahead of the menu view.
     */
    void setContent(View view) {
        if (content != view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(content, 0);
        }
    }

    SwipeMenu getMenu() {
        return menu;
    }

    SwipeMenuCreator getCreator() {
        return creator;
    }

    /**
     * Builds the menu's buttons; a tap on one calls listener.onItemClick(this, index).
     */
    void setMenu(SwipeMenu menu, SwipeMenuCreator creator, final SwipeMenuListView listener) {
        // The old buttons are removed first, so a menu change never leaves two menus in the row.
        if (menuView != null) {
            removeView(menuView);
            menuView = null;
        }
        this.menu = menu;
        this.creator = creator;
        // A null or empty menu leaves menuView null, so getMenuWidth is 0 and the row cannot
        // swipe.
        if (menu != null && !menu.getMenuItems().isEmpty()) {
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                View itemView = items.get(i).createView();
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(SwipeMenuLayout.this, index);
                    }
                });
                menuView.addView(itemView);
            }
            addView(menuView);
        }
        // Any new menu, including none, starts closed, and a running slide is stopped.
        reset();
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean hasMenu() {
        return getMenuWidth() > 0;
    }

    int getMenuWidth() {
        if (menuView == null) {
            return 0;
        }
        int width = 0;
        // The width is the sum of the items' widths, not a measured size. Items of 180 and 200
        // pixels give 380, and an item with width 0 adds nothing.
        for (SwipeMenuItem item : menu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    int getOffset() {
        return offset;
    }

    /**
     * Moves the row to the given offset, kept between fully closed and fully open.
     */
    void setOffset(int offset) {
        // With a menu 380 wide, an offset of -500 becomes -380 and an offset of 40 becomes 0. With
        // no menu, every offset becomes 0.
        this.offset = Math.max(-getMenuWidth(), Math.min(0, offset));
        if (content != null) {
            content.setTranslationX(this.offset);
        }
        if (menuView != null) {
            menuView.setTranslationX(this.offset);
        }
    }

    boolean isOpen() {
        return hasMenu() && offset == -getMenuWidth();
    }

    /**
     * Whether x (in this row's coordinates) falls on the part of the menu now in sight.
     */
    boolean isOnMenu(float x) {
        // For a row 1080 wide at offset -380, the visible menu spans x 700 to 1080, so x 750 is on
        // it and x 600 is not.
        return hasMenu() && offset < 0 && x >= getWidth() + offset;
    }

    void open() {
        animateTo(-getMenuWidth(), null);
    }

    void close(Interpolator interpolator) {
        animateTo(0, interpolator);
    }

    /**
     * Closed at once, with no animation.
     */
    void reset() {
        stopAnimation();
        setOffset(0);
    }

    void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(int target, Interpolator interpolator) {
        // Cancelling first keeps two animators from setting the offset in turn. cancel leaves the
        // offset where the slide stopped, and the new slide starts from that current offset, so it
        // picks up from wherever a drag let go.
        stopAnimation();
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MILLIS);
        // With no interpolator, the ValueAnimator default applies.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used for the menu view, which is added without layout params; onMeasure sizes it
        // explicitly anyway.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row takes the content's height. The menu's width is not added, so the menu lies
        // outside the row's measured width.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = content.getMeasuredHeight();
        if (menuView != null) {
            // The menu is measured to exactly the sum of its item widths and the row's height,
            // which its buttons then fill.
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        if (menuView != null) {
            // The menu starts at the row's right edge, out of sight, until a negative offset
            // translates it in.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }
}
