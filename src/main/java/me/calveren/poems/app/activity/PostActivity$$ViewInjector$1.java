package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes cancel clicks to onCancelClicked, which closes the editor.
 */
final class PostActivity$$ViewInjector$1 extends DebouncingOnClickListener {
    final PostActivity activity;

    PostActivity$$ViewInjector$1(PostActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        activity.onCancelClicked();
    }
}
