/*
 * Binds CommentActivity's views from its layout to its fields and connects five of them to its
 * click handlers. inject looks up each id in source through the ButterKnife finder, casts the view
 * to the field's type and stores it on target. reset later clears those same fields. Calls to
 * inject must come before any use of the fields, and CommentActivity does this by injecting right
 * after setContentView.
 */
package me.calveren.poems.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.calveren.poems.app.R;
import me.calveren.poems.app.swipedelete.SwipeMenuListView;

public class CommentActivity$$ViewInjector {
    /**
     * findRequiredView fails with an error that quotes the description string when the id is not
     * in source. Each cast fails if the layout's widget has another type. The layout must
     * therefore hold all twelve ids, each with a matching widget type.
     */
    public static void inject(ButterKnife.Finder finder, final CommentActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onBackClick'");
        target.back = (ImageView) view;
        // The debouncing listener ignores clicks that arrive before the main thread has re-enabled
        // it after the previous click, so a fast double tap on back reaches onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onBackClick();
            }
        });
        view = finder.findRequiredView(source, R.id.play, "field 'play' and method 'onPlayClick'");
        target.play = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onPlayClick();
            }
        });
        // These seven views are only stored; none of them gets a listener here.
        target.prepareProgressBar = (ProgressBar) finder.findRequiredView(source, R.id.prepare_progress_bar, "field 'prepareProgressBar'");
        target.poemName = (TextView) finder.findRequiredView(source, R.id.poem_name, "field 'poemName'");
        target.poemIntroduction = (TextView) finder.findRequiredView(source, R.id.poem_introduction, "field 'poemIntroduction'");
        target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.commentCount = (TextView) finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
        target.likeCount = (TextView) finder.findRequiredView(source, R.id.like_count, "field 'likeCount'");
        target.list = (SwipeMenuListView) finder.findRequiredView(source, R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.toolbar_like, "field 'toolbarLike' and method 'onLikeClick'");
        target.toolbarLike = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onLikeClick();
            }
        });
        view = finder.findRequiredView(source, R.id.toolbar_share, "field 'toolbarShare' and method 'onShareClick'");
        target.toolbarShare = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onShareClick();
            }
        });
        view = finder.findRequiredView(source, R.id.action_comment, "field 'actionComment' and method 'onCommentClick'");
        target.actionComment = (TextView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onCommentClick();
            }
        });
    }

    /**
     * Nulls every field that inject set, twelve in all; the click listeners stay attached to the
     * views themselves.
     */
    public static void reset(CommentActivity target) {
        target.back = null;
        target.play = null;
        target.prepareProgressBar = null;
        target.poemName = null;
        target.poemIntroduction = null;
        target.progressBar = null;
        target.commentCount = null;
        target.likeCount = null;
        target.list = null;
        target.toolbarLike = null;
        target.toolbarShare = null;
        target.actionComment = null;
    }
}
