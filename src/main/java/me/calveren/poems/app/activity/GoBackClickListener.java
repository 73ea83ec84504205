/*
 * Debounced click handler for the anthology back button; it calls goBack, and taps that come too
 * quickly after one another are ignored.
 */
package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class GoBackClickListener extends DebouncingOnClickListener {
	final AnthologyActivity activity;

	GoBackClickListener(AnthologyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doClick(View v) {
		activity.goBack();
	}
}
