package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes post clicks to onPostClicked, which still checks contentValid before sending.
 */
final class PostActivity$$ViewInjector$2 extends DebouncingOnClickListener {
    final PostActivity activity;

    PostActivity$$ViewInjector$2(PostActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        activity.onPostClicked();
    }
}
