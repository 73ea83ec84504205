/*
 * Runs 250 ms after the scroll listener shows the footer; it loads the next page and hides the
 * footer when loadNextPage returns true.
 */
package me.calveren.poems.app.activity;

import android.view.View;

/**
*加载下一页后把底部去除
*/
class HideFooterTask implements Runnable {
	UserFollowScrollListener scrollListener;

	HideFooterTask(UserFollowScrollListener scrollListener) {

		this.scrollListener = scrollListener;
	}

	@Override
	public void run() {
		if (scrollListener.loadNextPage()) {
			scrollListener.activity.loadingFooter.setVisibility(View.GONE);
		}
	}
}
