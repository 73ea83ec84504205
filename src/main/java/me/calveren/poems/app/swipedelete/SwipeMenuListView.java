/*
 * Touch handling is a small state machine over touchState. A down picks the row under the finger
 * and remembers its offset. The first clear move decides between swiping that row and scrolling
 * the list, and the up either leaves the row open or slides it back. openRow remembers the single
 * row left open, so that the next touch can close it first. MenuAdapter wraps the app's adapter so
 * that every row view is a SwipeMenuLayout carrying its menu and adapter position, which button
 * taps report back through onItemClick.
 */
package me.calveren.poems.app.swipedelete;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can carry a menu: swiping a row to the left uncovers the buttons the menu
 * creator gave it; letting go past half the menu's width leaves it open, otherwise it slides back.
 * A tap on a button calls the OnMenuItemClickListener and the row closes (unless the listener
 * returns true). A touch anywhere else while a row is open only closes that row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * position is the row's adapter position, index the button's place in the menu (from 0).
         * Returning true keeps the row open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * IDLE means the gesture is not yet decided; SWIPE means it drags touchedRow; SCROLL means it
     * belongs to the ListView; SWALLOW means it closed an open row and is consumed up to its up or
     * cancel.
     */
    private static final int TOUCH_IDLE = 0, TOUCH_SWIPE = 1, TOUCH_SCROLL = 2, TOUCH_SWALLOW = 3;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private Interpolator closeInterpolator;
    /**
     * The system's distance in pixels a finger must move before the move counts as a drag.
     */
    private final int touchSlop;
    private int touchState = TOUCH_IDLE;
    private float downX, downY;
    /**
     * touchedRow's offset at the down, so dragging an already open row continues from its open
     * position.
     */
    private int startOffset;
    private SwipeMenuLayout touchedRow;
    /**
     * The one row left open, or null. It is cleared whenever that row closes or its view is reused
     * for another item.
     */
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Rows already on screen are rebuilt with their menus.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        invalidateViews();
    }

    /**
     * The interpolator of the closing slide; null uses the default.
     */
    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter no longer count as open.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Called by a row's menu button. The position is the one the adapter last gave that row.
     */
    final void onItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        if (!keepOpen) {
            row.close(closeInterpolator);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index. A child that is not a SwipeMenuLayout, such as a header
        // view, gives null.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_IDLE;
                touchedRow = rowAt(downX, downY);
                // A down while a row is open closes that row, unless it lands on the row's visible
                // menu, where the touch must reach the button. Intercepting at the down keeps the
                // whole gesture from the children, so it taps no row. Subtracting getLeft turns
                // list x into row x.
                if (openRow != null && (openRow != touchedRow || !openRow.isOnMenu(downX - openRow.getLeft()))) {
                    openRow.close(closeInterpolator);
                    openRow = null;
                    touchState = TOUCH_SWALLOW;
                    return true;
                }
                // For example, an open row with a menu 380 wide starts the gesture at -380.
                startOffset = touchedRow == null ? 0 : touchedRow.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    // Returning true takes the rest of the gesture from the child under the
                    // finger, which then gets a cancel.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Decides, once per gesture, whether it swipes the touched row or scrolls the list.
     */
    private boolean startsSwipe(MotionEvent ev) {
        // Once decided, the state holds until the next down.
        if (touchState != TOUCH_IDLE) {
            return touchState == TOUCH_SWIPE;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // With a touch slop of 16: a move of dx 30, dy 10 swipes if the row has a menu; dx 10, dy
        // 20 scrolls; dx 12, dy 8 decides nothing yet, and the next move tries again. A horizontal
        // move on a row without a menu also stays undecided.
        if (dy > touchSlop && dy >= dx) {
            touchState = TOUCH_SCROLL;
        } else if (dx > touchSlop && dx > dy && touchedRow != null && touchedRow.hasMenu()) {
            touchState = TOUCH_SWIPE;
            // Stops a running slide so it does not fight the finger.
            touchedRow.stopAnimation();
            if (getParent() != null) {
                // Keeps an enclosing view from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return touchState == TOUCH_SWIPE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The down that closed a row, and every event after it, are consumed here, so the list
        // neither scrolls nor clicks.
        if (touchState == TOUCH_SWALLOW) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_IDLE;
            }
            return true;
        }
        // Reached when no child took the down. The list then gets the moves directly, without
        // onInterceptTouchEvent, so the swipe is decided here.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_IDLE && startsSwipe(ev)) {
            // The list drops the tap or long press it may have started.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (touchState == TOUCH_SWIPE) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // The offset follows the finger from startOffset: a row that started open at
                    // -380 and moves right by 100 goes to -280. setOffset clamps anything beyond
                    // the range.
                    touchedRow.setOffset(startOffset + (int) (ev.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Past half the menu width the row opens. With a width of 380 the line is
                    // -190, so -200 opens and -150 closes. A cancel is treated like an up.
                    if (touchedRow.getOffset() < -touchedRow.getMenuWidth() / 2) {
                        touchedRow.open();
                        openRow = touchedRow;
                    } else {
                        touchedRow.close(closeInterpolator);
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    touchState = TOUCH_IDLE;
                    break;
                default:
                    break;
            }
            // No event of a swipe gesture is passed on to the ListView.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps each row view of the app's adapter in a SwipeMenuLayout holding its menu; everything
     * else, data-change notices included, is the app's adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycled row's content goes back to the app's adapter as its convertView, so the
            // app recycles its own views inside the row.
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.getContent(), parent);
            if (row == null) {
                row = new SwipeMenuLayout(getContext());
            }
            row.setContent(content);
            row.setPosition(position);
            int viewType = adapter.getItemViewType(position);
            // The menu is rebuilt only when the creator changed, the row has no menu, or the row
            // now shows another view type. Otherwise the existing buttons are kept, since the
            // creator is given nothing but the view type.
            if (row.getCreator() != menuCreator || row.getMenu() == null || row.getMenu().getViewType() != viewType) {
                SwipeMenu menu = null;
                if (menuCreator != null) {
                    menu = new SwipeMenu(viewType);
                    menuCreator.create(menu);
                }
                row.setMenu(menu, menuCreator, SwipeMenuListView.this);
            }
            // A reused row view shows a new item: it starts closed.
            if (openRow == row) {
                openRow = null;
            }
            row.reset();
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the app's adapter, so its notifyDataSetChanged reaches the
            // list without passing through this wrapper.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // Forwarding the app's view types keeps recycling per type, so the content inside a
            // reused row is of the type the app expects.
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
