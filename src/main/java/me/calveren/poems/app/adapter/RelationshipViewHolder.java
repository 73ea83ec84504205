/*
 * Plain package-visible view fields with no accessors. Each starts null until it is assigned.
 */
package me.calveren.poems.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's views, with the same fields as WeiboFriendViewHolder.
 */
class RelationshipViewHolder {
	ImageView avatar;
	ImageView followBtn;
	TextView name;
	TextView desc;
}
