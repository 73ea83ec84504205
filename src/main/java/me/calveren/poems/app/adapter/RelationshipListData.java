/*
 * Holds one relationship-list row. The fields are package-visible, so code in this package may
 * read them directly as well as through the accessors.
 */
package me.calveren.poems.app.adapter;

/**
 * followed defaults to false, but selected has no default. isSelected returns null until it is
 * set, and unboxing that null throws.
 */
class RelationshipListData {
	String name;
	String avatar;
	String userId;
	String desc;
	/**
	 * Being boxed, it has null as a third state beside true and false.
	 */
	Boolean selected;
	Boolean followed = false;
	/**
	 * A primitive, so it starts false, unlike selected.
	 */
	boolean myself;
	String status;
	
	public boolean isMyself() {
		return myself;
	}
	public void setMyself(boolean myself) {
		this.myself = myself;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the boxed value. The false default rules out null only until setFollowed(null) is
	 * called.
	 */
	public Boolean isFollowed() {
		return followed;
	}
	public void setFollowed(Boolean followed) {
		this.followed = followed;
	}
	/**
	 * Callers testing this as a boolean must check for null first.
	 */
	public Boolean isSelected() {
		return selected;
	}
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
}
