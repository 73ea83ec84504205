/*
 * Implement create to add items with addMenuItem, choosing them by menu.getViewType() when rows of
 * different types need different buttons.
 */
package me.calveren.poems.app.swipedelete;

/**
 * Fills the swipe menu of a row. It is called once for each row view that SwipeMenuListView
 * builds, with an empty menu that carries the row's view type; a menu left empty means the row
 * does not swipe.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
