package me.calveren.poems.app.activity;

/**
 * Checks connectivity on a separate thread. With no network, the footer is swapped for a
 * no-network header.
 */
class UserFolloweeActivity$2 extends Thread {
    final UserFolloweeActivity activity;

    UserFolloweeActivity$2(UserFolloweeActivity activity) {
      this.activity = activity;
    }

    @Override
    public void run() {
      super.run();
      if (!activity.isNetworkAvailable()) {
        activity.userFolloweeListView.removeFooterView(activity.footerView);
        activity.userFolloweeListView.addHeaderView(activity.notNetworkView);
      }
    }
  }
