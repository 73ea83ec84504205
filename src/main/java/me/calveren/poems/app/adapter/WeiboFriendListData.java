/*
 * Plain data for one friend row, with accessors over package-visible fields.
 */
package me.calveren.poems.app.adapter;

/**
 * One row's data. followed has no default, so isFollowed returns null until setFollowed is called.
 */
class WeiboFriendListData {
	String avatar;
	String name;
	String userId;
	/**
	 * Boxed, so null, true and false are three distinct states. Code that unboxes it must check
	 * for null first.
	 */
	Boolean followed;
	
	public Boolean isFollowed() {
		return followed;
	}
	public void setFollowed(Boolean followed) {
		this.followed = followed;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
