/*
 * Binds a WeiboFriendListAdapter's avatar and follow-button fields to the views found in a row,
 * and clears them again.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;

import butterknife.ButterKnife;

import me.calveren.poems.app.R;

public class WeiboFriendListAdapter$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final WeiboFriendListAdapter target, Object source) {
		target.userAvatar = (ImageView) finder.findRequiredView(source, R.id.friend_list_avatar, "field 'userAvatar'");
		target.followBtn = (ImageView) finder.findRequiredView(source, R.id.friend_list_follow_btn, "field 'followBtn'");
	}

	/**
	 * Setting both fields to null drops the adapter's hold on the last row it was bound to.
	 */
	public static void reset(WeiboFriendListAdapter target) {
		target.userAvatar = null;
		target.followBtn = null;
	}
}
