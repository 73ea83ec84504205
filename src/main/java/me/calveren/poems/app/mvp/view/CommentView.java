package me.calveren.poems.app.mvp.view;

import java.util.List;

import me.calveren.poems.app.model.Comment;

/**
 * A screen that shows the comments of one record (CommentActivity).
 */
public interface CommentView {

    /**
     * The record's comments, as the comment module returned them; never empty.
     */
    void showComments(List<Comment> comments);

    /**
     * The record has no comments, or they could not be fetched.
     */
    void showEmpty();
}
