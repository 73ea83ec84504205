/*
 * Gson fills head and data from the reply and leaves either null when its key is missing, so check
 * both before use.
 */
package me.calveren.poems.app.network.wrapper;

import java.util.List;

/**
 * A comment module reply holding counts.
 */
public class CommentCountWrap {

    private CommentWrap.Head head;
    private List<Integer> data;

    public CommentWrap.Head getHead() {
        return head;
    }

    public List<Integer> getData() {
        return data;
    }
}
