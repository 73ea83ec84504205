/*
 * Keeps a row's views in fields so a recycled row need not look them up again.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Set as the row tag. desc holds the user id and stays hidden.
 */
class WeiboFriendViewHolder {
	ImageView avatar;
	ImageView followBtn;
	TextView name;
	TextView desc;
}
