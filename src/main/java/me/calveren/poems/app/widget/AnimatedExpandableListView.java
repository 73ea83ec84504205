/*
 * Pairs the list with its adapter base through one shared set of group flags. The list flags a
 * closed group before expanding it. The adapter fades in each child row of a flagged group as it
 * builds that row, and it clears the flag at the last child; collapseGroupWithAnimation also
 * clears it. Flags are keyed by group position, so after the groups change they apply to whatever
 * group now sits there. With an adapter of another type the calls simply expand or collapse.
 */
package me.calveren.poems.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close on request (FriendTrendsFragment, used with
 * FriendExpandableAdapter). Groups expand and collapse at once; the children of a group that opens
 * through expandGroupWithAnimation, or after prepareGroupAnimation, fade in when they are drawn.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private AnimatedExpandableListAdapter animatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter leaves this null, which turns the flagging off rather than failing.
        animatedAdapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Marks a closed group so that its children fade in when it is next expanded.
     */
    public void prepareGroupAnimation(int groupPosition) {
        // An open group is not flagged, so calling this on it causes no fade on later redraws.
        if (animatedAdapter != null && !isGroupExpanded(groupPosition)) {
            animatedAdapter.animatedGroups.put(groupPosition, true);
        }
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        prepareGroupAnimation(groupPosition);
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (animatedAdapter != null) {
            animatedAdapter.animatedGroups.delete(groupPosition);
        }
        return collapseGroup(groupPosition);
    }

    /**
     * Adapter base for the list: subclasses draw a child in getRealChildView. Each group has one
     * child, the row of actions under the group's item, unless getRealChildrenCount says otherwise.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Read by getChildView and written by the list, which can reach this private field because
         * the adapter is nested in it.
         */
        private final SparseBooleanArray animatedGroups = new SparseBooleanArray();

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        public int getRealChildrenCount(int groupPosition) {
            return 1;
        }

        /**
         * The kind of child rows a group has; all of a group's children share one kind.
         */
        public int getChildType(int groupPosition) {
            return 0;
        }

        /**
         * Final so the count always comes from getRealChildrenCount; a group with no children is
         * never drawn and so keeps its flag until collapseGroupWithAnimation removes it.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View child = getRealChildView(groupPosition, childPosition, isLastChild, convertView,
                    parent);
            if (animatedGroups.get(groupPosition)) {
                // Clearing only at the last child lets every child of the group fade on the same
                // expansion; later scrolls and redraws then show the rows without fading.
                if (isLastChild) {
                    animatedGroups.delete(groupPosition);
                }
                child.startAnimation(AnimationUtils.loadAnimation(child.getContext(),
                        android.R.anim.fade_in));
            }
            return child;
        }
    }
}
