/*
 * Opens the profile behind a tapped avatar: the logged-in user's own row leads to TestHome on its
 * user menu and closes this list, and any other row leads to FriendsPageActivity with that row's
 * name, avatar and id.
 */
package me.calveren.poems.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Map;

import me.calveren.poems.app.TestHome;

class FriendClickListener implements View.OnClickListener {
	UserFollowActivity.UserFollowAdapter adapter;
	Map<String, String> item;

	FriendClickListener(UserFollowActivity.UserFollowAdapter u,
			Map<String, String> item) {
		this.adapter = u;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = adapter.activity.getSharedPreferences(
				"poems", Context.MODE_PRIVATE);
		// Compares against the stored login id, not the activity's userId, so a user's own row is
		// found even in someone else's list; the id is empty when no login is stored.
		String userId = prefs.getString("user_id", "");
		if (userId.equals(item.get("user_id").toString())) {
			Intent intent = new Intent(adapter.activity, TestHome.class);
			intent.putExtra("homeFragmentFlag", "home_menu_user");
			adapter.activity.startActivityForResult(
					intent, 0);
			adapter.activity.finish();
		} else {
			Intent goodfriendsIntent = new Intent(adapter.activity,
					FriendsPageActivity.class);
			goodfriendsIntent.putExtra("user_name", item.get("username")
					.toString());
			goodfriendsIntent.putExtra("user_pic", item.get("avatar")
					.toString());
			goodfriendsIntent
					.putExtra("user_id", item.get("user_id").toString());
			goodfriendsIntent.putExtra("follow_status", true);

			adapter.activity.startActivityForResult(goodfriendsIntent,
					0);
		}

	}
}
