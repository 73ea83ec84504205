package me.calveren.poems.app.activity;

/**
 * Checks connectivity on a separate thread. With no network, the footer is swapped for a
 * no-network header on the UI thread; the header is taken out first so that it is shown once.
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
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.userFolloweeListView.removeFooterView(activity.footerView);
            activity.userFolloweeListView.removeHeaderView(activity.notNetworkView);
            activity.userFolloweeListView.addHeaderView(activity.notNetworkView);
          }
        });
      }
    }
  }
