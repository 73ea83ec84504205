package me.calveren.poems.app.activity;

/**
 * Runs the connectivity check off the main thread.
 */
class NetworkCheckThread extends Thread {
	UserFollowActivity activity;

	NetworkCheckThread( UserFollowActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		super.run();
		// When offline, the loading footer is removed and the no-network notice is added as a
		// header, on the UI thread, and taken out first so that a later resume adds it once.
		if (!activity.isNetworkAvailable()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.friendsList.removeFooterView(activity.loadingFooter);
					activity.friendsList.removeHeaderView(activity.notNetNotice);
					activity.friendsList.addHeaderView(activity.notNetNotice);
				}
			});

		}
	}
}
