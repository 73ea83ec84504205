/*
 * Wraps a horizontal ProgressBar for an upload: setNetworkAvailable resets it before the upload
 * starts, showProgress reveals and advances it, and finishProgress fills it.
 */
package me.calveren.poems.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The upload bar of a recording (NetworkUploadRecordTask drives it): a horizontal bar of 0 to
 * 100. Without a network it is dimmed.
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        // Using the horizontal style attribute as the default style gives a bar rather than the
        // default spinner; max 100 makes progress a percentage.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    /**
     * percent is 0 to 100; the bar shows.
     */
    public void showProgress(int percent) {
        setVisibility(View.VISIBLE);
        setProgress(percent);
    }

    /**
     * The upload is over: the bar shows full.
     */
    public void finishProgress() {
        setProgress(getMax());
    }

    /**
     * Called before an upload starts: the bar restarts at 0, dimmed when there is no network.
     */
    public void setNetworkAvailable(boolean available) {
        setProgress(0);
        // The dimming lasts until the next call; it does not hide the bar or change its
        // visibility.
        setAlpha(available ? 1f : 0.3f);
    }
}
