/*
 * A plain bean with a no-argument constructor and a getter and setter per field, so either Gson or
 * code can fill it. The private field names must match the reply's keys, and each field stays null
 * until set.
 */
package me.calveren.poems.app.network.wrapper;

/**
 * The poem a message comment's recording reads: its content id, subject and author.
 */
public class MessagePoem {
    private String id;
    private String subject;
    private String author;

    public MessagePoem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
