/*
 * Holds one row of the userCollect table: the collecting user's id, avatar and name, the poem's
 * name, id and poet, and month, day and time strings. The fields carry the same camelCase names as
 * that table's columns, except the table's autoincrement id, which has no field here. There is no
 * logic beyond the constructor, getters and setters.
 */
package me.calveren.poems.app.entity;

public class UserCollectRecordInfo {
    private String userId;
    private String userAvatar;
    private String userName;
    private String poemName;
    private String poemId;
    private String poet;
    private String month;
    private String day;
    private String time;
    /**
     * Parameters follow the column order of userCollect; all nine are Strings, so arguments
     * swapped in position still compile.
     */
    public UserCollectRecordInfo(String userId,String userAvatar, String userName, String poemName, String poemId, String poet, String month, String day, String time) {
        this.userId = userId;
        this.userAvatar = userAvatar;
        this.userName = userName;
        this.poemName = poemName;
        this.poemId = poemId;
        this.poet = poet;
        this.month = month;
        this.day = day;
        this.time = time;
    }

    /**
     * Leaves every field null.
     */
    public UserCollectRecordInfo() {
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPoemName() {
        return poemName;
    }

    public void setPoemName(String poemName) {
        this.poemName = poemName;
    }

    public String getPoemId() {
        return poemId;
    }

    public void setPoemId(String poemId) {
        this.poemId = poemId;
    }

    public String getPoet() {
        return poet;
    }

    public void setPoet(String poet) {
        this.poet = poet;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
