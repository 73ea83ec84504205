/*
 * Pages the follow list as the user scrolls. onScroll records whether the end of the list is
 * visible. When scrolling stops there, the footer fades in and a HideFooterTask is posted, which
 * calls loadNextPage to widen visibleItems by PAGE_SIZE and switch the footer between its loading
 * and all-shown notices.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.AbsListView;

/**
*滑动监听器，加载后续item
*/
class UserFollowScrollListener implements AbsListView.OnScrollListener {

	UserFollowActivity activity;

	UserFollowScrollListener(UserFollowActivity a) {
		this.activity = a;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& activity.isAtEnd) {
			activity.loadingFooter.startAnimation(activity.fadeInAnimation);
			activity.loadingFooter.setVisibility(View.VISIBLE);
			activity.handler.postDelayed(new HideFooterTask(this), 250);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first item 15 with 6 visible of 21 gives true; the count includes the
		// footer.
		activity.isAtEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	public boolean loadNextPage() {
		int nextPageEnd;
		int currentlyDisplayedCount = activity.adapter.getCount();
		// For example, 20 shown of 45 gives 40, and 40 shown gives 45, capped at totalCount.
		nextPageEnd = (currentlyDisplayedCount + UserFollowActivity.PAGE_SIZE < activity.totalCount) ? currentlyDisplayedCount
				+ UserFollowActivity.PAGE_SIZE
				: activity.totalCount;
		activity.visibleItems = activity.allItems.subList(0, nextPageEnd);
		activity.adapter.notifyDataSetChanged();
		// Rows are still left, so the loading notice shows; otherwise the all-shown notice does.
		if (activity.adapter.getCount() < activity.allItems.size()) {
			activity.loadingMoreNotice.setVisibility(View.VISIBLE);
			activity.showAllNotice.setVisibility(View.GONE);
		} else {
			activity.loadingMoreNotice.setVisibility(View.GONE);
			activity.showAllNotice.setVisibility(View.VISIBLE);
		}
		// HideFooterTask hides the footer only when this returns true.
		return activity.adapter.getCount() == nextPageEnd;
	}
}
