/*
 * Click handler on the last welcome page image: it opens TestHome with no extras and finishes the
 * welcome activity, so back does not return to it.
 */
package me.calveren.poems.app;

import android.content.Intent;
import android.view.View;

class StartClickListener implements View.OnClickListener {
	final WelcomeActivity activity;

	StartClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, TestHome.class));
		activity.finish();
	}
}
