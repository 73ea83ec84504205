/*
 * Debounced click handler for the about screen's root layout; it calls stop, which performs no
 * action.
 */
package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class StopClickListener extends DebouncingOnClickListener {
	final AboutActivity activity;

	StopClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doClick(View v) {
		activity.stop();
	}
}
