/*
 * Debounced click handler for the about screen's back button; it calls backToHomepage, and rapid
 * repeated taps are dropped.
 */
package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class BackHomepageClickListener extends DebouncingOnClickListener {
	final AboutActivity activity;

	BackHomepageClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doClick(View v) {
		activity.backToHomepage();
	}
}
