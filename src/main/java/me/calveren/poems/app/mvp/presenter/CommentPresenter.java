/*
 * Every path ends in deliver: the retrofit callback, register and unregister all go through it.
 * deliver either calls the view or parks the list in pending. The view's owner must call register
 * when the screen can show results and unregister when it cannot.
 */
package me.calveren.poems.app.mvp.presenter;

import java.util.ArrayList;
import java.util.List;

import me.calveren.poems.app.model.Comment;
import me.calveren.poems.app.mvp.view.CommentView;
import me.calveren.poems.app.network.RetroHelper;
import me.calveren.poems.app.network.wrapper.CommentWrap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the comments of a record from the comment module and hands them to the view. Results
 * reach the view only between register() and unregister(); one that arrives while the view is
 * unregistered is kept and handed over at the next register().
 */
public class CommentPresenter {

    private final CommentView view;
    private boolean registered = false;
    /**
     * The reply not yet handed to the view: the comments, an empty list for the empty state, or
     * null when nothing is waiting.
     */
    private List<Comment> pending;

    public CommentPresenter(CommentView view) {
        this.view = view;
    }

    /**
     * recordKey is the comment module's record id: the server record id without ".mp3".
     */
    public void requestComment(String recordKey) {
        // A new comment module client is built for every request. If two requests overlap,
        // whichever reply arrives last is the one shown last or left in pending.
        RetroHelper.createCommentModule("http://www.service.example:8001")
                .getComments(recordKey, new Callback<CommentWrap>() {
                    @Override
                    public void success(CommentWrap wrap, Response response) {
                        // A reply counts only if it has a head with code 200 and a non-null data
                        // list. Any other reply, like a network failure, ends in the empty state.
                        if (wrap != null && wrap.getHead() != null && wrap.getHead().getCode() == 200
                                && wrap.getData() != null) {
                            deliver(wrap.getData());
                        } else {
                            deliver(new ArrayList<Comment>());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        deliver(new ArrayList<Comment>());
                    }
                });
    }

    public void register() {
        registered = true;
        // A result that arrived while unregistered is handed over now. deliver clears pending,
        // because registered is already true.
        if (pending != null) {
            deliver(pending);
        }
    }

    public void unregister() {
        registered = false;
    }

    private void deliver(List<Comment> comments) {
        if (!registered) {
            // Only the latest result is kept: a second result while unregistered replaces the
            // first.
            pending = comments;
            return;
        }
        pending = null;
        if (comments.isEmpty()) {
            view.showEmpty();
        } else {
            view.showComments(comments);
        }
    }
}
