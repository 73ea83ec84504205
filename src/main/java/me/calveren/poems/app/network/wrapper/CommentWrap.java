/*
 * Head is also used by CommentCountWrap and PostWrap, so the same code check reads every comment
 * module reply.
 */
package me.calveren.poems.app.network.wrapper;

import java.util.List;

import me.calveren.poems.app.model.Comment;

/**
 * A comment module reply: the head, and the comments of a record when asked for them.
 */
public class CommentWrap {

    private Head head;
    private List<Comment> data;

    public Head getHead() {
        return head;
    }

    public List<Comment> getData() {
        return data;
    }

    /**
     * code 200 means the request was done.
     */
    public static class Head {
        /**
         * Gson leaves code at 0 when the head carries no code, so such a reply never reads as
         * done.
         */
        private int code;

        public int getCode() {
            return code;
        }
    }
}
