/*
 * Gson fills head, whose code reads as in CommentWrap, and data, whose comment_id is read from the
 * reply. data stays null when the reply has none.
 */
package me.calveren.poems.app.network.wrapper;

/**
 * The comment module's reply to a posted comment.
 */
public class PostWrap {

    private CommentWrap.Head head;
    private Data data;

    public CommentWrap.Head getHead() {
        return head;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String comment_id;

        public String getComment_id() {
            return comment_id;
        }
    }
}
