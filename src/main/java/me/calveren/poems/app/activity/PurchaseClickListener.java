/*
 * Debounced click handler for the anthology purchase text; it calls openPurchase and drops taps
 * that come too soon after the previous one.
 */
package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class PurchaseClickListener extends DebouncingOnClickListener {
	final AnthologyActivity activity;
	
	PurchaseClickListener(AnthologyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void doClick(View v) {
		activity.openPurchase();
	}
}
