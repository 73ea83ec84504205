/*
 * Gson fills user_id and record_name by matching the private field names to the reply's keys.
 */
package me.calveren.poems.app.network.wrapper;

import me.calveren.poems.app.model.User;

/**
 * The recording a message comment refers to, with its owner.
 */
public class MessageRecord {
    private String user_id;
    private String record_name;
    /**
     * Starts as an empty User, so getUser returns an object on a freshly built record. There is no
     * setter, so callers fill its fields through the returned reference.
     */
    private User user = new User();

    public MessageRecord() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public User getUser() {
        return user;
    }

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }
}
