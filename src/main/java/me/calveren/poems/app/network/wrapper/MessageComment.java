/*
 * Inherits every Comment field, so it fits wherever a Comment is expected. It adds the poem and
 * the recording as nested objects, which Gson fills by field name. Both stay null until set or
 * present in the reply.
 */
package me.calveren.poems.app.network.wrapper;

import me.calveren.poems.app.model.Comment;

/**
 * A comment from the user's message list: the comment's own fields plus the poem and the
 * recording it was left on. Kept in the messageComment table.
 */
public class MessageComment extends Comment {
    private MessagePoem poem;
    private MessageRecord record;

    public MessageComment() {
    }

    public MessagePoem getPoem() {
        return poem;
    }

    public void setPoem(MessagePoem poem) {
        this.poem = poem;
    }

    public MessageRecord getRecord() {
        return record;
    }

    public void setRecord(MessageRecord record) {
        this.record = record;
    }
}
