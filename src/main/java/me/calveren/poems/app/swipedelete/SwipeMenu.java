/*
 * A SwipeMenuCreator fills one with addMenuItem. SwipeMenuLayout then reads the items in order to
 * build the buttons and sum their widths.
 */
package me.calveren.poems.app.swipedelete;

import java.util.ArrayList;
import java.util.List;

/**
 * The items behind one row of a SwipeMenuListView, from left to right.
 */
public class SwipeMenu {

    private final int viewType;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    /**
     * Package-private: only SwipeMenuListView's adapter makes menus, one per row view, with the
     * view type fixed at construction.
     */
    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The adapter's view type of the row this menu belongs to.
     */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list in insertion order, not a copy.
     */
    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
