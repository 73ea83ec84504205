package me.calveren.poems.app;

import me.calveren.poems.app.widget.MyProgressBar;

public interface InferCallback {
	void onProgressBarReady(MyProgressBar progressBar);
}
