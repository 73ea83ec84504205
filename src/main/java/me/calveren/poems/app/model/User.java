/*
 * Travels between Android components as a Parcelable. writeToParcel writes the three strings in
 * order, and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package me.calveren.poems.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as the server sends it (Gson maps the JSON keys user_id, username and avatar).
 */
public class User implements Parcelable {
    public String user_id;
    public String username;
    public String avatar;

    public User() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in User(Parcel); swapping two lines here would
        // swap those values on the receiving side.
        dest.writeString(user_id);
        dest.writeString(username);
        dest.writeString(avatar);
    }

    User(Parcel in) {
        user_id = in.readString();
        username = in.readString();
        avatar = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR to rebuild a User from a Parcel. newArray makes
     * the typed array for parcelled lists and arrays.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
