package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.AbsListView;

/**
 * Pages in more rows when scrolling stops with the last row in view.
 */
class UserFolloweeActivity$1 implements AbsListView.OnScrollListener {
    final UserFolloweeActivity activity;

    UserFolloweeActivity$1(UserFolloweeActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      if (scrollState == SCROLL_STATE_IDLE && activity.isAtBottom) {
        activity.footerView.startAnimation(activity.fadeInAnimation);
        activity.footerView.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(new UserFolloweeActivity$1$1(this), 250);

      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // totalItemCount includes the footer row, so this becomes true once the footer is on screen.
      activity.isAtBottom = (firstVisibleItem + visibleItemCount) >= totalItemCount;
    }

    /**
     * 加载下一页数据
     * @return 是否加载完成
     */
    public boolean loadNextPage() {
      int displayedCount = activity.adapter.getCount();
      // Adds one page, capped at totalCount. For example, with 45 in total: 20 shown becomes 40,
      // then 45.
      int newCount = (displayedCount + UserFolloweeActivity.PAGE_SIZE) < activity.totalCount ? displayedCount + UserFolloweeActivity.PAGE_SIZE : activity.totalCount;
      // Replaces the list with a longer view from the start of allItems instead of appending rows.
      activity.displayedItems = activity.allItems.subList(0, newCount);
      activity.adapter.notifyDataSetChanged();
      // While rows remain, the footer shows the loading notice. Once every row is shown, it shows
      // the end notice.
      if (activity.adapter.getCount() < activity.allItems.size()) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.noticeText.setVisibility(View.GONE);
      } else {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.noticeText.setVisibility(View.VISIBLE);
      }
      return activity.adapter.getCount() == newCount;
    }
  }
