package me.calveren.poems.app;

/**
 * One local recording: a row of the records table (see DBManager.insertRecord and the
 * queryRecord* methods).
 */
public class RecordInfo {
    public int id;
    public String userId;
    public int contentId;
    public int recordId;
    public String recordName;
    public String recordPath;
    public String date;
    public String duration;
    public String shareUrl;
    public String author;
    public String subject;
    /** Kept with the take while it is saved; the records table has no column for it. */
    public String extraFile;

    public RecordInfo() {
    }

    /**
     * A new take of the signed-in user (MyApplication.userId, "none" when signed out), so that
     * queryLastRecord finds it when the next take is numbered.
     */
    public RecordInfo(int contentId, int recordId, String recordName, String recordPath, String date,
                      String duration, String shareUrl, String author, String subject) {
        this.userId = MyApplication.userId;
        this.contentId = contentId;
        this.recordId = recordId;
        this.recordName = recordName;
        this.recordPath = recordPath;
        this.date = date;
        this.duration = duration;
        this.shareUrl = shareUrl;
        this.author = author;
        this.subject = subject;
    }
}
