/*
 * Carries one recording between screens as a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a Parcel is read back by position. The thirteen
 * strings go first, then the seven flags as one array, then commentCount.
 */
package me.calveren.poems.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recording as the home pages, the friend lists and the comment screen show it.
 * CommentActivity receives it as the "record_info" parcel. Text fields start as "" so that a
 * sender that sets only some of them leaves no null behind.
 */
public class HomePageRecord implements Parcelable {
    public String poemId = "";
    public String recordId = "";
    /** The reader's own name of the take, e.g. "作品3 春晓"; shown as the record's intro. */
    public String recordName = "";
    public String audioPath = "";
    public String length = "";
    public String date = "";
    public String likeCount = "";
    public String shareUrl = "";
    public String author = "";
    /** The poem's title. */
    public String title = "";
    public String userId = "";
    public String username = "";
    public String avatar = "";
    /**
     * Every flag starts false. Neither constructor sets any flag except hidden.
     */
    public boolean hidden;
    public boolean liked;
    public boolean favorited;
    public boolean isLocal;
    public boolean isOfficial;
    public boolean isPlaying;
    public boolean userRecord;
    /**
     * Boxed and starting null. writeValue and readValue keep that null through a parcel round
     * trip.
     */
    public Integer commentCount;

    public HomePageRecord() {
    }

    /**
     * Sets eleven fields. userId, username and avatar keep "", and commentCount stays null.
     */
    public HomePageRecord(String poemId, String recordId, String recordName, String audioPath,
                          String length, String date, String likeCount, String shareUrl,
                          boolean hidden, String author, String title) {
        this.poemId = poemId;
        this.recordId = recordId;
        this.recordName = recordName;
        this.audioPath = audioPath;
        this.length = length;
        this.date = date;
        this.likeCount = likeCount;
        this.shareUrl = shareUrl;
        this.hidden = hidden;
        this.author = author;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these strings back in exactly this order. A new field must
        // go at the same position in both methods, or every later field shifts by one.
        dest.writeString(poemId);
        dest.writeString(recordId);
        dest.writeString(recordName);
        dest.writeString(audioPath);
        dest.writeString(length);
        dest.writeString(date);
        dest.writeString(likeCount);
        dest.writeString(shareUrl);
        dest.writeString(author);
        dest.writeString(title);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(avatar);
        // The array order must match the indices read back, so flags[6] is userRecord.
        dest.writeBooleanArray(new boolean[]{hidden, liked, favorited, isLocal, isOfficial,
                isPlaying, userRecord});
        dest.writeValue(commentCount);
    }

    /**
     * writeString keeps null, so a field set to null before parcelling comes back null. The ""
     * defaults apply only to objects built through the other constructors.
     */
    HomePageRecord(Parcel in) {
        poemId = in.readString();
        recordId = in.readString();
        recordName = in.readString();
        audioPath = in.readString();
        length = in.readString();
        date = in.readString();
        likeCount = in.readString();
        shareUrl = in.readString();
        author = in.readString();
        title = in.readString();
        userId = in.readString();
        username = in.readString();
        avatar = in.readString();
        // The length 7 must equal the length written, or readBooleanArray throws.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        hidden = flags[0];
        liked = flags[1];
        favorited = flags[2];
        isLocal = flags[3];
        isOfficial = flags[4];
        isPlaying = flags[5];
        userRecord = flags[6];
        // Reading with Integer's class loader gives back the boxed value, or null if commentCount
        // was null when written.
        commentCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<HomePageRecord> CREATOR = new Parcelable.Creator<HomePageRecord>() {
        @Override
        public HomePageRecord createFromParcel(Parcel in) {
            return new HomePageRecord(in);
        }

        @Override
        public HomePageRecord[] newArray(int size) {
            return new HomePageRecord[size];
        }
    };
}
