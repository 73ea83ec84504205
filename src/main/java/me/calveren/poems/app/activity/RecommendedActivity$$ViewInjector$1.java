package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes taps on the return icon to onReturnClicked, which finishes the activity.
 */
final class RecommendedActivity$$ViewInjector$1 extends DebouncingOnClickListener {
    final RecommendedActivity activity;

    RecommendedActivity$$ViewInjector$1(RecommendedActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        activity.onReturnClicked();
    }
}
