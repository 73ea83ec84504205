package me.calveren.poems.app.activity;

import android.view.View;

/**
 * Runs 250 ms after the list stops at the bottom. It hides the footer once loadNextPage reports
 * the page as shown.
 */
class UserFolloweeActivity$1$1 implements Runnable {
    final UserFolloweeActivity$1 listener;

    UserFolloweeActivity$1$1(UserFolloweeActivity$1 listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      if (listener.loadNextPage()) {
        listener.activity.footerView.setVisibility(View.GONE);
      }
    }
  }
