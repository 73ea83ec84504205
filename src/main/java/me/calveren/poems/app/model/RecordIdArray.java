/*
 * Carries the record ids sent to CommentModule.getCommentCounts. Retrofit's Gson converter writes
 * the public field under its own name, record_ids.
 */
package me.calveren.poems.app.model;

import java.util.List;

/**
 * Request body of the comment service's comment-count call: {"record_ids": [...]}.
 */
public class RecordIdArray {
    public List<String> record_ids;

    public RecordIdArray() {
    }

    public void setRecord_ids(List<String> record_ids) {
        this.record_ids = record_ids;
    }
}
