/*
 * Holds one anthology and carries its five string fields between screens as a Parcel.
 * writeToParcel and the Parcel constructor must keep the same order, _id, title, href, cover,
 * desc, because a Parcel is read back by position.
 */
package me.calveren.poems.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An anthology as the server sends it (AnthologyObject.anthologies) and as the anthologys table
 * keeps it. links is only stored as JSON text, and is not parcelled.
 */
public class Anthology implements Parcelable {
    public String _id;
    public String title;
    public String href;
    public String cover;
    public String desc;
    /**
     * Typed Object and absent from the parcel, so a round trip always leaves it null.
     */
    public Object links;

    public Anthology() {
    }

    /**
     * Only setters exist, so readers use the public fields. setId writes _id.
     */
    public void setId(String _id) {
        this._id = _id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new parcelled field must be written at the same position in which the Parcel
        // constructor reads it.
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(href);
        dest.writeString(cover);
        dest.writeString(desc);
    }

    /**
     * Reads in the order written above and leaves links null.
     */
    Anthology(Parcel in) {
        _id = in.readString();
        title = in.readString();
        href = in.readString();
        cover = in.readString();
        desc = in.readString();
    }

    public static final Parcelable.Creator<Anthology> CREATOR = new Parcelable.Creator<Anthology>() {
        @Override
        public Anthology createFromParcel(Parcel in) {
            return new Anthology(in);
        }

        @Override
        public Anthology[] newArray(int size) {
            return new Anthology[size];
        }
    };
}
