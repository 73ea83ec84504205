/*
 * Callback that receives a MyProgressBar once it is ready.
 */
package me.calveren.poems.app;

import me.calveren.poems.app.widget.MyProgressBar;

public interface ProgressBarReadyCallback {
	void onProgressBarReady(MyProgressBar progressBar);
}
