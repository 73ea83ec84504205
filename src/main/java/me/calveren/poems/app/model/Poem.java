/*
 * Holds one poem as parsed from JSON by Gson and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through PoemCreator via CREATOR, reads them back in that same order. The nested
 * PoemLinks goes through a presence marker so that null links survive the round trip. The getters
 * and setters expose the raw JSON-named fields.
 */
package me.calveren.poems.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Poem implements Parcelable{
    public String _id;
    public String subject;
    public String author;
    public String author_desc;
    public String translator;
    public String body;
    public long create_time;
    public long publish_time;
    public int content_id;
    public User recommender;
    public String anthology;
    public String href;
    public PoemLinks links;

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return subject;
    }

    public void setTitle(String title) {
        this.subject = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorDesc() {
        return author_desc;
    }

    public void setAuthorDesc(String author_desc) {
        this.author_desc = author_desc;
    }

    public String getTranslator() {
        return translator;
    }

    public void setTranslator(String translator) {
        this.translator = translator;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setCreateTime(long create_time) {
        this.create_time = create_time;
    }

    public long getPublishTime() {
        return publish_time;
    }

    public void setPublishTime(long publish_time) {
        this.publish_time = publish_time;
    }

    public int getContentId() {
        return content_id;
    }

    public void setContentId(int content_id) {
        this.content_id = content_id;
    }

    public Object getRecommender() {
        return recommender;
    }

    public void setRecommender(User recommender) {
        this.recommender = recommender;
    }

    public String getAnthology() {
        return anthology;
    }

    public void setAnthology(String anthology) {
        this.anthology = anthology;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public PoemLinks getLinks() {
        return links;
    }

    public void setLinks(PoemLinks links) {
        this.links = links;
    }

    public Poem(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.subject);
        dest.writeString(this.author);
        dest.writeString(this.author_desc);
        dest.writeString(this.translator);
        dest.writeString(this.body);
        dest.writeLong(this.create_time);
        dest.writeLong(this.publish_time);
        dest.writeInt(this.content_id);
        // The recommender goes in as a nested Parcelable with no flags and is restored with User's
        // class loader, so User has to stay Parcelable.
        dest.writeParcelable(this.recommender, 0);
        dest.writeString(this.anthology);
        dest.writeString(this.href);
        // A marker tells whether links follow, so that null links come back as null.
        dest.writeInt(this.links == null ? 0 : 1);
        if (this.links != null) {
            // PoemLinks itself is not Parcelable, so only its two fields are written here and the
            // constructor rebuilds it field by field.
            dest.writeString(this.links.anthologyId);
            dest.writeStringArray(this.links.recordIds);
        }
    }

    /**
     * Gson fills these from the JSON keys anthologies and records; as an inner class, each
     * instance belongs to an enclosing Poem.
     */
    public class PoemLinks{
        @SerializedName("anthologies")
        public String anthologyId;
        @SerializedName("records")
        public String[] recordIds;
    }

    /**
     * Package-private so that PoemCreator in the same package can call it; it consumes the parcel
     * in exactly the order writeToParcel produced it.
     */
    Poem(Parcel in) {
        this._id = in.readString();
        this.subject = in.readString();
        this.author = in.readString();
        this.author_desc = in.readString();
        this.translator = in.readString();
        this.body = in.readString();
        this.create_time = in.readLong();
        this.publish_time = in.readLong();
        this.content_id = in.readInt();
        this.recommender = in.readParcelable(User.class.getClassLoader());
        this.anthology = in.readString();
        this.href = in.readString();
        // Any value other than 1, including the 0 written for null links, leaves links null.
        if (in.readInt() == 1) {
            this.links = new PoemLinks();
            this.links.anthologyId = in.readString();
            // createStringArray pairs with writeStringArray, so a null recordIds comes back null
            // and an empty array comes back empty.
            this.links.recordIds = in.createStringArray();
        }
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling a Poem, so it must keep that
     * name and stay public static.
     */
    public static final Parcelable.Creator<Poem> CREATOR = new PoemCreator();

}
