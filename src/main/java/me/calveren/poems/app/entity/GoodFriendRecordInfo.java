/*
 * Holds one shared recording as flat fields for the record, poem, user and counts, together with a
 * nested User and a nested GoodFriendRecordContent. It has no logic: fields go in through the
 * 20-argument constructor or setters and come back unchanged. Many flat fields line up with TEXT
 * columns of the goodfriendRecordInfo table (record_name, poem_id, poem_name, poet, time, avatar,
 * username, server_record_id, isLike), but commentCount and favourNum are Integer here while that
 * table stores comment_count and favour_num as TEXT.
 */
package me.calveren.poems.app.entity;

import me.calveren.poems.app.model.User;

public class GoodFriendRecordInfo {
    /**
     * user and content start as new empty objects, so after the no-arg constructor getUser and
     * getContent return non-null values; the full constructor replaces both with whatever is
     * passed, which may be null.
     */
    private User user = new User();
    private GoodFriendRecordContent content = new GoodFriendRecordContent();
    private String recordId;
    private String recordName;
    private String poemId;
    private String poemName;
    private String poet;
    private Long createTime;
    /**
     * commentCount, favourNum, viewCount, replyCount and level are boxed and start as null;
     * unboxing a null one to int throws NullPointerException, so read them with a null check.
     */
    private Integer commentCount;
    private Integer favourNum;
    private String time;
    private String avatar;
    private String username;
    private String serverRecordId;
    /**
     * A String, like the TEXT isLike column, not a boolean.
     */
    private String isLike;
    private String recordPath;
    private String shareUrl;
    private Integer viewCount;
    private Integer replyCount;
    private Integer level;

    public GoodFriendRecordInfo() {
    }

    /**
     * Arguments come in a different order from the fields: user and content follow shareUrl, and
     * viewCount, replyCount and level come last, so two String or two Integer arguments passed in
     * swapped positions still compile and land in the wrong fields.
     */
    public GoodFriendRecordInfo(String recordId, String recordName, String poemId, String poemName, String poet, Long createTime, Integer commentCount, Integer favourNum, String time, String avatar, String username, String serverRecordId, String isLike, String recordPath, String shareUrl, User user, GoodFriendRecordContent content, Integer viewCount, Integer replyCount, Integer level) {
        this.recordId = recordId;
        this.recordName = recordName;
        this.poemId = poemId;
        this.poemName = poemName;
        this.poet = poet;
        this.createTime = createTime;
        this.commentCount = commentCount;
        this.favourNum = favourNum;
        this.time = time;
        this.avatar = avatar;
        this.username = username;
        this.serverRecordId = serverRecordId;
        this.isLike = isLike;
        this.recordPath = recordPath;
        this.shareUrl = shareUrl;
        this.user = user;
        this.content = content;
        this.viewCount = viewCount;
        this.replyCount = replyCount;
        this.level = level;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getPoemId() {
        return poemId;
    }

    public void setPoemId(String poemId) {
        this.poemId = poemId;
    }

    public String getPoemName() {
        return poemName;
    }

    public void setPoemName(String poemName) {
        this.poemName = poemName;
    }

    public String getPoet() {
        return poet;
    }

    public void setPoet(String poet) {
        this.poet = poet;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getFavourNum() {
        return favourNum;
    }

    public void setFavourNum(Integer favourNum) {
        this.favourNum = favourNum;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getServerRecordId() {
        return serverRecordId;
    }

    public void setServerRecordId(String serverRecordId) {
        this.serverRecordId = serverRecordId;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GoodFriendRecordContent getContent() {
        return content;
    }

    public void setContent(GoodFriendRecordContent content) {
        this.content = content;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
