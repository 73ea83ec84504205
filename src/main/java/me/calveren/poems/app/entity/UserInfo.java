/*
 * Holds a user's name and avatar, both starting as empty strings.
 */
package me.calveren.poems.app.entity;

public class UserInfo {
    public String userName;
    public String avatar;
    public UserInfo(){
        userName = "";
        avatar = "";
    }
}
