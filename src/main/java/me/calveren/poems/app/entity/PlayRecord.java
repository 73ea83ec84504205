/*
 * A mutable play-list row. The constructor sets the identifying and display fields, and avatar,
 * duration, isLocal and type are assigned afterwards.
 */
package me.calveren.poems.app.entity;

/**
 * One row of the play list (PlayListActivity, PlayListAdapter). A row with a non-empty tag
 * ("mine", "friend" or "hot") is a section header; type is the row style set by setStyle. A
 * local row's duration is the recorder's "mm:ss" text, a server row's is whole seconds.
 */
public class PlayRecord {
    public String userId;
    public String contentId;
    public String recordId;
    public String recordName;
    public String recordPath;
    public String date;
    public String likeCount;
    public String shareUrl;
    public boolean hidden;
    public String userName;
    public String tag;
    /**
     * avatar and duration start as "". The constructor-set strings keep whatever they were given,
     * null included.
     */
    public String avatar = "";
    public String duration = "";
    /**
     * Starts false and is set only by direct assignment.
     */
    public boolean isLocal;
    /**
     * Stays 0 until setStyle is called.
     */
    public int type;

    public PlayRecord(String userId, String contentId, String recordId, String recordName,
                      String recordPath, String date, String likeCount, String shareUrl,
                      boolean hidden, String userName, String tag) {
        this.userId = userId;
        this.contentId = contentId;
        this.recordId = recordId;
        this.recordName = recordName;
        this.recordPath = recordPath;
        this.date = date;
        this.likeCount = likeCount;
        this.shareUrl = shareUrl;
        this.hidden = hidden;
        this.userName = userName;
        this.tag = tag;
    }

    /**
     * Only sets type. A header row is still recognised by its tag.
     */
    public void setStyle(int type) {
        this.type = type;
    }
}
