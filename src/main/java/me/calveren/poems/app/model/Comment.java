/*
 * A mutable comment record whose fields double as JSON keys. It is carried between screens as ten
 * strings in a fixed order. A sender fills it through setters or direct field writes before
 * parcelling, and the receiver rebuilds it through CREATOR.
 */
package me.calveren.poems.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a recording, as the comment service sends and receives it (the field names are
 * its JSON keys). PostActivity posts one and hands it back to CommentActivity as a parcel.
 */
public class Comment implements Parcelable {
    public String comment_id;
    public String sender_id;
    public String sender_avatar;
    public String sender_name;
    public String receiver_id;
    public String receiver_name;
    public String content;
    public String record_id;
    public String record_owner_id;
    /**
     * Kept as text. No date format is checked or imposed here.
     */
    public String createtime;

    /**
     * Leaves every field null until a setter or a direct write fills it.
     */
    public Comment() {
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_avatar() {
        return sender_avatar;
    }

    public void setSender_avatar(String sender_avatar) {
        this.sender_avatar = sender_avatar;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    /**
     * record_owner_id has a setter but no getter, so readers use the public field.
     */
    public void setRecord_owner_id(String record_owner_id) {
        this.record_owner_id = record_owner_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings, written in the order the Parcel constructor reads them. A new field must go
        // at the same position in both, or every later field shifts by one.
        dest.writeString(comment_id);
        dest.writeString(sender_id);
        dest.writeString(sender_avatar);
        dest.writeString(sender_name);
        dest.writeString(receiver_id);
        dest.writeString(receiver_name);
        dest.writeString(content);
        dest.writeString(record_id);
        dest.writeString(record_owner_id);
        dest.writeString(createtime);
    }

    /**
     * Reads the strings back in the written order. Fields that were null when written come back
     * null, because writeString keeps null.
     */
    protected Comment(Parcel in) {
        comment_id = in.readString();
        sender_id = in.readString();
        sender_avatar = in.readString();
        sender_name = in.readString();
        receiver_id = in.readString();
        receiver_name = in.readString();
        content = in.readString();
        record_id = in.readString();
        record_owner_id = in.readString();
        createtime = in.readString();
    }

    /**
     * Android's Parcel looks up this static field by name to rebuild a Comment, for example from
     * an Intent extra.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
