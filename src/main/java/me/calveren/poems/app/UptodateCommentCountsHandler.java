/*
 * Adds up the per-entry counts of a successful comment-count response and posts the sum to the
 * Handler given at construction. A failed request posts nothing.
 */
package me.calveren.poems.app;

import android.os.Handler;

import me.calveren.poems.app.network.wrapper.CommentCountWrap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The number of new comments for the user: msg 1006 with it as a String.
 */
final class UptodateCommentCountsHandler implements Callback<CommentCountWrap> {
    private final Handler handler;

    UptodateCommentCountsHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void success(CommentCountWrap wrap, Response response) {
        // Sends nothing unless the head code is 200 and data is present, so the receiver keeps its
        // previous count.
        if (wrap.getHead().getCode() == 200 && wrap.getData() != null) {
            int count = 0;
            // Example: data [2, 0, 3] sends "5", and an empty list sends "0".
            for (Integer n : wrap.getData())
                count += n;
            handler.obtainMessage(1006, String.valueOf(count)).sendToTarget();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
