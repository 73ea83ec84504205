/*
 * Holds the details of one shared recording as plain mutable fields: who made it (avatar, user
 * name, user id), which poem it is for, its text content, a list of link strings, and time, share
 * and extra values. It has no logic; values go in through the 13-argument constructor or the
 * setters and come back unchanged from the getters. GoodFriendRecordInfo creates an empty one for
 * its content field.
 */
package me.calveren.poems.app.entity;

import java.util.List;

public class GoodFriendRecordContent {
    private String recordId;
    private String recordName;
    private String avatar;
    private String userName;
    private String userId;
    private String poemName;
    private String poet;
    /**
     * contentId is not a constructor parameter, so it stays null until setContentId is called.
     */
    private String contentId;
    private String content;
    /**
     * The constructor and setLinks store the caller's list object itself, and getLinks returns
     * that same object, so a change made to it through any holder is seen by all of them.
     */
    private List<String> links;
    private String time;
    /**
     * time is kept as a String next to createTime, a boxed Long that can be null; unboxing a null
     * createTime to long throws NullPointerException.
     */
    private Long createTime;
    private String shareUrl;
    private String extra;

    public GoodFriendRecordContent(String recordId, String recordName, String avatar, String userName, String userId, String poemName, String poet, String content, List<String> links, String time, Long createTime, String shareUrl, String extra) {
        this.recordId = recordId;
        this.recordName = recordName;
        this.avatar = avatar;
        this.userName = userName;
        this.userId = userId;
        this.poemName = poemName;
        this.poet = poet;
        this.content = content;
        this.links = links;
        this.time = time;
        this.createTime = createTime;
        this.shareUrl = shareUrl;
        this.extra = extra;
    }

    /**
     * Leaves every field null, including links and createTime.
     */
    public GoodFriendRecordContent() {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getLinks() {
        return links;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
