/*
 * Click handler for the welcome screen's find-friend button: it opens TestHome with the boolean
 * extra findfriend set to true, then finishes the welcome activity.
 */
package me.calveren.poems.app;

import android.content.Intent;
import android.view.View;

class FindFriendClickListener implements View.OnClickListener {
	final WelcomeActivity activity;

	FindFriendClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, TestHome.class);
		intent.putExtra("findfriend", true);
		activity.startActivity(intent);
		activity.finish();
	}
}
